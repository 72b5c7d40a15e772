/*
 * Shows an EffectList of ChestItem entries in a grid under a title header, keeping a shared Handle
 * pointed at the item under the cursor. The header draws a frame of the title image chosen by
 * textColor and a second image below it, and getY moves the grid below that header. Each cell
 * draws an empty notch, plus the item when one exists and canOpen is set. On focus and cursor
 * moves the handle is reset for empty or closed cells and otherwise given the item; two grid
 * events are decided by the parent window.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 物品一览界面
 */
public final class ItemListPage extends GridSelector {

	private EffectList items;
	
	private int headerHeight;
	
	private int titleColor;
	
	private int titleMargin;
	
	private Screen parent;
	
	private static final Image documentTitleImage = GameState2.loadImage("documentTitle");
	
	private static final Image langImage = GameState2.loadImage("lan");
	
	/**
	 * @param parent 上级窗口
	 * @param list 物品一览
	 * @param textColor 页面顶部标题图片的帧
	 */
	public ItemListPage(Screen parent, EffectList list, int mode, int textColor) {
		super();
		this.items = list;
		this.setGridSize(2, 7);
		this.itemCount = items.size();
		// Fewer items than columns shrink the grid to a single row. Otherwise maxScroll is the
		// number of rows rounded up, minus the visible rows: 15 items in 7 columns gives 3 - 2 =
		// 1.
		if(this.itemCount < this.cols){
			this.cols = this.itemCount;
			this.rows = 1;
		}else{
			this.maxScroll = (this.itemCount % this.cols == 0 ? this.itemCount / this.cols : this.itemCount / this.cols + 1) - this.rows;
		}
		this.height += (this.headerHeight = langImage.getHeight() + this.titleMargin + 8 + 2) + 6;
		this.parent = parent;
		this.titleMargin = documentTitleImage.getHeight() / 6;
		this.titleColor = textColor;
	}

	/**
	 * @return 内容区顶部Y坐标
	 */
	public final int getY() {
		return this.posY + 8 + this.headerHeight;
	}
	
	/**
	 * 画面描绘
	 */
	protected final void onPaint(Painter g) {
		int y = this.posY + 2;
		// titleColor picks a frame titleMargin pixels high, a sixth of the title image.
		g.drawImageFrame(documentTitleImage, GameState2.centerX, y, documentTitleImage.getWidth(), titleMargin, 0,  titleColor, 17);
		y += titleMargin + 1;
		g.drawImageAt(langImage, GameState2.centerX, y, 24);
		g.drawImage(langImage, GameState2.centerX, y, 2 , 0);
		super.onPaint(g);
	}
	
	protected final void paintCursor(Painter g,int x,int y) {
		// Moves the handle to the cursor before the base cursor paints.
		this.itemHandle.setPosition(x, y);
		super.paintCursor(g,x, y);
	}

	protected final void drawCell(Painter g, int offset, int cellX, int cellY) {
		g.drawImageAt(Icon.notchImage, cellX, cellY, 0);
		if(offset < items.size()){
			ChestItem item = (ChestItem)items.get(offset);
			if(item.canOpen){
				item.draw(g,cellX,cellY,Icon.notchWidth);
			}
		}
	}

	protected final void onSelect() {
		
	}

	final ChestItem getSelectedItem() {
		// Returns null when the cursor lies past the last item, as in a partly filled last row.
		return items.size() > getCursorIndex() ? (ChestItem)items.get(getCursorIndex()) : null;
	}

	public final void setHandler(Handle ls) {
		this.itemHandle = ls;
	}

	public final void setFocused(boolean allow) {
		if (allow) {
			ChestItem item = getSelectedItem();
			if (item == null || !item.canOpen) {
				this.itemHandle.reset();
			} else {
				this.itemHandle.setSource(item);
			}
		}
		super.setFocused(allow);
		
	}
	
	public final void onUpdate(){
		super.onUpdate();
	}

	protected final boolean isBlocked(int event) {
		// Events 256 and 512 are decided by the parent window; any other event is never blocked.
		switch(event) {
		case 256:
			return parent.isKeyPressed(0);
		case 512:
			return parent.onPointer(0, cursorCol);
		}
		return false;
	}
	
	protected final void onCursorMoved() {
		ChestItem item = getSelectedItem();
		if(item == null || !item.canOpen){
			this.itemHandle.reset();
		}else{
			this.itemHandle.setSource(item);
		}
	}

}
