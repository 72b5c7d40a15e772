/*
 * Moves and draws an AnimationPlayer as a battle effect; attach must come before draw, setTarget
 * and the other calls that use display. After setFollowing(true), setTarget aims a Projectile at
 * the target, and each draw moves the display along that path. Overlap with an 8 by 8 box around
 * the target steps the animation to state 4 and ends following. tickTarget and finish pass
 * activate and deactivate on to the target until updating is turned off.
 */
package unnamed;

public final class MoveController implements AnimationListener, Tickable {
	
	private AnimationPlayer display;
	private boolean active;
	private boolean drawing = true;
	private boolean updating = true;
	public byte slot;
	public boolean following;
	private Projectile path;
	private Stateful target;
	
	/**
	 * Any call turns updating off, whatever the argument.
	 */
	public final void disableUpdate(boolean value) {
		updating = false;
	}
	
	public final void setAnimState(int targetState) {
		if (targetState == -1) {
			display.step((byte)0);
			return;
		}
		display.step((byte)4);
	}
	
	public final void attach(AnimationPlayer d) {
		display = d;
		display.setListener(this);
	}
	
	public final void moveTo(int x, int y) {
		if (following) {
			return;
		}
		display.setPosition(x, y);
	}
	
	public final void setFollowing(boolean value) {
		following = value;
		if (value) {
			// Each call with true starts a fresh Projectile, which setTarget and updateFollow then
			// use.
			path = new Projectile();
		}
	}
	
	public final void draw(Painter g) {
		if (!drawing) {
			display.setHidden(true);
			return;
		}
		if (following) {
			display.setPosition(path.getX(), path.getY());
			path.step();
			if (Utils.intersects(display.getX() - 4,
					display.getY() - 4, 8, 8, target.getProgress() - 4,
					target.getTarget() - 4, 8, 8)) {
				display.step((byte)4);
				following = false;
			}
		}
		display.draw(g);
	}
	
	public final void setDrawEnabled(boolean value) {
		drawing = value;
		display.setEnabled(value);
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final void setTarget(Stateful skill) {
		if (following) {
			path.setTarget(skill.getProgress(), skill.getTarget());
			path.setSpeed(12);
			setAnimState(-1);
		}
		if (display.speed != 0) {
			// The display stops only when its speed value is nonzero and equals the target's kind.
			if (skill.getKind() == display.speed) {
				display.stop();
			}
		}
		target = skill;
	}
	
	public final void updateFollow(int x, int y) {
		if (following) {
			display.setPosition(x, y);
			path.setOrigin(display.getX(), display.getY());
		}
	}
	
	public final void halt() {
		display.stop();
	}
	
	public final void tickTarget() {
		if (updating) {
			if (target != null) {
				target.activate();
			}
		}
	}
	
	public final void activate() {
		drawing = false;
		active = true;
	}
	
	public final void finish() {
		if (updating) {
			if (target != null) {
				target.deactivate();
			}
		}
		display.step((byte)2);
	}
}
