/*
 * Holds either a frame-set sprite or a plain image at a position and paints whichever it has, the
 * sprite first; the Evaluable getters hand out the layer and position.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An object placed on a map, drawn in its layer (0 under the sprites, 2 over them, any other
 * among them by its y).
 */
public final class MapObject implements Evaluable {
   private final Image image;
   private final Menu sprite;
   private byte layer;
   private int x;
   private int y;

   MapObject(Image image, Menu sprite) {
      this.image = image;
      this.sprite = sprite;
   }

   public final void setLayer(byte layer) {
      this.layer = layer;
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * These getters return the layer, x and y rather than a count, width and height.
    */
   public final int getCount() {
      return this.layer;
   }

   public final int getWidth() {
      return this.x;
   }

   public final int getHeight() {
      return this.y;
   }

   public final void setTarget(Painter painter) {
      if (this.sprite != null) {
         // The position is set before every draw, so the sprite follows this object even if the
         // sprite is moved elsewhere between draws.
         this.sprite.setPosition(this.x, this.y);
         this.sprite.draw(painter);
      } else {
         // Anchor 20 puts the image's top-left at x, y, as in Menu.render.
         painter.drawImageAt(this.image, this.x, this.y, 20);
      }
   }

   public final boolean isReady() {
      return true;
   }

   public final void reset() {
   }

   public final void setListener(Camera camera) {
   }
}
