package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.GameManager;

/**
 * The hero templates, loaded from the "hero" pack, and the units of the battle being fought.
 *
 * A template block is its short id, short model (its display entry in the mode sheet), short
 * name-table id and byte 1-based portrait frame, then what Character.loadMapState reads.
 *
 * Units stand in six places, given by camp: the party (team 1) in 0 to 2 on the right, the
 * other side (team 2) in 3 to 5 on the left.
 */
public final class Battlefield extends ResourcePack {
   /**
    * Indexed by camp. Places 0..2 (x 180 or 200) are the party's on the right, and places 3..5 (x
    * 40 or 60) are the other side's.
    */
   private static final int[] PLACE_X = {180, 200, 180, 60, 40, 60};
   private static final int[] PLACE_Y = {80, 140, 200, 80, 140, 200};
   /** the units in acting order */
   public Hero[] units = new Hero[0];
   /**
    * The unit render draws after all others, or null for none.
    */
   private Hero registered;
   private Image portraits;

   public static Battlefield load(String path) {
      Battlefield field = new Battlefield();
      field.loadResourceFile(path, false);
      return field;
   }

   /** Portrait index, a 40 x 40 frame of the head image. */
   public final Image getIcon(int index) {
      if (this.portraits == null) {
         // Loaded on first use and dropped by dispose. Portrait 3 is the frame at x 120.
         this.portraits = GameState2.loadImage("head");
      }
      return Image.createImage(this.portraits, index * 40, 0, 40, 40, 0);
   }

   /**
    * Fields in template block order. loadMapState reads the rest of the block.
    */
   private void read(Character character, int id) throws IOException {
      DataInputStream in = this.openStream(id);
      character.id = in.readShort();
      character.modelId = in.readShort();
      character.nameId = in.readShort();
      character.nameIndex = in.readByte();
      character.loadMapState(in);
   }

   /**
    * On a read failure the character comes back partly filled, never null.
    */
   public final Character createCharacter(int id) {
      Character character = new Character();
      try {
         this.read(character, id);
      } catch (IOException e) {
         e.printStackTrace();
      }
      return character;
   }

   /** Turns the character into template id, keeping its level (a career change). */
   public final void applyAnim(Character character, int id) {
      // release comes first. If the read then fails, the character keeps whatever was read before
      // the error.
      character.release();
      try {
         this.read(character, id);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /** The party's heroes take their places. */
   public final void prepare() {
      // Starts from an empty field, dropping the units of any earlier battle. Member slot i takes
      // place i, and an empty slot leaves its place free.
      this.units = new Hero[0];
      this.registered = null;
      Sprite[] members = GameManager.teamManager.getTeamMembers();
      for (int i = 0; i < members.length; i++) {
         if (members[i] != null) {
            this.add(members[i].getTemplate(), (byte) 1, i, true);
         }
      }
   }

   private Hero add(Character character, byte team, int camp, boolean shown) {
      Hero hero = new Hero();
      hero.team = team;
      hero.camp = (byte) camp;
      hero.place(GameManager.modeLib.getFrame(character.modelId), character, PLACE_X[camp], PLACE_Y[camp]);
      hero.setEnabled(shown);
      // Grows by one per unit, keeping insertion order until endTurn sorts the array.
      Hero[] grown = new Hero[this.units.length + 1];
      System.arraycopy(this.units, 0, grown, 0, this.units.length);
      grown[this.units.length] = hero;
      this.units = grown;
      return hero;
   }

   /** A unit of template id for team in its first free place, or null when there is none. */
   public final Hero createHero(byte team, int level, int id, boolean shown) {
      // Team 1 searches places 0..2. Any other team searches 3..5.
      for (int camp = team == 1 ? 0 : 3, last = camp + 3; camp < last; camp++) {
         if (this.findHero(camp) == null) {
            Character character = this.createCharacter(id);
            // A level of 0 or below keeps the template's own level.
            if (level > 0) {
               character.setLevel(level);
            }
            return this.add(character, team, camp, shown);
         }
      }
      return null;
   }

   /** The new unit's number (camp + 1) for scripts, or null when the side is full. */
   public final Object spawnUnit(byte team, int id, int level, boolean shown) {
      Hero hero = this.createHero(team, level, id, shown);
      // Scripts number places from 1, so camp 4 is unit 5.
      return hero == null ? null : new StatEffect(hero.camp + 1);
   }

   /** The unit in place camp, or null. */
   public final Hero findHero(int camp) {
      for (int i = 0; i < this.units.length; i++) {
         if (this.units[i].camp == camp) {
            return this.units[i];
         }
      }
      return null;
   }

   /** Every unit of team, fallen ones too. */
   public final Hero[] getUnitsByCamp(int team) {
      int count = 0;
      for (int i = 0; i < this.units.length; i++) {
         if (this.units[i].team == team) {
            count++;
         }
      }
      Hero[] found = new Hero[count];
      for (int i = 0, j = 0; i < this.units.length; i++) {
         if (this.units[i].team == team) {
            found[j++] = this.units[i];
         }
      }
      return found;
   }

   /**
    * The living units a skill of targetType may aim at from hero: bit 1 its own side, bit 2 the
    * other side, bit 4 itself. Null when there are none.
    */
   public final Hero[] selectTargets(short targetType, Hero hero) {
      Hero[] found = new Hero[this.units.length];
      int count = 0;
      for (int i = 0; i < this.units.length; i++) {
         Hero unit = this.units[i];
         // The hero itself is judged only by bit 4, so targetType 1 leaves out the caster.
         // Example: targetType 6 gives the other side plus the hero.
         boolean fits = unit == hero ? (targetType & 4) != 0
               : (unit.team == hero.team ? (targetType & 1) != 0 : (targetType & 2) != 0);
         if (fits && unit.isAlive()) {
            found[count++] = unit;
         }
      }
      // Callers get null, never an empty array.
      if (count == 0) {
         return null;
      }
      Hero[] targets = new Hero[count];
      System.arraycopy(found, 0, targets, 0, count);
      return targets;
   }

   /**
    * The units an attack from hero at place camp hits: that unit, or another on its side if it
    * has fallen, and then others of that side up to count. Null when nothing can be hit.
    */
   public final Hero[] pickTargets(Hero hero, int targetType, byte camp, int count) {
      Hero[] candidates = this.selectTargets((short) targetType, hero);
      Hero aimed = this.findHero(camp);
      // If the aimed unit has fallen, the first living candidate on its side is hit first instead.
      if (candidates == null || aimed == null) {
         return null;
      }
      Hero first = aimed.isAlive() ? aimed : null;
      for (int i = 0; i < candidates.length && first == null; i++) {
         if (candidates[i].team == aimed.team) {
            first = candidates[i];
         }
      }
      if (first == null) {
         return null;
      }
      // At least one slot even for count 0. Count 3 with 2 candidates gives 2 slots.
      Hero[] hit = new Hero[Math.max(1, Math.min(count, candidates.length))];
      hit[0] = first;
      int n = 1;
      for (int i = 0; i < candidates.length && n < hit.length; i++) {
         if (candidates[i] != first && candidates[i].team == first.team) {
            hit[n++] = candidates[i];
         }
      }
      // Trimmed when the side has fewer living candidates than slots.
      if (n < hit.length) {
         Hero[] fewer = new Hero[n];
         System.arraycopy(hit, 0, fewer, 0, n);
         hit = fewer;
      }
      return hit;
   }

   /** Whether every unit of team has fallen. */
   public final boolean isCampEliminated(byte team) {
      for (int i = 0; i < this.units.length; i++) {
         if (this.units[i].team == team && this.units[i].isAlive()) {
            return false;
         }
      }
      return true;
   }

   /** Orders the units for acting, the fastest first. */
   public final void endTurn() {
      for (int i = 1; i < this.units.length; i++) {
         Hero unit = this.units[i];
         int j = i - 1;
         // Insertion sort. The strict < keeps units of equal speed in their current order.
         for (; j >= 0 && this.units[j].getSpeed() < unit.getSpeed(); j--) {
            this.units[j + 1] = this.units[j];
         }
         this.units[j + 1] = unit;
      }
   }

   /** End of a round: cooldowns and buffs count down, and every unit may act again. */
   public final void advance() {
      for (int i = 0; i < this.units.length; i++) {
         this.units[i].decrementCooldowns();
         // Cooldowns count down before reset, for every unit including fallen ones.
         this.units[i].reset();
      }
   }

   /** Each unit shows its own figure in the state its health gives. */
   public final void refresh() {
      for (int i = 0; i < this.units.length; i++) {
         this.units[i].moveToNextCell();
      }
   }

   public final void begin() {
      for (int i = 0; i < this.units.length; i++) {
         this.units[i].reset();
      }
   }

   public final void dispose() {
      for (int i = 0; i < this.units.length; i++) {
         this.units[i].animator.clear();
      }
      this.units = new Hero[0];
      this.registered = null;
      this.portraits = null;
   }

   /** The attacker that stands on its target is drawn last. */
   public final void registerHero(Hero hero) {
      this.registered = hero;
   }

   public final void reset() {
      this.registered = null;
   }

   public final void render(Painter painter) {
      for (int i = 0; i < this.units.length; i++) {
         if (this.units[i] != this.registered) {
            this.units[i].render(painter);
         }
      }
      if (this.registered != null) {
         this.registered.render(painter);
      }
   }
}
