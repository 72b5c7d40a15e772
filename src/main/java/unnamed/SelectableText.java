/*
 * Menu entry that keeps a chosen index and shows it as the displayed frame. The axis getters
 * ignore their arguments and return that index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 可选择的多选菜单
 */
public final class SelectableText extends Menu{

	public SelectableText(String name, String value) {
		super(name, value);
	}

	public SelectableText(byte[] data, Image icon) {
		super(data, icon);
	}
	
	/**
	 * 菜单下标
	 */
	private int selectedIndex;

	public final int getIndex() {
		return selectedIndex;
	}

	public final void setIndex(int index) {
		// Valid range is 0 to count-1: with count 3, indexes 0 to 2 are accepted and 3 throws,
		// leaving the old index.
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException(index + "下标越界！");
		}
		selectedIndex = index;
		setFrame(index);
	}
	
	public final int getCurrent(int axisMode) {
		return selectedIndex;
	}

	public final int getCurrentFor(int axisMode, int value) {
		return selectedIndex;
	}

	public final int getInnerWidth() {
		return getRight() - getLeft();
	}

	public final int getInnerHeight() {
		return getBottom() - getTop();
	}

}
