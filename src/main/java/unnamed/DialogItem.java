package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 对话框子项
 */
final class DialogItem extends Menu {
	private final Dialog2 owner;

	/**
	 * The owner is activated when this item is activated.
	 */
	DialogItem(Dialog2 owner, String text, Image icon) {
		super(text, icon);
		this.owner = owner;
	}

	public final void onActivate() {
        Dialog2.setActive(owner, true);
	}
}
