/*
 * A Stat whose value and total are shifted by the owner's width and height times scale; the
 * offsets are cached, so updateOffsets must run after scale or size changes.
 */
package unnamed;

public final class Sprite2 extends Stat {
	private Observers owner;
	private int offsetX, offsetY;
	int scale;

	Sprite2(Observers topMediator) {
		this.owner = topMediator;
		topMediator.add(this);
	}

	Sprite2() {
	}

	final void updateOffsets() {
		this.offsetX = owner.getWidth() * scale;
		this.offsetY = owner.getHeight() * scale;
	}

	@Override
	public final int getValue() {
		return super.getValue() + offsetX;
	}

	@Override
	public final int getTotal() {
		return offsetY + super.getTotal();
	}
}
