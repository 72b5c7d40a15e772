/*
 * Starts a new game, walks right until the hero stops and picks talk entry 7 (seven DOWN presses,
 * then FIRE). On the career screen, one RIGHT moves to the second cell. The test then checks the
 * popup's first entry text and, after A closes it, that the team's lead is hero 4 with model 10
 * and stat 7 at least 15.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.JobSelectScreen;
import unnamed.PopupEntry;
import unnamed.PopupWindow;

/**
 * The storyteller's career change (220): right picks the second career, whose zhiye block makes
 * that career's hero the lead.
 */
public class CareerTest {
   @Test
   public void careerChoiceRunsItsBlock() {
      GameDriver.newGame();
      GameDriver.walkToStop(GameDriver.RIGHT);
      GameDriver.talkEntry(7);
      assertTrue(GameDriver.waitForTop(JobSelectScreen.class, 5000));
      GameDriver.press(GameDriver.RIGHT);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(PopupWindow.class, 5000));
      PopupEntry[] entries = (PopupEntry[]) GameDriver.field(PopupWindow.class, GameDriver.top(), "entries");
      assertEquals("你成为了法师。", entries[0].text.getMessage());
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(unnamed.GameScreen.class, 5000));
      unnamed.Character lead = GameManager.teamManager.getMembers()[0];
      // The team's first member must be the same Character object as the main hero's template, so
      // both views of the lead stay in step.
      assertTrue(lead == GameManager.mainHero.getTemplate());
      assertEquals("the lead is the second career's hero", 4, lead.id);
      assertEquals("with the figure its cell showed", 10, lead.modelId);
      assertTrue("and its intelligence", lead.getStatById(7) >= 15);
   }
}
