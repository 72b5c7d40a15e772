package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hidden, the game pauses and shows the pause screen until A is pressed. */
public class PauseTest {
   private static boolean paused() {
      return ((Boolean) GameDriver.field(GameCanvas.class, null, "paused")).booleanValue();
   }

   @Test
   public void hiddenGamePausesAndAResumes() {
      GameDriver.toTitle();
      GameDriver.canvas.hideNotify();
      GameDriver.canvas.showNotify();
      assertTrue(paused());
      GameDriver.press(GameDriver.DOWN);
      assertTrue("only A resumes", paused());
      GameDriver.press(GameDriver.SOFT_A);
      assertFalse(paused());
   }
}
