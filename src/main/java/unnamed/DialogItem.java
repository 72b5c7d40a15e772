/*
 * Menu entry whose activation only marks its MapSelectScreen as ready through setReady.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 对话框子项
 */
final class DialogItem extends Menu {
	private final MapSelectScreen owner;

	DialogItem(MapSelectScreen owner, String text, Image icon) {
		super(text, icon);
		this.owner = owner;
	}

	public final void onActivate() {
        MapSelectScreen.setReady(owner, true);
	}
}
