package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Character;
import unnamed.ColoredText;
import unnamed.DialogBox;
import unnamed.GameScreen;
import unnamed.Icon;
import unnamed.ReputationListScreen;
import unnamed.TabScreen;

/** Key A's tab window: equipment, the bag, the team, and the reputation in the system menu. */
public class TabWindowTest {
   /**
    * Opens the tab window, moves right from tab 0 to the given tab, and enters it.
    */
   private static void openTab(int tab) {
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(TabScreen.class, 3000));
      for (int i = 0; i < tab; i++) {
         GameDriver.press(GameDriver.RIGHT);
      }
      GameDriver.press(GameDriver.FIRE);
   }

   private static void closeAll() {
      // At most six B presses. A screen that ignores B fails the wait instead of looping.
      for (int i = 0; i < 6 && !(GameDriver.top() instanceof GameScreen); i++) {
         GameDriver.press(GameDriver.SOFT_B);
      }
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));
   }

   private static String title() {
      BattleTest.dialogText();
      return ((ColoredText) GameDriver.field(DialogBox.class, GameDriver.top(), "title")).getMessage();
   }

   @Test
   public void equipmentBagTeamAndReputation() {
      GameDriver.newGame();
      Character hero = GameManager.teamManager.getMembers()[0];
      Icon[] slots = hero.getSlots();
      // Stat 14 is the strength figure the sword raises by 5.
      int strength = hero.getStatById(14);

      // equipment: the sword in the weapon slot, its bonus in the strength figure shown; the armour
      // asks for more strength
      openTab(0);
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.FIRE);
      assertEquals(2, slots[1].occupant.getCount());
      assertEquals(strength + 5, hero.getStatById(14));
      assertEquals(0, BattleTest.items(2));
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.FIRE);
      assertEquals("力量不够！", BattleTest.dialogText());
      BattleTest.confirm();
      // The refused armour leaves slot 3 empty.
      assertNull(slots[3].occupant);
      GameDriver.press(GameDriver.SOFT_B);
      // and the sword taken off again
      GameDriver.press(GameDriver.UP);
      GameDriver.press(GameDriver.UP);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.FIRE);
      assertNull(slots[1].occupant);
      // Taking the sword off removes its 5 strength and puts it back in the bag.
      assertEquals(strength, hero.getStatById(14));
      assertEquals(1, BattleTest.items(2));
      closeAll();

      // the bag: 7 shows an item, fire picks it up and puts it down one cell on
      Icon[] bag = GameManager.itemLib.getSlots();
      openTab(1);
      GameDriver.press(GameDriver.KEY_7);
      assertTrue(GameDriver.waitForTop(DialogBox.class, 3000));
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(TabScreen.class, 3000));
      unnamed.Item first = bag[0].occupant;
      unnamed.Item second = bag[1].occupant;
      // FIRE picks up the first item, RIGHT moves one cell, and FIRE drops it there, so the two
      // swap.
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.RIGHT);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(bag[1].occupant == first && bag[0].occupant == second);
      closeAll();

      // the team: the last member cannot rest; no reserves to take in
      openTab(2);
      GameDriver.press(GameDriver.FIRE);
      BattleTest.dialogText();
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      // With a single member, resting is refused, since the team may never be empty.
      assertEquals("队列中必须有一位队员", BattleTest.dialogText());
      BattleTest.confirm();
      GameDriver.press(GameDriver.FIRE);
      BattleTest.dialogText();
      GameDriver.press(GameDriver.FIRE);
      assertEquals("没有后备人员！", BattleTest.dialogText());
      BattleTest.confirm();
      // and the member's skills
      GameDriver.press(GameDriver.FIRE);
      BattleTest.dialogText();
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      // Panel 2 is the team screen. Its popup holding focus shows the skills list was opened.
      GameView team = ((GameView[]) GameDriver.field(TabScreen.class, GameDriver.top(), "panels"))[2];
      assertTrue(((GameView) GameDriver.field(unnamed.TeamScreen.class, team, "popup")).isFocused());
      closeAll();

      // reputation: the storyteller's world changes raise faction 1's; the system menu shows it
      GameDriver.walkToStop(GameDriver.RIGHT);
      GameDriver.talkEntry(3);
      assertTrue(GameDriver.waitForTop(unnamed.PopupWindow.class, 10000));
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));
      assertEquals(600, GameManager.cooldowns[0]);
      // Tab 4 is the system menu. Its first entry opens the reputation list.
      openTab(4);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(ReputationListScreen.class, 3000));
      closeAll();

      // the swordsman joined there too: right turns the equipment to him
      openTab(0);
      // With a second member, RIGHT moves the equipment view's heroIndex from 0 to 1.
      GameDriver.press(GameDriver.RIGHT);
      GameView equipment = ((GameView[]) GameDriver.field(TabScreen.class, GameDriver.top(), "panels"))[0];
      assertEquals(1, ((Integer) GameDriver.field(unnamed.FormationScreen.class, equipment, "heroIndex")).intValue());
   }
}
