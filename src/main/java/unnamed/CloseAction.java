/*
 * Menu entry that, when activated, sets GameState2.mapId, moves the main hero to the stored index
 * and count as a position, and pushes a fresh GameScreen.
 */
package unnamed;

import com.GameCanvas;
import com.GameManager;

final class CloseAction extends MenuItem {
	private final int value;
	private final int index;
	private final int count;

	CloseAction(int width, String label, int value, int index, int count) {
		super(5, label);
		this.value = value;
		this.index = index;
		this.count = count;
	}

	public final void onActivate(Object arg) {
		GameState2.mapId = value;
		GameManager.mainHero.setPosition(index, count);
		GameCanvas.sceneManager.pushStateMode(new GameScreen(), true);
	}
}
