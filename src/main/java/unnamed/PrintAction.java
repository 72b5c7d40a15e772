/*
 * Menu entry that opens a ShopScreen, built with the byte 5, over the current scene state.
 */
package unnamed;

import com.GameCanvas;

//打印
final class PrintAction extends MenuItem {
	PrintAction(String label) {
		super(label);
	}

	public final void onActivate(Object arg) {
		ShopScreen print = new ShopScreen((byte) 5);
		print.open(GameCanvas.sceneManager.getCurrentState());
	}
}
