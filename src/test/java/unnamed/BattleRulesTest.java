/*
 * Exercises Battlefield, Hero and Character directly, after GameDriver.toTitle has loaded the
 * game's data. One test feeds a hand-written template pack to parseBlocks. The others load
 * /res/data/hero.bin and build a hero against two wolves to check camps, target choice,
 * elimination, the level cap and buff stacking.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.GameDriver;
import com.GameManager;

/** The battle model through the real classes, with the game's data loaded. */
public class BattleRulesTest {
   /**
    * Runs once before all tests so the game's data is loaded before any battle class reads it.
    */
   @BeforeClass
   public static void game() {
      GameDriver.toTitle();
   }

   @Test
   public void heroTemplateLoadsFromPackBytes() throws IOException {
      // The template block is written field by field in the order parseBlocks reads them; a wrong
      // width on one write shifts every later field.
      ByteArrayOutputStream block = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(block);
      o.writeShort(7); o.writeShort(2); o.writeShort(4); o.writeByte(5);  // id, model, name, portrait
      o.writeByte(1); o.writeByte(2);                                    // class 1, rank 2
      o.writeShort(6); o.writeByte(0); o.writeByte(3);                   // defence, aura, job 3
      o.writeByte(1);                                                    // class type 1
      o.writeByte(1); o.writeByte(1); o.writeInt(50); o.writeByte(5);    // hp 50, +5 a level
      o.writeByte(0);                                                    // no slots
      o.writeByte(1); o.writeShort(2); o.writeByte(1);                   // skill 2 at level 1
      ByteArrayOutputStream pack = new ByteArrayOutputStream();
      DataOutputStream p = new DataOutputStream(pack);
      // Pack layout: short block count 1, then id 7 and the block's length, then the block bytes.
      p.writeShort(1); p.writeShort(7); p.writeShort(block.size()); p.write(block.toByteArray());

      Battlefield field = new Battlefield();
      field.parseBlocks(pack.toByteArray());
      Character c = field.createCharacter(7);
      assertEquals(7, c.id);
      assertEquals(2, c.modelId);
      assertEquals(4, c.nameId);
      assertEquals(5, c.nameIndex);
      assertEquals(1, c.classType);
      assertEquals(3, c.target);
      assertEquals(50, c.getMaxHp());
      assertEquals(50, c.getHp());
      // The single skill entry yields one active trigger.
      assertEquals(1, c.getActiveTriggers().size());
      // setLevel(3) adds 5 HP for each of the two levels past 1: 50 + 2 × 5 = 60.
      c.setLevel(3);
      assertEquals(60, c.getMaxHp());
   }

   private static Battlefield field() {
      Battlefield field = new Battlefield();
      field.parseBlocks(Utils.readBytes("/res/data/hero.bin", false));
      // Stored in BattleScreen.field so code that looks up the battlefield there sees this one.
      BattleScreen.field = field;
      return field;
   }

   @Test
   public void targetsFollowCampAndTargetType() {
      Battlefield field = field();
      Hero hero = field.createHero((byte) 1, 1, 1, true);
      Hero wolf = field.createHero((byte) 2, 1, 10, true);
      Hero wolf2 = field.createHero((byte) 2, 1, 10, true);
      // The two wolves get separate camps, 3 and 4, although they were created with the same
      // arguments.
      assertEquals(0, hero.camp);
      assertEquals(3, wolf.camp);
      assertEquals(4, wolf2.camp);
      // Target type 2 gives the opposing units, 4 the caster itself, and 1 its allies, or null
      // when there are none.
      assertArrayEquals(new Hero[] {wolf, wolf2}, field.selectTargets((short) 2, hero));
      assertArrayEquals(new Hero[] {hero}, field.selectTargets((short) 4, hero));
      assertNull("no ally besides itself", field.selectTargets((short) 1, hero));
      // With last arguments 4 and 1 only wolf2 comes back; with 3 and 2 both wolves do, in
      // creation order.
      assertArrayEquals(new Hero[] {wolf2}, field.pickTargets(hero, 2, (byte) 4, 1));
      assertArrayEquals(new Hero[] {wolf, wolf2}, field.pickTargets(hero, 2, (byte) 3, 2));
      wolf.unitData.setHp(0);
      assertArrayEquals("a fallen target gives way to another", new Hero[] {wolf2}, field.pickTargets(hero, 2, (byte) 3, 1));
      assertArrayEquals(new Hero[] {wolf2}, field.selectTargets((short) 2, hero));
   }

   @Test
   public void pseudoStatsAndTheLevelCap() {
      Hero hero = field().createHero((byte) 1, 1, 1, true);
      Character c = hero.unitData;
      c.setStat("chp", 5);
      assertEquals(5, c.getHp());
      c.setLevel(GameState2.getConfigInt("maxlevel"));
      // At the cap addExp returns 0 and the level stays unchanged, however much experience is
      // given.
      assertEquals("no level past the cap", 0, c.addExp(1000000, true));
      assertEquals(GameState2.getConfigInt("maxlevel"), c.getLevel());
   }

   @Test
   public void campWithEveryUnitDownIsEliminated() {
      Battlefield field = field();
      Hero hero = field.createHero((byte) 1, 1, 1, true);
      Hero wolf = field.createHero((byte) 2, 1, 10, true);
      Hero wolf2 = field.createHero((byte) 2, 1, 10, true);
      // Camp 2 counts as eliminated only once both wolves are at 0 HP, and camp 1 stays in while
      // the hero lives.
      assertFalse(field.isCampEliminated((byte) 2));
      wolf.unitData.setHp(0);
      assertFalse(field.isCampEliminated((byte) 2));
      wolf2.unitData.setHp(0);
      assertTrue(field.isCampEliminated((byte) 2));
      assertFalse(field.isCampEliminated((byte) 1));
      assertTrue(hero.isAlive());
   }

   @Test
   public void buffStacksCountsDownAndIsRemoved() {
      Battlefield field = field();
      Hero hero = field.createHero((byte) 1, 1, 1, true);
      // The two identical buffs merge into one with level 2, value 10 and icon 3. Each
      // decrementCooldowns lowers icon by one, and the third call removes the buff.
      assertTrue(hero.isAttackable(GameManager.cloneBuff(1, 2, 0, 0, true)));
      assertTrue(hero.isAttackable(GameManager.cloneBuff(1, 2, 0, 0, true)));
      assertEquals("the second merges into the first", 1, hero.animator.size());
      Building guard = hero.animator.get(0);
      assertEquals(2, guard.level);
      assertEquals(10, guard.value);
      assertEquals(3, guard.icon);
      hero.decrementCooldowns();
      hero.decrementCooldowns();
      assertEquals(1, guard.icon);
      assertTrue(hero.animator.containsType(1));
      hero.decrementCooldowns();
      assertEquals(0, hero.animator.size());
      assertFalse(hero.animator.containsType(1));
   }
}
