package unnamed;

import java.util.Vector;

/**
 * A stat that others derive from: each Sprite2 of the group adds its scale times this stat to
 * its own, and follows every change.
 */
public final class Observers extends Stat {
   private final Vector items = new Vector();

   final void add(Sprite2 item) {
      this.items.addElement(item);
   }

   public final Vector getItems() {
      return this.items;
   }

   /**
    * getWidth and getHeight report the stat's value and total.
    */
   public final int getWidth() {
      return this.getValue();
   }

   public final int getHeight() {
      return this.getTotal();
   }

   void onChanged() {
      // Every member recomputes its offsets from this stat after each change.
      for (int i = 0; i < this.items.size(); i++) {
         ((Sprite2) this.items.elementAt(i)).updateOffsets();
      }
   }
}
