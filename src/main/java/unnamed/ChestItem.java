/*
 * Inventory entry for a chest. It draws its icon, a count badge and, until the chest is opened, a
 * shared "see" button over the cell, and it shows a titled detail panel. It reports type and level
 * 0 and refuses selection, so InventoryPanel never passes it on to selectTarget.
 */
package unnamed;

import com.GameView;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ChestItem extends ItemBase {
   public boolean canOpen = false;
   public boolean opened = false;
   private static final Image lanImage = GameState2.loadImage("lan");
   /**
    * One Menu is shared by every chest; draw moves it to each cell just before drawing it.
    */
   public static final Menu seeButton = new Menu(GameState2.loadBytes("see", (byte)1), GameState2.loadImage("see"));

   final byte getType() {
      return 0;
   }

   final byte getLevel() {
      return 0;
   }

   public final boolean onSelect(GameView parent) {
      return false;
   }

   public final void draw(Painter g, int drawX, int drawY, int boxSize) {
      g.drawImageFrame(this.iconImage, drawX + boxSize / 2, drawY + boxSize / 2, 16, 16, 0, 51, 3);
      PanelDrawer.drawTiles(g, this.badgeImage, this.count, drawX + boxSize / 2, drawY + boxSize / 2, 3);
      if(!this.opened) {
         seeButton.setPosition(drawX + boxSize / 2, drawY + boxSize / 2);
         seeButton.draw(g);
      }

   }

   public final int drawContent(Painter g, int x, int y, int width, int l) {
      g.drawStringAligned(this.title, x + width / 2, y, 17, 16776960);
      int y2 = y + Utils.lineHeight;
      g.drawImageAt(lanImage, GameState2.centerX, y2, 24);
      g.drawImage(lanImage, GameState2.centerX, y2, 2, 0);
      // The returned y lies below the title line and the image plus a 2-pixel gap, where a caller
      // can go on drawing.
      y2 += lanImage.getHeight() + 2;
      return y2;
   }

   /**
    * Fields must be read in this order: count, kind, title, owner. The count byte is signed.
    */
   public final void load(DataInputStream dis) throws IOException {
      this.count = (short)dis.readByte();
      this.kind = dis.readByte();
      this.title = dis.readUTF();
      this.owner = new ColoredText(dis.readUTF(), 10965786);
   }
}
