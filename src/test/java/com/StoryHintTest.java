/*
 * Presses key 1 on the map before and after the elder's talk. The first press gives a dialog box
 * with the no-hint message. The second gives a hint dialog whose first text line is the hint that
 * the talk set.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ColoredText;
import unnamed.DialogBox;
import unnamed.EffectList;
import unnamed.GameScreen;
import unnamed.HintDialog;
import unnamed.ItemPanel2;
import unnamed.PopupWindow;

/** Key 1: no hint at first; after the elder's talk sets one, its text. */
public class StoryHintTest {
   @Test
   public void hintFollowsTheStory() {
      GameDriver.newGame();
      GameDriver.press(GameDriver.KEY_1);
      assertTrue(GameDriver.waitForTop(DialogBox.class, 3000));
      assertEquals("无剧情提示", ((ColoredText) GameDriver.field(DialogBox.class, GameDriver.top(), "msgCtx")).getMessage());
      // B closes the no-hint dialog so that the hero can walk again.
      GameDriver.press(GameDriver.SOFT_B);

      // Walking left past x 68 and then up to a stop puts the hero before the elder. Fire opens
      // his panel, fire again brings his speech, and A closes it.
      GameDriver.walkPastX(GameDriver.LEFT, 68, -1);
      GameDriver.walkToStop(GameDriver.UP);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(ItemPanel2.class, 3000));
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(PopupWindow.class, 3000));
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));
      GameDriver.press(GameDriver.KEY_1);
      assertTrue(GameDriver.waitForTop(HintDialog.class, 3000));
      EffectList text = (EffectList) GameDriver.field(HintDialog.class, GameDriver.top(), "hintBox");
      // The hint box is a list of ColoredText lines, and the hint is the one at index 0.
      assertEquals("去野外看看", ((ColoredText) text.get(0)).getMessage());
   }
}
