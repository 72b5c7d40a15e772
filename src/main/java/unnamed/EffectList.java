package unnamed;

import java.util.Vector;

/**
 * The general list of the game: any objects, read back by index; an index that holds nothing
 * reads null.
 */
public class EffectList {
   private final Vector items;

   public EffectList() {
      this.items = new Vector();
   }

   public EffectList(int capacity, int increment) {
      this.items = new Vector(capacity, increment);
   }

   public int size() {
      return this.items.size();
   }

   public Object get(int index) {
      // An index out of range reads null rather than throwing.
      return index >= 0 && index < this.items.size() ? this.items.elementAt(index) : null;
   }

   public void add(Object item) {
      this.items.addElement(item);
   }

   /** Grows the list when the index lies past its end. */
   public void set(int index, Object item) {
      if (index >= this.items.size()) {
         // setSize pads with nulls: set(5, x) on a 2-item list leaves indices 2 to 4 null.
         this.items.setSize(index + 1);
      }
      this.items.setElementAt(item, index);
   }

   public boolean remove(Object item) {
      return this.items.removeElement(item);
   }

   public void removeAt(int index) {
      // Unlike get, this throws when the index is out of range. Later items shift down by one.
      this.items.removeElementAt(index);
   }

   public boolean contains(Object item) {
      return this.items.contains(item);
   }

   public void clear() {
      this.items.removeAllElements();
   }

   public void compact() {
      this.items.trimToSize();
   }
}
