/*
 * Walks the hero to two NPCs on map 1 and takes the second entry of each one's ItemPanel2 menu to
 * reach map 2, checking that both routes land at (60, 100). The merchant's route passes through
 * MapSelectScreen and a PopupWindow that SOFT_A closes. Between the two routes the hero returns to
 * map 1 by crossing the left edge of map 2.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ItemPanel2;
import unnamed.MapSelectScreen;
import unnamed.PopupWindow;

/** Travel through NPC entries: the merchant's post station, and the elder's transport. */
public class TravelTest {
   @Test
   public void postStationAndTransport() {
      GameDriver.newGame();
      GameDriver.walkPastX(GameDriver.RIGHT, 180, 1);
      GameDriver.walkToStop(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(ItemPanel2.class, 3000));
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      assertTrue("the station's destinations", GameDriver.waitForTop(MapSelectScreen.class, 3000));
      // FIRE takes the first destination listed.
      GameDriver.press(GameDriver.FIRE);
      assertTrue("the mc script greets the traveller", GameDriver.waitForTop(PopupWindow.class, 10000));
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForMap(2));
      assertEquals(60, GameDriver.heroX());
      assertEquals(100, GameDriver.heroY());
      assertTrue("the hero is shown on arrival", GameManager.mainHero.isReady());

      // Holds down until y reaches 120 before walking left, so the hero leaves map 2 at that
      // height.
      GameDriver.holdUntil(GameDriver.DOWN, new GameDriver.Condition() {
         public boolean holds() {
            return GameDriver.heroY() >= 120;
         }
      }, 5000);
      GameDriver.walkPastX(GameDriver.LEFT, 0, -1);
      assertTrue("back through the portal", GameDriver.waitForMap(1));
      GameDriver.walkToStop(GameDriver.LEFT);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(ItemPanel2.class, 3000));
      // The elder's second entry moves the hero straight to map 2 without a destination screen.
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      assertTrue("the elder's transport", GameDriver.waitForMap(2));
      assertEquals(60, GameDriver.heroX());
      assertEquals(100, GameDriver.heroY());
   }
}
