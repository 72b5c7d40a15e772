/*
 * Two-row, five-column item grid for a battle menu, with a detail box drawn beneath it for the
 * item under the cursor. The grid shows an EffectList of ItemBase entries, and cells past the end
 * of the list show only the empty notch. Choosing an entry asks the item first. Only a true answer
 * from ItemBase.onSelect hands it, with the cursor index, to the owning BattleMenu's selectTarget.
 */
package unnamed;

public final class InventoryPanel extends GridSelector {
   private EffectList items;
   private BattleMenu owner;

   public InventoryPanel(BattleMenu owner, int x, int y) {
      this.rows = 2;
      this.cols = 5;
      this.cellGap = 4;
      // Five notch cells with their gaps, plus 4 pixels of border.
      int width = (Icon.notchWidth + this.cellGap) * 5 + 4;
      this.setBounds((GameState2.screenWidth - width) / 2, (GameState2.screenHeight - 190) / 2 - 10, width, 55);
      this.owner = owner;
   }

   final void setItems(EffectList items) {
      ItemBase.cursorX = 0;
      ItemBase.cursorY = 0;
      this.items = items;
      this.itemCount = items.size();
      int rowCount = 0;
      // Rows are rounded up. 12 items in 5 columns need 3 rows, so maxScroll is 1 and itemCount
      // becomes 15. An empty list still yields the 10 visible cells.
      if(this.itemCount % this.cols == 0) {
         rowCount = this.itemCount / this.cols;
      } else {
         rowCount = this.itemCount / this.cols + 1;
      }

      if(rowCount > this.rows) {
         this.maxScroll = rowCount - this.rows;
      } else {
         this.maxScroll = 0;
      }

      this.itemCount = this.rows * this.cols + this.maxScroll * this.cols;
   }

   protected final void onPaint(Painter g) {
      PanelDrawer.drawBox(g, this.posX, this.posY, this.width, this.height);
      // The detail box sits 2 pixels below the grid, and paintCursor draws the selection's content
      // into it.
      PanelDrawer.drawBox(g, this.posX, this.posY + this.height + 2, this.width, 135);
      super.onPaint(g);
   }

   protected final void onSelect() {
      ItemBase slot = this.getSelectedItem();
      if(slot != null && slot.onSelect(this.owner.game)) {
         this.owner.selectTarget(slot, this.getCursorIndex());
      }

   }

   protected final void drawCell(Painter g, int cellIndex, int drawX, int drawY) {
      g.drawImageAt(Icon.notchImage, drawX, drawY, 0);
      if(cellIndex < this.items.size()) {
         ItemBase slot = (ItemBase)this.items.get(cellIndex);
         slot.draw(g, drawX, drawY, Icon.notchWidth);
      }

   }

   protected final void paintCursor(Painter g, int cursorX, int cursorY) {
      super.paintCursor(g, cursorX, cursorY);
      ItemBase slot = null;
      if((slot = this.getSelectedItem()) != null) {
         slot.drawContent(g, this.posX + 2, this.posY + this.height + 2, this.width - 4, 130);
      }

   }

   private final ItemBase getSelectedItem() {
      int cursorIndex = this.getCursorIndex();
      if(cursorIndex < this.items.size()) {
         ItemBase slot = (ItemBase)this.items.get(cursorIndex);
         return slot;
      } else {
         // Padding cells return null, so callers must check for it.
         return null;
      }
   }

   /**
    * Resets the shared ItemBase cursor, as setItems does, so each newly selected item starts from
    * 0,0.
    */
   protected final void onCursorMoved() {
      ItemBase.cursorX = 0;
      ItemBase.cursorY = 0;
   }
}
