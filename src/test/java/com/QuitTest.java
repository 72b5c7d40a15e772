/*
 * From the title, UP wraps the selection to its last entry and fire ends the MIDlet. The test
 * waits until the emulator's current MIDlet is no longer the game, then checks that the canvas's
 * running flag is false.
 */
package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title's sixth entry ends the MIDlet. */
public class QuitTest {
   @Test
   public void sixthEntryEndsTheMidlet() {
      GameDriver.toTitle();
      assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
      GameDriver.press(GameDriver.UP);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            return !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
         }
      }, 5000));
      assertFalse(((Boolean) GameDriver.field(GameCanvas.class, null, "running")).booleanValue());
   }
}
