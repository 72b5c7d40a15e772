/*
 * Plays through the tab window's system menu in one new game. Entries are reached by counting
 * presses from the entry last used, so each step's key count depends on the step before it. A save
 * in slot 1 captures the hero's position, gold and difficulty. After the sword is equipped, the
 * hero moves and the difficulty is reset, a load from slot 1 must bring all of that back, and
 * Continue from the title must restore the same position.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ArchiveScreen;
import unnamed.GameScreen;
import unnamed.GameState2;
import unnamed.HelpScreen;
import unnamed.SubmitScreen;
import unnamed.TabScreen;

/**
 * The tab window's system menu: settings, the unpaid gold purchase, help, saving, loading (an
 * empty slot refused), back to the title, and Continue from there.
 */
public class SystemMenuTest {
   /**
    * Opens the tab window with A, turns four tabs right to the system tab and enters it with fire,
    * leaving the cursor on entry 0.
    */
   private static void systemMenu() {
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(TabScreen.class, 3000));
      for (int i = 0; i < 4; i++) {
         GameDriver.press(GameDriver.RIGHT);
      }
      GameDriver.press(GameDriver.FIRE);
   }

   private static void move(int key, int times) {
      for (int i = 0; i < times; i++) {
         GameDriver.press(key);
      }
   }

   /**
    * Presses B until the map is on top, at most six times, so that a stray screen cannot loop
    * forever; the final wait fails if the map is still not back.
    */
   private static void closeAll() {
      for (int i = 0; i < 6 && !(GameDriver.top() instanceof GameScreen); i++) {
         GameDriver.press(GameDriver.SOFT_B);
      }
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));
   }

   @Test
   public void settingsPurchaseHelpSaveLoadAndTitle() {
      GameDriver.newGame();
      // The position and gold are kept to compare after the load and after the Continue.
      int x = GameDriver.heroX(), y = GameDriver.heroY();
      int gold = GameState2.gold;

      // settings (entry 5): sound on, then the second difficulty
      systemMenu();
      // Five downs from entry 0 reach settings at entry 5, where the two fires leave sound on. Two
      // downs and a fire then pick the second difficulty, which reads as saveState 1.
      move(GameDriver.DOWN, 5);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameCanvas.soundOn);
      move(GameDriver.DOWN, 2);
      GameDriver.press(GameDriver.FIRE);
      assertEquals(1, GameManager.saveState);

      // buying gold (entry 1): the stand-in answers unpaid, nothing is given
      move(GameDriver.UP, 4);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(SubmitScreen.class, 3000));
      GameDriver.frames(3);
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(TabScreen.class, 3000));
      assertEquals(gold, GameState2.gold);

      // help (entry 4)
      move(GameDriver.DOWN, 3);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(HelpScreen.class, 3000));
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(TabScreen.class, 3000));

      // save (entry 2) in slot 1
      move(GameDriver.UP, 2);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(ArchiveScreen.class, 3000));
      GameDriver.press(GameDriver.FIRE);
      assertEquals("已存档!", BattleTest.dialogText());
      BattleTest.confirm();
      closeAll();

      // the sword put on after the save
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(TabScreen.class, 3000));
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.FIRE);
      assertEquals(0, BattleTest.items(2));
      closeAll();

      // elsewhere, the easy mode, then load (entry 3): slot 2 is empty, slot 1 brings it all back
      GameDriver.walkToStop(GameDriver.RIGHT);
      assertTrue(GameDriver.heroX() != x);
      GameManager.saveState = 0;
      // A fresh system menu starts at entry 0, so three downs reach load at entry 3.
      systemMenu();
      move(GameDriver.DOWN, 3);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(ArchiveScreen.class, 3000));
      // Slot 2 is empty, so fire there leaves the archive screen on top; UP back to slot 1 loads
      // map 1.
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      assertTrue("无存档 cannot be loaded", GameDriver.top() instanceof ArchiveScreen);
      GameDriver.press(GameDriver.UP);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForMap(1));
      assertEquals(x, GameDriver.heroX());
      assertEquals(y, GameDriver.heroY());
      assertEquals(1, GameManager.saveState);
      assertEquals(gold, GameState2.gold);
      // The load returns the sword to the bag and leaves the hero's weapon slot, slot 1, empty.
      assertEquals("the sword back in the bag only", 1, BattleTest.items(2));
      assertNull(GameManager.teamManager.getMembers()[0].getSlots()[1].occupant);

      // back to the title (entry 6, confirmed), then Continue with slot 1
      GameDriver.walkToStop(GameDriver.RIGHT);
      systemMenu();
      // UP from entry 0 wraps to the last entry, back to the title, which first asks for
      // confirmation in a dialog.
      GameDriver.press(GameDriver.UP);
      GameDriver.press(GameDriver.FIRE);
      BattleTest.dialogText();
      BattleTest.confirm();
      assertTrue(GameDriver.waitForTop(MenuScreen.class, 10000));
      // On the title, DOWN then fire picks Continue, and fire on the archive screen's first slot
      // loads the save.
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(ArchiveScreen.class, 3000));
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForMap(1));
      assertEquals(x, GameDriver.heroX());
      assertEquals(y, GameDriver.heroY());
   }
}
