package unnamed;

import com.GameCanvas;

/**
 * Speech popups shown one after another at the bottom of the screen, over the view that opened
 * them. Fire or A shows the next; an entry with frames remaining moves on by itself when they
 * have run out.
 */
public final class PopupWindow extends Screen {
   private final PopupEntry[] entries;
   private int index;

   public PopupWindow(PopupEntry[] entries) {
      this.entries = entries;
      this.setBounds(4, GameState2.screenHeight - 84, GameState2.screenWidth - 8, 80);
   }

   protected void onUpdate() {
      PopupEntry entry = this.entries[this.index];
      // A key press skips the countdown for that update. The countdown changes the entry itself,
      // so a spent entry shown again waits for a key.
      if (GameCanvas.consumeKey(20480) || entry.remaining > 0 && --entry.remaining == 0) {
         // Past the last entry the window closes.
         if (++this.index >= this.entries.length) {
            this.close();
         }
      }
   }

   protected void onPaint(Painter g) {
      PopupEntry entry = this.entries[this.index];
      PanelDrawer.drawBox(g, this.posX, this.posY, this.width, this.height);
      int textX = this.posX + 4;
      if (entry.image != null) {
         // Anchor 36 is bottom-left, so the portrait stands on the box's top edge.
         g.drawImageAt(entry.image, this.posX, this.posY, 36);
         textX += entry.image.getWidth();
      }
      // The text runs from textX to 4 pixels inside the right edge.
      g.drawWrappedTextAt(entry.text, textX, this.posY + 4, this.posX + this.width - 4 - textX, this.height - 8);
   }
}
