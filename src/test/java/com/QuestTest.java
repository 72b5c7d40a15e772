package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BattlePanel;
import unnamed.GameScreen;
import unnamed.GameState2;
import unnamed.MapScreen;
import unnamed.PopupEntry;
import unnamed.PopupWindow;
import unnamed.Quest;
import unnamed.ShopScreen;
import unnamed.TabScreen;

/**
 * The elder's quest: offered in his talk, started from his panel with its miss script, followed in
 * the quest log with its map, advanced by the wolves beaten, turned in for its rewards.
 */
public class QuestTest {
   /**
    * Returns the text of the speech's first entry. Fails if no speech window appears within 10 s.
    */
   private static String speech() {
      assertTrue("speech", GameDriver.waitForTop(PopupWindow.class, 10000));
      PopupEntry[] entries = (PopupEntry[]) GameDriver.field(PopupWindow.class, GameDriver.top(), "entries");
      return entries[0].text.getMessage();
   }

   /**
    * Marker index over scene hero 51. The asserts below tie it to the quest: 2 offered, 6 in
    * progress, 1 ready to turn in.
    */
   private static int elderMark() {
      return ((Integer) GameDriver.field(unnamed.Sprite.class, GameCanvas.sceneManager.findHero(51), "markerIndex")).intValue();
   }

   @Test
   public void questFromOfferToReward() {
      GameDriver.newGame();
      GameDriver.walkPastX(GameDriver.LEFT, 68, -1);
      GameDriver.walkToStop(GameDriver.UP);
      GameDriver.talkEntry(0);
      speech();
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 5000));
      // Status runs 1 offered, 2 in progress, 3 done, 4 turned in, as asserted through this test.
      Quest quest = GameManager.missionManager.loadObject(1);
      assertEquals(1, quest.status);
      assertEquals("offered", 2, elderMark());

      // his third entry is now the quest; A starts it and its miss block speaks
      GameDriver.talkEntry(2);
      assertTrue(GameDriver.waitForTop(BattlePanel.class, 3000));
      GameDriver.press(GameDriver.SOFT_A);
      assertEquals("去野外打两只狼吧。", speech());
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 5000));
      assertEquals(2, quest.status);
      assertEquals("in progress", 6, elderMark());

      // the quest log lists it; its panel's A shows the quest map
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(TabScreen.class, 3000));
      // Three RIGHT presses reach the quest log tab. The two FIRE presses open the log and then
      // the quest's panel.
      for (int i = 0; i < 3; i++) {
         GameDriver.press(GameDriver.RIGHT);
      }
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(BattlePanel.class, 3000));
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(MapScreen.class, 3000));
      // At most five B presses back out to the map. The bound turns a stuck screen into a failed
      // wait instead of an endless loop.
      for (int i = 0; i < 5 && !(GameDriver.top() instanceof GameScreen); i++) {
         GameDriver.press(GameDriver.SOFT_B);
      }

      // two wolves beaten on the wilds
      BattleTest.toWildsFromMap();
      // Each pass is one encounter and one win. The loop ends when the second wolf moves the
      // status to 3.
      while (quest.status == 2) {
         BattleTest.encounter();
         BattleTest.winBattle();
      }
      assertEquals(3, quest.status);
      assertEquals("ready to turn in", 1, elderMark());

      // back to the elder (wolves met on the way are fought): A turns it in
      for (int i = 0; i < 20 && GameState2.mapId != 1; i++) {
         if (GameDriver.heroY() != 120) {
            // the portal back is at the height the wilds are entered at
            final boolean down = GameDriver.heroY() < 120;
            GameDriver.holdUntil(down ? GameDriver.DOWN : GameDriver.UP, new GameDriver.Condition() {
               public boolean holds() {
                  // This also stops when a battle starts, so the loop can fight it before moving
                  // on.
                  return (down ? GameDriver.heroY() >= 120 : GameDriver.heroY() <= 120)
                        || GameDriver.top() instanceof unnamed.BattleScreen;
               }
            }, 5000);
         } else {
            GameDriver.walkPastX(GameDriver.LEFT, 0, -1);
         }
         if (GameDriver.top() instanceof unnamed.BattleScreen) {
            BattleTest.winBattle();
         }
      }
      assertTrue(GameDriver.waitForMap(1));
      GameDriver.walkToStop(GameDriver.LEFT);
      // Taken before turning in, so the rewards are checked as differences: 50 gold and one item
      // 1, the potion.
      int gold = GameState2.gold;
      int potions = BattleTest.items(1);
      GameDriver.talkEntry(2);
      assertTrue(GameDriver.waitForTop(BattlePanel.class, 3000));
      GameDriver.press(GameDriver.SOFT_A);
      assertEquals("谢谢你赶走了狼！", speech());
      assertEquals(4, quest.status);
      assertEquals(gold + 50, GameState2.gold);
      assertEquals(potions + 1, BattleTest.items(1));
   }
}
