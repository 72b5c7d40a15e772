package unnamed;

import java.util.Vector;

/**
 * An NPC: a map sprite with a text and the entries of its panel (talk, shop, travel, quests).
 */
public final class Model extends Sprite {
   ColoredText text;
   private final Vector entries = new Vector();

   final void addAction(MenuItem entry) {
      this.entries.addElement(entry);
   }

   /** Lists the quest among the entries, once. */
   public final void attach(Quest quest) {
      // contains compares by equals, so a quest already listed is not added again.
      if (!this.entries.contains(quest)) {
         this.entries.addElement(quest);
      }
   }

   public final void detach(Quest quest) {
      this.entries.removeElement(quest);
   }

   public final Vector getEntries() {
      // This is the live list, not a copy, so changes made through attach and detach show in it.
      return this.entries;
   }

   public final ColoredText getIcon() {
      return this.text;
   }

   public final String getTitle() {
      return this.getVariantName();
   }
}
