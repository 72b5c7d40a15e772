package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first visit asks about sound: A turns it on and the title music plays. */
public class SoundQuestionTest {
   @Test
   public void aTurnsSoundOnAndTheMusicPlays() {
      GameDriver.start();
      GameDriver.waitForTop(MenuScreen.class, 20000);
      // A answers the first visit's sound question with yes.
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameCanvas.soundOn);
      // the title music's player (the test machine may have no sound line to play it on)
      assertTrue(GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            return GameDriver.field(GameCanvas.class, null, "textPopup") != null;
         }
      }, 10000));
      assertEquals("/res/scene/menu.mid", GameDriver.field(GameCanvas.class, null, "lastText"));
      // Answering leaves the mode 7 seen at launch for mode 0.
      assertEquals(0, ((Integer) GameDriver.field(MenuScreen.class, null, "mode")).intValue());
   }
}
