package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BattleMenu;
import unnamed.BattleScreen;
import unnamed.Character;
import unnamed.ColoredText;
import unnamed.DialogBox;
import unnamed.GameScreen;
import unnamed.GameState2;
import unnamed.Hero;
import unnamed.ShopScreen;
import unnamed.SubmitScreen;

/**
 * A random encounter on the wilds, played through: a choice undone with B, the unpaid instant
 * win, a skill with its cost and cooldown, an item, defend, then attacks until the win, the
 * loot, the rewards and a level gained; then a second encounter fled.
 */
public class BattleTest {
   /** The second map, walked to from the first through its portal. */
   static void toWilds() {
      GameDriver.newGame();
      toWildsFromMap();
   }

   /** From where a new game starts on the first map to the second, through its portal. */
   static void toWildsFromMap() {
      // heroX and heroY read the hero's getWidth and getHeight, which the driver uses as its map
      // position.
      GameDriver.hold(GameDriver.RIGHT, 30);
      GameDriver.holdUntil(GameDriver.UP, new GameDriver.Condition() {
         public boolean holds() {
            return GameDriver.heroY() <= 120;
         }
      }, 5000);
      GameDriver.holdUntil(GameDriver.RIGHT, new GameDriver.Condition() {
         public boolean holds() {
            return GameState2.mapId == 2;
         }
      }, 5000);
      // The map id changes before the new screen takes input, hence the long wait.
      assertTrue(GameDriver.waitForTop(GameScreen.class, 20000));
   }

   /** Walks to and fro on the wilds until an encounter starts. */
   static void encounter() {
      int[] ways = {GameDriver.RIGHT, GameDriver.DOWN, GameDriver.LEFT, GameDriver.UP};
      // At most 60 legs of 20 frames. Cycling the four ways keeps the hero near where it started.
      for (int i = 0; i < 60 && !(GameDriver.top() instanceof BattleScreen); i++) {
         GameDriver.hold(ways[i % 4], 20);
      }
      assertTrue("an encounter, not " + GameDriver.top() + " at " + GameDriver.heroX() + "," + GameDriver.heroY(),
            GameDriver.top() instanceof BattleScreen);
   }

   static BattleMenu menu() {
      return (BattleMenu) GameDriver.field(BattleScreen.class, null, "hud");
   }

   static int state() {
      // Seen in this test: 1 asks for a command, 2 is the skill list, 3 the item list, 4 the
      // target choice.
      return ((Byte) GameDriver.field(BattleMenu.class, menu(), "state")).byteValue();
   }

   /** The battle takes the keys: it is on top, or under the hidden script that started it. */
   static boolean inBattle() {
      // && binds before ||, so the script case counts only while the manager's current state is
      // the battle.
      return GameDriver.top() instanceof BattleScreen || GameDriver.top() instanceof unnamed.ScriptPlayer
            && GameDriver.field(GameManager.class, GameCanvas.sceneManager, "currentState") instanceof BattleScreen;
   }

   static boolean commandAsked() {
      // menu() is checked for null before state() reads through it.
      return inBattle() && menu() != null && state() == 1;
   }

   /** Waits until the battle asks the player for a command; false if something else came up. */
   static boolean waitForCommand() {
      GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            // Leaving the battle also ends the wait, so a won battle does not wait out the
            // timeout.
            return !inBattle() || commandAsked();
         }
      }, 20000);
      return commandAsked();
   }

   /** Picks the command at index (0 attack, 1 skill, 2 item, 3 defend, 4 instant win, 5 flee). */
   static void command(int index) {
      // Each right press moves the menu once; an index it never reaches would loop forever.
      while (((Integer) GameDriver.field(BattleMenu.class, menu(), "menuIndex")).intValue() != index) {
         GameDriver.press(GameDriver.RIGHT);
      }
      GameDriver.press(GameDriver.FIRE);
   }

   static String dialogText() {
      assertTrue("dialog", GameDriver.waitForTop(DialogBox.class, 10000));
      return ((ColoredText) GameDriver.field(DialogBox.class, GameDriver.top(), "msgCtx")).getMessage();
   }

   /** Answers the dialog on top with fire; it takes keys once it has opened. */
   static void confirm() {
      Object dialog = GameDriver.top();
      for (int i = 0; i < 10 && GameDriver.top() == dialog; i++) {
         GameDriver.press(GameDriver.FIRE);
      }
   }

   /** Attacks until the battle is won, then takes the loot and waits for the map. */
   static void winBattle() {
      while (waitForCommand()) {
         command(0);
         // The second fire picks the first target.
         GameDriver.press(GameDriver.FIRE);
      }
      assertEquals("战斗胜利", dialogText());
      confirm();
      // The loot screen appears only when something dropped.
      if (GameDriver.waitForTop(ShopScreen.class, 3000)) {
         GameDriver.press(GameDriver.SOFT_A);
      }
      assertTrue(GameDriver.waitForTop(GameScreen.class, 10000));
   }

   static Character hero() {
      // Camp 1 is the party and camp 2 the enemies.
      return BattleScreen.field.getUnitsByCamp(1)[0].unitData;
   }

   /** How many of the item the bag holds. */
   static int items(int id) {
      unnamed.Icon[] slots = GameManager.itemLib.getSlots();
      int n = 0;
      for (int i = 0; i < slots.length; i++) {
         // getCount is compared with the item id. An amount below 1 counts as one item.
         if (slots[i].occupant != null && slots[i].occupant.getCount() == id) {
            n += Math.max(1, slots[i].occupant.amount);
         }
      }
      return n;
   }

   static unnamed.Skill skill(Character c, int id) {
      for (int i = 0; i < c.getActiveTriggers().size(); i++) {
         unnamed.Skill skill = (unnamed.Skill) c.getActiveTriggers().get(i);
         if (skill.getCount() == id) {
            return skill;
         }
      }
      return null;
   }

   /** Carries the bag's potions in the lead's first consumable slot, as the team window does. */
   static void carryPotions() {
      unnamed.Icon[] slots = GameManager.itemLib.getSlots();
      for (int i = 0; i < slots.length; i++) {
         if (slots[i].occupant != null && slots[i].occupant.getCount() == 1) {
            // Only the first potion stack moves; with no potion nothing changes.
            slots[i].swapWith(GameManager.teamManager.getMembers()[0].getSlots()[6]);
            return;
         }
      }
   }

   @Test
   public void encounterTurnsWinAndFlee() {
      toWilds();
      carryPotions();
      encounter();
      assertTrue(waitForCommand());
      Hero[] enemies = BattleScreen.field.getUnitsByCamp(2);
      assertTrue(enemies.length >= 1 && enemies.length <= 3);
      for (int i = 0; i < enemies.length; i++) {
         assertEquals(10, enemies[i].unitData.id);
         assertTrue(enemies[i].unitData.getLevel() >= 1 && enemies[i].unitData.getLevel() <= 3);
      }
      Character hero = hero();
      int gold = GameState2.gold;

      // attack, then B: the choice is undone
      command(0);
      assertEquals(4, state());
      GameDriver.press(GameDriver.SOFT_B);
      assertEquals(1, state());

      // the instant win asks for the purchase, which answers unpaid; the battle goes on
      command(4);
      assertTrue(GameDriver.waitForTop(SubmitScreen.class, 3000));
      GameDriver.frames(3);
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(waitForCommand());
      assertEquals(enemies.length, BattleScreen.field.getUnitsByCamp(2).length);

      // the fire ball costs 10 mp (blows given and taken give some back) and then waits its cooldown
      int mp = hero.getMp();
      command(1);
      assertEquals(2, state());
      GameDriver.press(GameDriver.FIRE);
      assertEquals(4, state());
      GameDriver.press(GameDriver.FIRE);
      final Character user = hero;
      // mp also moves with blows given and taken, so the wait looks for the exact value after the
      // cost.
      final int paid = mp - 10;
      assertTrue("the cost is paid", GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            return user.getMp() == paid;
         }
      }, 5000));
      assertTrue("the damage shows as a number", GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            return ((java.util.Vector) GameDriver.field(BattleScreen.class, null, "comboTexts")).size() > 0;
         }
      }, 5000));
      assertTrue(waitForCommand());
      command(1);
      GameDriver.press(GameDriver.FIRE);
      // The same skill again, before its cooldown, gives the notice. The B after it leaves the
      // skill list.
      assertTrue(dialogText().startsWith("冷却回合未到"));
      confirm();
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(waitForCommand());

      // a carried potion heals its user
      final unnamed.Icon slot = hero.getSlots()[6];
      int potions = slot.occupant.amount;
      command(2);
      assertEquals(3, state());
      GameDriver.press(GameDriver.FIRE);
      assertEquals(4, state());
      GameDriver.press(GameDriver.FIRE);
      assertTrue(waitForCommand());
      // Using the last potion empties the slot.
      assertTrue(slot.occupant == null || slot.occupant.amount == potions - 1);

      // defend: the hero strikes no blow that round
      int wolvesHp = 0;
      for (int i = 0; i < enemies.length; i++) {
         wolvesHp += enemies[i].unitData.getHp();
      }
      command(3);
      assertTrue(waitForCommand());
      for (int i = 0; i < enemies.length; i++) {
         wolvesHp -= enemies[i].unitData.getHp();
      }
      // An unchanged hp sum shows that no blow landed on the wolves.
      assertEquals(0, wolvesHp);

      // attacks until the wolves are gone
      while (waitForCommand()) {
         command(0);
         GameDriver.press(GameDriver.FIRE);
      }
      assertEquals("战斗胜利", dialogText());
      confirm();
      // the wolves' fangs wait on the loot screen; A takes them
      assertTrue("loot, not " + GameDriver.top(), GameDriver.waitForTop(ShopScreen.class, 5000));
      int fangs = items(4);
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 10000));
      // Item 4 is the wolves' fang.
      assertTrue(items(4) > fangs);
      assertTrue("gold", GameState2.gold > gold);
      Character lead = GameManager.teamManager.getMembers()[0];
      // This battle's rewards take the lead to level 2, which brings skill 3.
      assertEquals(2, lead.getLevel());
      assertNotNull("the level's skill, healing", skill(lead, 3));

      // the next encounter is fled: each try either fails with a notice or leaves for the map
      encounter();
      // At most 20 tries. A failed try shows its notice and the command is asked again.
      for (int tries = 0; tries < 20 && waitForCommand(); tries++) {
         command(5);
         GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
               return !(GameDriver.top() instanceof BattleScreen);
            }
         }, 3000);
         if (GameDriver.top() instanceof DialogBox) {
            assertEquals("逃跑失败!", dialogText());
            confirm();
         }
      }
      assertTrue(GameDriver.waitForTop(GameScreen.class, 5000));
   }
}
