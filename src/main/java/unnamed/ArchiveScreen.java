/*
 * Lists three save slots over a parent view and, depending on the constructor flag, either loads
 * the chosen one into a new game screen or writes the current game into it. Slot names live in a
 * static array that is read once from GameManager and shared by every instance, so a save made
 * here appears in the next load screen without rereading. Opening hides the parent view and
 * closing shows it again, on top of the activation handling that Screen already does.
 */
package unnamed;

import com.GameCanvas;
import com.GameManager;
import com.GameView;

import javax.microedition.lcdui.Image;

public final class ArchiveScreen extends Screen {
   private boolean loading;
   private int selected;
   /**
    * Shared across instances; a save updates this array and persistent storage together.
    */
   private static String[] slots;
   private final int slotY;
   private final Image lanImage = GameState2.loadImage("lan");

   public ArchiveScreen(boolean loading) {
      this.loading = loading;
      if(slots == null) {
         slots = GameManager.loadStrings();
      }

      // The shift binds after the subtraction, so this centres the 140-pixel block of three slots,
      // each 40 high and 50 apart. A screen height of 320 gives 90.
      this.slotY = GameState2.screenHeight - 140 >> 1;
   }

   protected final void onUpdate() {
      super.onUpdate();
      if(GameCanvas.consumeKey('\u0500')) {
         this.selected = Utils.cycle(this.selected, 3, 0);
      } else if(GameCanvas.consumeKey('\u0a00')) {
         this.selected = Utils.cycle(this.selected, 3, 1);
      } else if(GameCanvas.consumeKey('\u4000')) {
         if(this.loading) {
            // "无存档" marks an empty slot, which cannot be loaded.
            if(!slots[this.selected].equals("无存档")) {
               this.close();
               // Closing first makes the parent active and visible again before it is told about
               // the load and the game screen is pushed.
               this.next.onEvent((byte)-10, 0);
               // Save numbers start at 1, so list index 0 is save 1.
               GameScreen g = new GameScreen(this.selected + 1);
               this.manager.pushStateMode(g, true);
            }
         } else {
            // The name is set first, then the whole list is written, then the game is saved under
            // the same 1-based number.
            slots[this.selected] = Utils.newSaveName();
            GameManager.saveStrings(slots);
            this.manager.saveOrigins(this.selected + 1);
            GameManager.showPopup(this, "已存档!");
         }

      }
   }

   protected final void onPaint(Painter g) {
      PanelDrawer.drawPanel(g, this.posX + 2, this.posY + 2, this.width - 4, this.height - 4, false);
      g.drawOutlinedString("游戏档案", GameState2.centerX, this.posY + 1, 17, 16776960, true, 0);
      int nameY = 2 + Utils.lineHeight;
      g.drawImageAt(this.lanImage, GameState2.centerX, nameY, 24);
      g.drawImage(this.lanImage, GameState2.centerX, nameY, 2, 0);

      for(int i = 0; i < slots.length; ++i) {
         PanelDrawer.drawPanel(g, this.posX + 2, this.slotY + i * 50, this.width - 4, 40, false);
         g.setColor(this.selected == i?16711680:16777215);
         String name = slots[i];
         if(SubmitScreen.submitted && i == 0) {
            // After submission slot 0 shows the server name; the saved names stay as they are.
            name = SubmitScreen.serverNames[0];
         }

         g.drawString(name, GameState2.centerX, this.slotY + 20 + i * 50, 3);
      }

      assets.setFrame(53);
      assets.setPosition(GameState2.screenWidth - 4 - assets.getWidth(), GameState2.screenHeight - 4 - assets.getHeight());
      assets.draw(g);
   }

   public final void close() {
      super.close();
      this.next.setVisible(true);
   }

   public final void open(GameView f) {
      super.open(f);
      f.setVisible(false);
   }
}
