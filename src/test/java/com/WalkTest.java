package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking: the arrows move the hero, the camera follows, a wall and an NPC stop the hero. */
public class WalkTest {
   @Test
   public void arrowsWalkUntilBlocked() {
      GameDriver.newGame();
      // The camera's y before moving, to show that it follows the hero up.
      int cameraY = GameManager.utilBuffer.getY();
      GameDriver.hold(GameDriver.UP, 4);
      assertTrue(GameDriver.heroY() < 200);
      assertTrue("the camera follows", GameManager.utilBuffer.getY() < cameraY);
      GameDriver.hold(GameDriver.UP, 20);
      // Walking up stops at y 184 however long UP is held.
      assertEquals("the wall piece at row 9 stops the hero", 184, GameDriver.heroY());
      GameDriver.hold(GameDriver.DOWN, 3);
      GameDriver.holdUntil(GameDriver.LEFT, new GameDriver.Condition() {
         public boolean holds() {
            return GameDriver.heroX() <= 68;
         }
      }, 5000);
      GameDriver.hold(GameDriver.UP, 25);
      // The elder blocks the hero at y 136 in this column.
      assertEquals("the elder stops the hero", 136, GameDriver.heroY());

      // the storyteller stops him from the side, though he walks 8 px above the storyteller's row
      GameDriver.holdUntil(GameDriver.DOWN, new GameDriver.Condition() {
         public boolean holds() {
            return GameDriver.heroY() >= 192;
         }
      }, 5000);
      assertEquals(192, GameDriver.heroY());
      GameDriver.walkToStop(GameDriver.RIGHT);
      assertEquals("the storyteller stops the hero", 188, GameDriver.heroX());
   }
}
