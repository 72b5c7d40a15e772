package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One entry of a list: an icon and a name. Activating it does what the entry is for.
 */
public abstract class MenuItem {
   /**
    * Loaded once for all entries; iconIndex picks an 18 x 18 frame of it.
    */
   private static final Image iconImage = GameState2.loadImage("action_icon");
   public String name;
   public byte style;
   /** frame of the 18 x 18 action icons */
   public int iconIndex;

   public MenuItem() {
   }

   public MenuItem(String name) {
      this.name = name;
   }

   public MenuItem(int iconIndex, String name) {
      this.iconIndex = iconIndex;
      this.name = name;
   }

   /** Draws the entry as one row from x, y. */
   public void paint(Painter g, int x, int y) {
      g.drawImageFrame(iconImage, x, y, 18, 18, 0, this.iconIndex, 20);
      g.setColor(0xffffff);
      // The name starts 20 pixels right: the 18 pixel icon plus a 2 pixel gap.
      g.drawString(this.name, x + 20, y, 20);
   }

   public abstract void onActivate(Object arg);
}
