/*
 * Browses six pages of documents, one for each document type from 1 to 6, shown two at a time
 * inside the standard window. One Handle from the Screen base is shared by all pages. Exactly one
 * page is focused, and the two paging callbacks move that focus one page forward or back, wrapping
 * around the six. A confirm key opens the selected chest item in a dialog if it can be opened.
 */
package unnamed;

public final class LiteratureScreen extends Screen {
   private final ItemListPage[] pages = new ItemListPage[6];
   private int pageIndex = 0;
   private int pairIndex;

   public LiteratureScreen() {
      super.itemHandle = new Handle();
      assets.setFrame(10);
      assets.setPosition(GameState2.centerX, GameState2.centerY);
      setBounds(assets.getRectX(0), assets.getRectY(0), assets.getRectWidth(0), assets.getRectHeight(0));

      for(int i = 0; i < 6; ++i) {
         ItemListPage page;
         (page = new ItemListPage(this, com.GameManager.findDocumentsByType(i + 1), 7, i)).setHandler(super.itemHandle);
         page.setFocused(false);
         this.pages[i] = page;
      }

      this.setFocused(true);
   }

   /**
    * The state is applied to the page that is current at the call, and only then do both indices
    * go back to 0.
    */
   public final void setFocused(boolean visible) {
      super.setFocused(visible);
      this.pages[this.pageIndex].setFocused(visible);
      this.pageIndex = 0;
      this.pairIndex = 0;
   }

   protected final void onUpdate() {
      super.onUpdate();
      // The dialog is shown only for a selected item whose canOpen is set, and that item is marked
      // opened first.
      if(com.GameCanvas.consumeKey(16)) {
         ChestItem.cursorX = 0;
         ChestItem.cursorY = 0;
         ChestItem selected;
         if((selected = this.pages[this.pageIndex].getSelectedItem()) != null && selected.canOpen) {
            selected.opened = true;
            DialogBox dialog = new DialogBox(this.pages[this.pageIndex].getSelectedItem(), true);
            dialog.show(this);
         }
      }

      this.pages[this.pageIndex].onUpdate();
   }

   protected final void onPaint(Painter painter) {
      assets.setFrame(10);
      assets.setPosition(GameState2.centerX, GameState2.centerY);
      PanelDrawer.drawWindow(painter);
      painter.drawOutlinedString("文献", assets.getAnchorX(0), assets.getAnchorY(0) - 3, 17, 16776960, true, 0);
      int clipX = painter.getX();
      int clipY = painter.getY();
      int clipWidth = painter.getWidth();
      int clipHeight = painter.getHeight();
      painter.setClip(super.posX, super.posY, super.width, super.height);
      int y = super.posY + 10;

      // Two pages are shown side by side per screen
      for(int i = 0; i < 2; ++i) {
         // Page index is pairIndex times two plus i, so pairIndex 2 draws pages 4 and 5, each
         // placed 10 pixels below the previous one, inside the window's clip.
         int index = (this.pairIndex << 1) + i;
         this.pages[index].setPosition(super.posX + 5, y);
         this.pages[index].drawIfVisible(painter);
         y += this.pages[index].getHeight() + 10;
      }

      // Restores the clip saved above so the page counter and hint below can draw outside the
      // window area.
      painter.setClip(clipX, clipY, clipWidth, clipHeight);
      y += 5;
      // The counter shows pairIndex plus one, so the values run from 1 to 3.
      PanelDrawer.drawThreePart(painter, ItemBase.badgeImage, this.pairIndex + 1, 10, 3, GameState2.centerX, y, 11, 17);
      y += ItemBase.badgeImage.getHeight() + 1;
      painter.drawStringAligned("上|下键翻页", GameState2.centerX, y, 17, 16711680);
      if(this.isActive()) {
         super.itemHandle.draw(painter);
      }

   }

   /**
    * The row argument is ignored: this and onPointer each move one page, in opposite directions,
    * wrapping over all six, and reset the new page's selection to 0,0. For example, moving from
    * page 5 can land on page 0 and pair 0.
    */
   public final boolean isKeyPressed(int row) {
      this.pages[this.pageIndex].setFocused(false);
      this.pageIndex = Utils.cycle(this.pageIndex, 6, 0);
      this.pairIndex = this.pageIndex / 2;
      this.pages[this.pageIndex].select(0, 0);
      this.pages[this.pageIndex].setFocused(true);
      return true;
   }

   public final boolean onPointer(int row, int column) {
      this.pages[this.pageIndex].setFocused(false);
      this.pageIndex = Utils.cycle(this.pageIndex, 6, 1);
      this.pairIndex = this.pageIndex / 2;
      this.pages[this.pageIndex].select(0, 0);
      this.pages[this.pageIndex].setFocused(true);
      return true;
   }
}
