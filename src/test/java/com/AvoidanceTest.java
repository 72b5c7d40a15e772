/*
 * Starts a new game and presses * to open the purchase screen, then answers it with B. Checks that
 * the game screen returns unchanged and that a second * opens the purchase screen again.
 */
package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameState2;
import unnamed.SubmitScreen;

/** Key *: without the purchase, the purchase screen opens; it answers unpaid, nothing changes. */
public class AvoidanceTest {
   @Test
   public void avoidanceNeedsThePurchase() {
      GameDriver.newGame();
      GameDriver.press(GameDriver.STAR);
      assertTrue(GameDriver.waitForTop(SubmitScreen.class, 3000));
      GameDriver.frames(3);
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));
      // Refusing must leave both the openDuck config key and the muted flag unset.
      assertFalse(GameState2.hasConfigKey("openDuck"));
      assertFalse(GameManager.muted);
      GameDriver.press(GameDriver.STAR);
      assertTrue("still not bought", GameDriver.waitForTop(SubmitScreen.class, 3000));
   }
}
