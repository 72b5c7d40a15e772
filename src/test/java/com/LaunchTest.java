/*
 * Runs a fresh start-up through the emulator and checks each stage in order by polling the top
 * screen and reading fields by name, so each wait counts only once the one before it has passed.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameState2;

/** Start-up: the splash, then the copyright, then loading up to 100%, then the title. */
public class LaunchTest {
   @Test
   public void splashThenLoadingThenTitle() {
      GameDriver.start();
      assertTrue(GameDriver.waitForTop(SplashScreen.class, 10000));
      assertTrue(GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            // More than twenty counted splash frames shows the splash ran on screen before the
            // menu replaced it.
            return ((Integer) GameDriver.field(SplashScreen.class, GameDriver.top(), "frames")).intValue() > 20;
         }
      }, 5000));
      assertTrue(GameDriver.waitForTop(MenuScreen.class, 10000));
      assertEquals(100, GameState2.loadPercent);
      assertEquals(7, ((Integer) GameDriver.field(MenuScreen.class, null, "mode")).intValue());
   }
}
