/*
 * Runs a shop-style screen with the offer grid on the left and the player's bag grid on the right.
 * The panel's type changes the behaviour: type 1 sells from the bag and shows the target's price,
 * type 4 offers the shared pick-up list and discarding, and type 5 moves bag items into the hero
 * store. The two paging callbacks move focus between the grids, rebinding the shared Handle each
 * time. Gold lives in GameState2.gold and changes only through the sales handled here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Left grid lists what the shop offers; right grid is the player's bag. One Handle in itemHandle is
 * shared by both grids, and one GridFrame cursor belongs to each grid.
 */
public class ShopScreen extends Screen implements SelectionListener {
   private ItemGridView bagList;
   private StatusBar bagCursor;
   private StatusBar shopCursor;
   private ItemSlot2 shopPanel;
   private final Image goldImage = GameState2.loadImage("gold");
   private final Image shuziImage = GameState2.loadImage("shuzi3");
   private static final String[] tabNames = new String[]{"商店", "拍卖行", "奖励品", "银行"};
   private int tabIndex = 0;

   public ShopScreen(int shopId) {
      this((byte)1, shopId);
   }

   public ShopScreen(byte mode) {
      this(mode, 0);
   }

   /**
    * The tab label follows the mode: 2 and 3 use index 1, 4 uses 2, 5 uses 3, and any other mode
    * keeps 0.
    */
   private ShopScreen(byte mode, int shopId) {
      switch(mode) {
      case 2:
      case 3:
         this.tabIndex = 1;
         break;
      case 4:
         this.tabIndex = 2;
         break;
      case 5:
         this.tabIndex = 3;
      }

      super.itemHandle = new Handle();
      assets.setFrame(10);
      assets.setPosition(GameState2.centerX, GameState2.centerY);
      setBounds(assets.getRectX(0), assets.getRectY(0), assets.getRectWidth(0), assets.getRectHeight(0));
      this.shopPanel = new ItemSlot2(this, 6, 3, mode, shopId);
      this.shopPanel.setBounds(assets.getRectX(1), assets.getRectY(0) + 20, 75, assets.getRectHeight(0) - 45);
      this.bagList = new ItemGridView(this, 6, 3, com.GameManager.itemLib.getSlots());
      this.bagList.setBounds(assets.getRectX(1) + 85, assets.getRectY(0) + 20, 75, assets.getRectHeight(0) - 45);
      this.bagList.setListener(this);
      this.bagCursor = new StatusBar(this.bagList);
      this.bagCursor.setFocused(false);
      this.shopCursor = new StatusBar(this.shopPanel);
      // Binding the bag, resetting, then binding the shop leaves the shared handle on the shop
      // grid, matching the bag cursor that was just unfocused.
      this.bagList.bindTo(super.itemHandle);
      super.itemHandle.reset();
      this.shopPanel.bindTo(super.itemHandle);
   }

   /**
    * The shared pick-up list is emptied whenever this screen closes, including after taking
    * everything.
    */
   public void close() {
      super.close();
      com.GameManager.globalList.clear();
   }

   protected final void onUpdate() {
      super.onUpdate();
      // The take-all key is handled only while the pick-up list is non-empty and the panel is of
      // type 4.
      if(this.shopPanel.type == 4 && com.GameManager.globalList.size() > 0) {
         EffectList pickupList = com.GameManager.globalList;
         if(com.GameCanvas.consumeKey(4096)) {
            // Taking everything needs enough free bag slots
            if(pickupList.size() > com.GameManager.itemLib.countEmpty()) {
               DialogBox dialog = new DialogBox("不能拾取请清理背包");
               dialog.show(this);
               return;
            }

            for(int i = 0; i < pickupList.size(); ++i) {
               Item item = (Item)pickupList.get(i);
               // If the handle currently targets an item that is being moved into the bag, the
               // handle is reset before the move.
               if(super.itemHandle.getTarget() != null && super.itemHandle.getTarget().equals(item)) {
                  super.itemHandle.reset();
               }

               com.GameManager.itemLib.addItem(item);
            }

            this.close();
         }
      }

      if(this.shopCursor.isFocused()) {
         // Item.debugMode is a static flag that follows focus: it is true while the shop grid is
         // active and false while the bag grid is active.
         Item.debugMode = true;
         this.shopCursor.update();
      } else {
         Item.debugMode = false;
         this.bagCursor.update();
      }

   }

   protected final void onPaint(Painter painter) {
      assets.setFrame(10);
      assets.setPosition(GameState2.centerX, GameState2.centerY);
      PanelDrawer.drawWindow(painter);
      int anchorX = assets.getAnchorX(0);
      int anchorY = assets.getAnchorY(0);
      // Gold is kept in GameState2.gold; the coin icon is drawn left of the number using half the
      // width drawNumber returns.
      int numberWidth = PanelDrawer.drawTiles(painter, this.shuziImage, GameState2.gold, anchorX, anchorY, 17);
      // The icon's right edge lands two pixels left of the centred number; for example, with a
      // width of 40 it ends at anchorX minus 22.
      painter.drawImageAt(this.goldImage, anchorX - numberWidth / 2 - 2, anchorY - 1, 24);
      painter.setColor(16380546);
      painter.drawString(tabNames[this.tabIndex] + "->", this.shopPanel.getX(), super.posY, 0);
      painter.drawString("<-背包", this.shopPanel.getX() + 85, super.posY, 0);
      assets.setFrame(53);
      assets.setPosition(super.posX + super.width - assets.getWidth() - 1, super.posY + super.height - assets.getHeight());
      assets.draw(painter);
      PanelDrawer.drawBox(painter, this.shopPanel.getX(), this.shopPanel.getY(), this.shopPanel.getWidth(), this.shopPanel.getHeight());
      this.shopCursor.drawIfVisible(painter);
      PanelDrawer.drawBox(painter, this.bagList.getX(), this.bagList.getY(), this.bagList.getWidth(), this.bagList.getHeight());
      this.bagCursor.drawIfVisible(painter);
      if(this.isActive()) {
         super.itemHandle.draw(painter);
      }

      // A type-1 panel shows the targeted item's getRate as its price, or 0 when nothing is
      // targeted.
      if(this.shopPanel.type == 1) {
         Item target = super.itemHandle.getTarget();
         int price = 0;
         if(target != null) {
            price = target.getRate();
         }

         int priceY = this.shopPanel.getY() + this.shopPanel.getHeight() + 5 + this.goldImage.getHeight() / 2;
         painter.drawImageAt(this.goldImage, this.shopPanel.getX() + 3, priceY, 6);
         PanelDrawer.drawTiles(painter, this.shuziImage, price, this.shopPanel.getX() + this.goldImage.getWidth() + 5, priceY, 6);
      } else if(this.shopPanel.type == 4 && com.GameManager.globalList.size() > 0) {
         assets.setFrame(37);
         assets.setPosition(super.posX, super.posY + super.height - assets.getHeight());
         assets.draw(painter);
      }

   }

   /**
    * Focus moves only from the bag to the shop, landing on the same row at column 2; it returns
    * false when the shop already has focus, so the caller can handle the key.
    */
   public final boolean isKeyPressed(int row) {
      if(this.bagCursor.isFocused()) {
         super.itemHandle.reset();
         this.shopCursor.setFocused(true);
         this.bagCursor.setFocused(false);
         this.shopPanel.select(row, 2);
         this.shopPanel.bindTo(super.itemHandle);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The reverse move goes to the bag at the given row and column, and happens only while the shop
    * panel has focus.
    */
   public final boolean onPointer(int row, int column) {
      if(this.shopPanel.isFocused()) {
         super.itemHandle.reset();
         this.shopCursor.setFocused(false);
         this.bagCursor.setFocused(true);
         this.bagList.select(row, column);
         this.bagList.bindTo(super.itemHandle);
         return true;
      } else {
         return false;
      }
   }

   public final void onEvent(byte event, int amount) {
      if(event == 4) {
         // The item is read before the slot is consumed, so the price does not depend on what the
         // slot holds afterwards; for example, a rate of 15 with an amount of 3 adds 45 gold.
         Item item = this.bagList.getSelectedSlot().occupant;
         com.GameManager.itemLib.consume(this.bagList.getCursorIndex(), amount);
         GameState2.gold += item.getRate() * amount;
      } else if(event == 6 && amount == 0) {
         com.GameManager.itemLib.consumeOne(this.bagList.getCursorIndex());
      }

   }

   public final void onItemChosen() {
      Item item;
      if((item = this.bagList.getSelectedSlot().occupant) != null) {
         switch(this.shopPanel.type) {
         case 1:
            // A kind-1 item with a positive level opens a confirmation dialog instead of being
            // sold at once; any other item sells one unit for its rate.
            if(item.getKind() == 1 && item.level > 0) {
               DialogBox dialog = new DialogBox(this, item);
               dialog.show(this);
            } else {
               com.GameManager.itemLib.consumeOne(this.bagList.getCursorIndex());
               GameState2.gold += item.getRate();
            }
            break;
         case 4:
            // Only items whose tier has bit 0 set ask about discarding; the case then falls into
            // default and does nothing more.
            if((item.tier & 1) != 0) {
               DialogBox dialog = new DialogBox(this, "是否丢弃？", new String[]{"确定", "取消"});
               dialog.show(this);
            }
         default:
            break;
         case 5:
            // In bank mode the item leaves the bag before it is deposited; from a stack that
            // stays in the bag, one of it.
            com.GameManager.itemLib.consumeOne(this.bagList.getCursorIndex());
            // If the same object is still in the slot, the stack was not used up, so a one-unit
            // copy carrying the recipe is stored; otherwise the item itself is stored.
            if(this.bagList.getSelectedSlot().occupant == item) {
               Item one = item.copy();
               one.amount = 1;
               one.recipe = item.recipe;
               item = one;
            }
            com.GameManager.heroStore.add(item);
         }

      }
   }

   public final void onCancel() {
   }
}
