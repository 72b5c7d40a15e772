/*
 * Walks a new game's hero along a fixed route onto a portal and checks that the second map loads
 * with the hero placed at the portal's destination.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameState2;

/** A portal: stepping on it loads the second map with the hero at the portal's destination. */
public class PortalTest {
   @Test
   public void portalLoadsTheSecondMap() {
      GameDriver.newGame();
      // Holding right, then up until y is at most 120, lines the hero up with the portal's row;
      // holding right from there until the map id turns 2 steps onto it.
      GameDriver.hold(GameDriver.RIGHT, 30);
      GameDriver.holdUntil(GameDriver.UP, new GameDriver.Condition() {
         public boolean holds() {
            return GameDriver.heroY() <= 120;
         }
      }, 5000);
      assertTrue(GameDriver.holdUntil(GameDriver.RIGHT, new GameDriver.Condition() {
         public boolean holds() {
            return GameState2.mapId == 2;
         }
      }, 5000));
      assertTrue(GameDriver.waitForTop(GameScreen.class, 20000));
      assertEquals(24, GameDriver.heroX());
      assertEquals(120, GameDriver.heroY());
   }
}
