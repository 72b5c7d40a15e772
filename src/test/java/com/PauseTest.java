/*
 * Pauses and resumes the running MIDlet directly through the emulator's MIDlet access. Key presses
 * then show that the game stays paused and ignores input until A is pressed.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameState2;

/** Paused and resumed by the emulator, the game shows the pause screen until A, then takes keys again. */
public class PauseTest {
   /**
    * Reads the canvas's paused flag by name, passing no instance.
    */
   private static boolean paused() {
      return ((Boolean) GameDriver.field(GameCanvas.class, null, "paused")).booleanValue();
   }

   private static int selection() {
      return ((Integer) GameDriver.field(MenuScreen.class, GameDriver.top(), "selection")).intValue();
   }

   @Test
   public void pausedGameResumesOnA() throws Exception {
      GameDriver.toTitle();
      org.microemu.MIDletAccess access = org.microemu.MIDletBridge.getMIDletAccess(GameState2.midlet);
      access.pauseApp();
      access.startApp();
      assertTrue(paused());
      // The title's selection read before and after DOWN shows whether a key reached it; the test
      // expects six entries, so DOWN from the last wraps to 0, hence the modulo.
      int before = selection();
      GameDriver.press(GameDriver.DOWN);
      assertTrue("only A resumes", paused());
      assertEquals("the title takes no keys while paused", before, selection());
      GameDriver.press(GameDriver.SOFT_A);
      assertFalse(paused());
      GameDriver.press(GameDriver.DOWN);
      assertEquals("keys act again", (before + 1) % 6, selection());
   }
}
