/*
 * Base class for bag, shop and chest entries: it holds a count, title, kind and value, and draws a
 * cell whose icon frame is chosen by value. When the subclass reports a positive type and a
 * nonzero level, the cell is also dimmed and shows the level number. Its images load once as
 * statics that all instances share.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class ItemBase {
   protected short count;
   public String title;
   protected byte kind;
   protected short value;
   public ColoredText owner;
   public static final Image badgeImage = GameState2.loadImage("num3");
   protected static final Image iconImage = GameState2.loadImage("icon");
   protected static final SelectableText fontSet = com.GameCanvas.assets;
   public static final Image cellImage = GameState2.loadImage("shuzi3");
   static final Image numberImage = GameState2.loadImage("num4");
   public static int cursorX;
   public static int cursorY;

   /**
    * Copies this item's count, title, kind and value into other, so the argument is the
    * destination and this object stays unchanged; owner is not copied.
    */
   public final void copyFrom(ItemBase other) {
      other.count = this.count;
      other.title = this.title;
      other.kind = this.kind;
      other.value = this.value;
   }

   /**
    * Highlighting and level digits go together: for example, type 2 with level 0 gives a plain
    * icon and no number.
    */
   public void draw(Painter painter, int x, int y, int size) {
      byte type = this.getType();
      byte level = this.getLevel();
      this.drawFrame(painter, x, y, size, type > 0 && level != 0);
      if(type > 0 && level != 0) {
         PanelDrawer.drawTiles(painter, numberImage, level, x + size / 2, y + size / 2, 3);
      }

   }

   /**
    * Both branches draw frame value-1 of the 16-pixel icon sheet centred in the cell, so value
    * must be at least 1; highlighting only adds an 18-pixel dim overlay inset by 2.
    */
   protected final void drawFrame(Painter painter, int x, int y, int size, boolean highlighted) {
      Image icon;
      if(highlighted) {
         icon = iconImage;
         int iconX = x + size / 2;
         int iconY = y + size / 2;
         painter.drawImageFrame(icon, iconX, iconY, 16, 16, 0, this.value - 1, 3);
         painter.drawRgbImage(PanelDrawer.dimPixels, GameState2.centerX, x + 2, y + 2, 18, 18);
      } else {
         icon = iconImage;
         int iconX = x + size / 2;
         int iconY = y + size / 2;
         painter.drawImageFrame(icon, iconX, iconY, 16, 16, 0, this.value - 1, 3);
      }

   }

   abstract byte getType();

   abstract byte getLevel();

   public abstract boolean onSelect(com.GameView view);

   public abstract int drawContent(Painter painter, int x, int y, int width, int height);

   public final short getCount() {
      return this.count;
   }

   public final byte getKind() {
      return this.kind;
   }
}
