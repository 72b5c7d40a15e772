package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking: the arrows move the hero, the camera follows, a wall and an NPC stop the hero. */
public class WalkTest {
   @Test
   public void arrowsWalkUntilBlocked() {
      GameDriver.newGame();
      int cameraY = GameManager.utilBuffer.getY();
      GameDriver.hold(GameDriver.UP, 4);
      assertTrue(GameDriver.heroY() < 200);
      assertTrue("the camera follows", GameManager.utilBuffer.getY() < cameraY);
      GameDriver.hold(GameDriver.UP, 20);
      assertEquals("the wall piece at row 9 stops the hero", 172, GameDriver.heroY());
      GameDriver.hold(GameDriver.DOWN, 3);
      GameDriver.holdUntil(GameDriver.LEFT, new GameDriver.Condition() {
         public boolean holds() {
            return GameDriver.heroX() <= 68;
         }
      }, 5000);
      GameDriver.hold(GameDriver.UP, 25);
      assertEquals("the elder stops the hero", 124, GameDriver.heroY());
   }
}
