package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One step of a quest: type 1 collects an amount of an item, type 2 defeats a number of an
 * enemy. Defined as a byte type, a short item or enemy id, a short amount and a UTF text.
 */
public final class Objective {
   public byte objectiveType;
   private final Quest owner;
   private short targetId;
   private short needed;
   private String text;
   private short progress;
   private boolean active;

   public Objective(Quest owner) {
      this.owner = owner;
   }

   /**
    * Reads the definition; the progress comes separately, from readFrom.
    */
   public final void readState(DataInputStream in) throws IOException {
      this.objectiveType = in.readByte();
      this.targetId = in.readShort();
      this.needed = in.readShort();
      this.text = in.readUTF();
   }

   /** The progress kept in a save. */
   public final void readFrom(DataInputStream in) throws IOException {
      // Only the progress is saved. The active flag is not, so a loaded objective stays inactive
      // until activate.
      this.progress = in.readShort();
   }

   public final void writeState(DataOutputStream out) throws IOException {
      out.writeShort(this.progress);
   }

   public final void activate() {
      this.active = true;
   }

   public final void reset() {
      this.active = false;
      this.progress = 0;
   }

   public final boolean isDone() {
      return this.progress >= this.needed;
   }

   /** An item gained ("id|amount") or the ids of the enemies of a battle won. */
   public final void onActivate(Object event) {
      // Events are ignored before activate and once the amount is reached.
      if (!this.active || this.isDone()) {
         return;
      }
      int gained = 0;
      if (this.objectiveType == 1 && event instanceof String) {
         // For "12|3", the item id is 12 and the amount is 3.
         String[] parts = Utils.split((String) event, '|');
         if (Utils.parseInt(parts[0]) == this.targetId) {
            gained = Utils.parseInt(parts[1]);
         }
      } else if (this.objectiveType == 2 && event instanceof int[]) {
         int[] ids = (int[]) event;
         for (int i = 0; i < ids.length; i++) {
            if (ids[i] == this.targetId) {
               // Each matching id counts once: ids 7, 7, 3 against target 7 add 2.
               gained++;
            }
         }
      }
      if (gained > 0) {
         // Progress is capped at needed: needed 5, progress 3 and 4 gained give 5.
         this.progress = (short) Math.min(this.needed, this.progress + gained);
         this.owner.checkProgress();
      }
   }

   public final void draw(Painter g, int x, int y) {
      g.setColor(this.isDone() ? 0x00ff00 : 0xffffff);
      g.drawString(this.text + " " + this.progress + "/" + this.needed, x + 4, y, 20);
   }
}
