package unnamed;

import java.util.Vector;

/**
 * The effects on one layer. Painting draws each in the order added, relative to the origin, and
 * drops those that are done; a disabled layer paints nothing.
 */
public final class LayerManager {
   private final Vector layers = new Vector();
   private boolean enabled = true;
   private int originX;
   private int originY;

   public void addLayer(MoveController layer) {
      this.layers.addElement(layer);
   }

   public void clear() {
      this.layers.removeAllElements();
   }

   public int getLayerCount() {
      return this.layers.size();
   }

   public Tickable getLayer(int index) {
      return (Tickable) this.layers.elementAt(index);
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   /** The world position drawn at the screen's top-left. */
   public void setOrigin(int x, int y) {
      this.originX = x;
      this.originY = y;
   }

   public void paint(Painter painter) {
      if (!this.enabled) {
         return;
      }
      // Every layer draws shifted by the origin. The shift is undone after the loop so later
      // drawing is not moved.
      painter.translate(this.originX, this.originY);
      for (int i = 0; i < this.layers.size(); i++) {
         Tickable layer = this.getLayer(i);
         layer.draw(painter);
         if (layer.isActive()) {
            // Stepping i back keeps the element that slides into this index from being skipped.
            this.layers.removeElementAt(i--);
         }
      }
      painter.translate(-this.originX, -this.originY);
   }
}
