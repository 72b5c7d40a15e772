/*
 * Grid of shop or storage items that moves entries into the player's item library and charges gold
 * when it acts as a shop. The type chosen at construction picks the source list: 2, 4 and 5 use
 * GameManager lists directly, and any other value loads the shop list for shopId. A Handle bound
 * through bindTo follows the cursor and the selected item. paintCursor moves it, while cursor
 * moves and removals repoint it. Buying in bulk goes through a DialogBox, whose result comes back
 * through onEvent with type 4.
 */
package unnamed;

import com.GameCanvas;
import com.GameManager;

public final class ItemSlot2 extends GridSelector {
   private Screen parent;
   private EffectList items;
   /**
    * 1 is the buying mode; any other value takes items out of the list at no cost.
    */
   byte type = 1;

   public ItemSlot2(Screen owner, int x, int y, byte type, int shopId) {
      this.setGridSize(6, 3);
      this.parent = owner;
      this.type = type;
      switch(type) {
      case 2:
         this.setItems(GameManager.itemLib.overflow);
         break;
      case 4:
         this.setItems(GameManager.globalList);
         break;
      case 5:
         this.setItems(GameManager.heroStore);
         break;
      default:
         this.setItems(GameManager.shopList.loadItems(shopId));
      }

   }

   private final void setItems(EffectList items) {
      this.items = items;
      this.itemCount = items.size();
      int rowCount = 0;
      if(this.itemCount % this.cols == 0) {
         rowCount = this.itemCount / this.cols;
      } else {
         rowCount = this.itemCount / this.cols + 1;
      }

      this.maxScroll = rowCount - this.rows;
      if(rowCount > this.rows) {
         this.maxScroll = rowCount - this.rows;
      } else {
         this.maxScroll = 0;
      }

      // Pads itemCount to full rows as in InventoryPanel; example 7 items in 3 columns, 6 rows,
      // gives 18 cells.
      this.itemCount = this.rows * this.cols + this.maxScroll * this.cols;
   }

   /**
    * The parent screen decides actions 1024 and 2048 using the cursor row. Screen's defaults
    * return false, so nothing is blocked unless the parent overrides them.
    */
   protected final boolean isBlocked(int action) {
      switch(action) {
      case 1024:
         return this.parent.isKeyPressed(this.cursorRow);
      case 2048:
         return this.parent.onPointer(this.cursorRow, 0);
      default:
         return false;
      }
   }

   private final Item getSelectedItem() {
      if(this.items.size() > this.getCursorIndex()) {
         Item item = (Item)this.items.get(this.getCursorIndex());
         return item;
      } else {
         return null;
      }
   }

   /**
    * Must be called before cursor moves or selection, since those use itemHandle without a
    * null check.
    */
   public final void bindTo(Handle handle) {
      handle.setSource(this.getSelectedItem());
      this.itemHandle = handle;
   }

   public final void onUpdate() {
      super.onUpdate();
      // This key opens an information dialog for the item under the cursor, if there is one.
      if(GameCanvas.consumeKey('\u0010') && this.getSelectedItem() != null) {
         DialogBox dialog = new DialogBox(this.getSelectedItem());
         dialog.show(this.parent);
      }

   }

   protected final void onSelect() {
      Item item = this.getSelectedItem();
      if(item != null) {
         // Both modes can add to the library, so a full library stops either one before any gold
         // is spent.
         if(GameManager.itemLib.countEmpty() <= 0) {
            GameManager.showPopup(this.manager.peekState(), "背包已满!");
         } else {
            DialogBox dialog;
            if(this.type == 1) {
               // Items with favor above 0 cannot be bought here, and the press is ignored.
               if(item.favor > 0) {
                  return;
               }

               if(GameState2.gold < item.getRate()) {
                  GameManager.showPopup(this.parent, "余额不足!");
                  return;
               }

               // Kind 1 items with a level open a quantity dialog instead, and the purchase
               // happens later in onEvent.
               if(item.getKind() == 1 && item.level > 0) {
                  Item.debugMode = true;
                  dialog = new DialogBox(this, item);
                  dialog.show(this.parent);
                  return;
               }

               GameManager.itemLib.refill(item.getCount(), 1);
               GameState2.gold -= item.getRate();
            } else {
               // Removal edits the list given to setItems, which for types 2, 4 and 5 is the
               // GameManager field itself. The next item shifts under the cursor, and the handle
               // is repointed to it or to null.
               this.items.removeAt(this.getCursorIndex());
               GameManager.itemLib.addItem(item);
               this.itemHandle.setSource(this.getSelectedItem());
            }

         }
      }
   }

   protected final void onCursorMoved() {
      this.itemHandle.setSource(this.getSelectedItem());
   }

   protected final void drawCell(Painter g, int index, int drawX, int drawY) {
      g.drawImageAt(Icon.notchImage, drawX, drawY, 0);
      if(index < this.items.size()) {
         Item item = (Item)this.items.get(index);
         item.draw(g, drawX, drawY, Icon.notchWidth);
      }

   }

   protected final void paintCursor(Painter g, int cursorX, int cursorY) {
      // An unfocused grid draws no cursor and leaves the handle where it was.
      if(!this.isFocused()) {
         return;
      }
      super.paintCursor(g, cursorX, cursorY);
      this.itemHandle.setPosition(cursorX, cursorY);
   }

   public final void onEvent(byte eventType, int arg) {
      // Type 4 carries the chosen quantity: 3 units at rate 30 pass 3 to refill and cost 90 gold.
      // It expects an item under the cursor.
      if(eventType == 4) {
         Item item = this.getSelectedItem();
         GameManager.itemLib.refill(item.getCount(), arg);
         GameState2.gold -= arg * item.getRate();
      }
   }
}
