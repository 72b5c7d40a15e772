/*
 * Plays the title menu through GameDriver key presses and, after each one, reads MenuScreen state
 * through GameDriver.field: the static mode and the selection of the screen on top. The test walks
 * the six entries with wrap-around, opens About and Help and leaves each with SOFT_B, then enters
 * Settings and toggles sound on and off.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The title: B declines sound; the arrows move over six entries; About and Settings, and back. */
public class TitleMenuTest {
   /**
    * The null instance reads mode as a static field; in this test 1 is the entry list, 3 About and
    * 5 Settings.
    */
   private static int mode() {
      return ((Integer) GameDriver.field(MenuScreen.class, null, "mode")).intValue();
   }

   private static int selection() {
      return ((Integer) GameDriver.field(MenuScreen.class, GameDriver.top(), "selection")).intValue();
   }

   @Test
   public void entriesAboutHelpAndSettings() {
      GameDriver.toTitle();
      assertFalse(GameCanvas.soundOn);
      assertEquals(1, mode());
      // Up from the first entry wraps to the last, 5, and two downs then pass 0 to reach 1.
      GameDriver.press(GameDriver.UP);
      assertEquals(5, selection());
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.DOWN);
      assertEquals(1, selection());
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.DOWN);
      // Three downs from 1 reach entry 4, which FIRE opens as About.
      GameDriver.press(GameDriver.FIRE);
      assertEquals("About shows its lines", 3, mode());
      GameDriver.press(GameDriver.SOFT_B);
      assertEquals(1, mode());

      GameDriver.press(GameDriver.UP);
      GameDriver.press(GameDriver.FIRE);
      assertTrue("Help", GameDriver.waitForTop(unnamed.HelpScreen.class, 3000));
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(MenuScreen.class, 3000));
      // After Help the selection is still 3, so up lands on 2, Settings.
      GameDriver.press(GameDriver.UP);
      assertEquals(2, selection());
      GameDriver.press(GameDriver.FIRE);
      assertEquals("Settings", 5, mode());
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameCanvas.soundOn);
      GameDriver.press(GameDriver.FIRE);
      assertTrue("the tune's first start may hold a frame", GameDriver.waitFor(() -> !GameCanvas.soundOn, 5000));
      GameDriver.press(GameDriver.SOFT_B);
      assertEquals(1, mode());
   }
}
