package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.GameCanvas;

/**
 * The party: three slots of hero sprites, the first the leader, and the reserves waiting to be
 * called in. A hero is its map sprite; its stats are the sprite's template.
 */
public final class TeamManager {
   /**
    * Slot 0 is the leader. Empty slots are null, and slots are not compacted.
    */
   private final Sprite[] members = new Sprite[3];
   private final EffectList reserves = new EffectList();

   public final void reset() {
      for (int i = 0; i < this.members.length; i++) {
         // Empties every slot, the leader's too, unlike clearTeam.
         this.members[i] = null;
      }
      this.reserves.clear();
   }

   public final void setLeader(Sprite leader) {
      this.members[0] = leader;
   }

   /** Every hero but the leader leaves the party and the reserves. */
   public final void clearTeam() {
      for (int i = 1; i < this.members.length; i++) {
         this.members[i] = null;
      }
      this.reserves.clear();
   }

   /** Takes the first free slot, or waits in the reserves when the party is full. */
   public final void addMember(Sprite hero) {
      for (int i = 0; i < this.members.length; i++) {
         // A hero already in the party stays where it is and is not put in the reserves.
         if (this.members[i] == hero) {
            return;
         }
      }
      for (int i = 0; i < this.members.length; i++) {
         if (this.members[i] == null) {
            this.members[i] = hero;
            return;
         }
      }
      this.addStash(hero);
   }

   public final void removeMember(Sprite hero) {
      for (int i = 0; i < this.members.length; i++) {
         if (this.members[i] == hero) {
            // The slot is only emptied. Later heroes do not move up, so slot 0 can be left empty.
            this.members[i] = null;
         }
      }
   }

   public final void addStash(Sprite hero) {
      if (!this.reserves.contains(hero)) {
         this.reserves.add(hero);
      }
   }

   public final void removeStash(Sprite hero) {
      this.reserves.remove(hero);
   }

   /** Puts hero, taken from the reserves, in slot; the hero it replaces goes to the reserves. */
   public final void addHero(int slot, Sprite hero) {
      if (this.members[slot] != null) {
         // The replaced hero goes to the reserves before the slot is overwritten.
         this.addStash(this.members[slot]);
      }
      this.members[slot] = hero;
      if (hero != null) {
         // A null hero just empties the slot.
         this.removeStash(hero);
      }
   }

   /** Experience for every hero in the party; levels are gained only with levelUp. */
   public final void setSwitch(int exp, boolean levelUp) {
      Character[] heroes = this.getMembers();
      for (int i = 0; i < heroes.length; i++) {
         heroes[i].addExp(exp, levelUp);
      }
   }

   /** The stats of the heroes in the party, in slot order. */
   public final Character[] getMembers() {
      // Counted first so the array has no gaps: slots A, empty, C give A's and C's templates.
      int count = 0;
      for (int i = 0; i < this.members.length; i++) {
         if (this.members[i] != null) {
            count++;
         }
      }
      Character[] heroes = new Character[count];
      for (int i = 0, j = 0; i < this.members.length; i++) {
         if (this.members[i] != null) {
            heroes[j++] = this.members[i].getTemplate();
         }
      }
      return heroes;
   }

   public final Sprite[] getTeamMembers() {
      // The live slot array, nulls included.
      return this.members;
   }

   public final EffectList getReserves() {
      return this.reserves;
   }

   /** The type ids of the three slots (-1 empty), then the count and ids of the reserves. */
   public final void save(DataOutputStream out) throws IOException {
      for (int i = 0; i < this.members.length; i++) {
         // Empty slots are written as -1 so load can tell them apart.
         out.writeShort(this.members[i] == null ? -1 : this.members[i].getTypeId());
      }
      // The reserve count is written as one byte.
      out.writeByte(this.reserves.size());
      for (int i = 0; i < this.reserves.size(); i++) {
         out.writeShort(((Sprite) this.reserves.get(i)).getTypeId());
      }
   }

   public final void load(DataInputStream in) throws IOException {
      // Reset first so nothing from the current party survives the load.
      this.reset();
      for (int i = 0; i < this.members.length; i++) {
         short id = in.readShort();
         // Heroes are looked up by type id, in the saved slot order.
         this.members[i] = id < 0 ? null : GameCanvas.sceneManager.findHero(id);
      }
      for (int n = in.readByte(); n > 0; n--) {
         this.reserves.add(GameCanvas.sceneManager.findHero(in.readShort()));
      }
   }
}
