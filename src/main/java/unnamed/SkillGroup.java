/*
 * A group of ScriptNodes read from a stream, with an id and a category; getEntries hands out the
 * live Vector.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class SkillGroup {
   private int groupId;
   private final Vector entries = new Vector();
   private int category;

   public final int getGroupId() {
      return this.groupId;
   }

   public final Vector getEntries() {
      return this.entries;
   }

   public final int getCategory() {
      return this.category;
   }

   public final void read(DataInputStream in) {
      try {
         this.groupId = in.readShort();
         // An extra short is present, and skipped, only when the saveScript config key is set.
         if(GameState2.hasConfigKey("saveScript")) {
            in.readShort();
         }

         this.category = in.readByte();
         short count = in.readShort();

         for(int i = 0; i < count; ++i) {
            ScriptNode node;
            (node = new ScriptNode()).read(in);
            this.entries.addElement(node);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
