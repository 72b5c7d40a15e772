/*
 * Walks a new game's hero to the storyteller and plays his entries 0 to 5 in order, then walks
 * onto the zone they set up. The helpers wait for a popup, a dialog or the map to reach the top
 * before reading text by field name, so each check waits on the game's own timing. The order of
 * the entries matters: entry 3 adds the swordsman and sets feature flag 2, which the final zone
 * step relies on, and entry 4 unlocks the document that is later read from the literature screen.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ColoredText;
import unnamed.DialogBox;
import unnamed.GameScreen;
import unnamed.GameState2;
import unnamed.LiteratureScreen;
import unnamed.MapScreen;
import unnamed.PopupEntry;
import unnamed.PopupWindow;
import unnamed.ScriptPlayer;
import unnamed.TabScreen;

/** The storyteller's entries, each a story block that uses one kind of script command. */
public class StoryTest {
   /**
    * Returns the message of the entry that the popup's index points at, so a multi-entry speech
    * yields the line being shown rather than always the first.
    */
   private static String speech() {
      assertTrue("speech", GameDriver.waitForTop(PopupWindow.class, 10000));
      PopupEntry[] entries = (PopupEntry[]) GameDriver.field(PopupWindow.class, GameDriver.top(), "entries");
      return entries[((Integer) GameDriver.field(PopupWindow.class, GameDriver.top(), "index")).intValue()].text.getMessage();
   }

   /**
    * Waits up to five seconds for a dialog box and returns its message text.
    */
   private static String dialogText() {
      assertTrue("dialog", GameDriver.waitForTop(DialogBox.class, 5000));
      return ((ColoredText) GameDriver.field(DialogBox.class, GameDriver.top(), "msgCtx")).getMessage();
   }

   /**
    * A closes the current speech, and the map screen must come back before the next entry is
    * started.
    */
   private static void closeSpeech() {
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 5000));
   }

   /**
    * While a script player is on top, its effectScreen field is returned, and null otherwise. This
    * lets the tutorial waits poll on every frame without a failed cast.
    */
   private static Object tutorialScreen() {
      return GameDriver.top() instanceof ScriptPlayer ? GameDriver.field(ScriptPlayer.class, GameDriver.top(), "effectScreen") : null;
   }

   @Test
   public void storytellerScripts() {
      GameDriver.newGame();
      GameDriver.walkToStop(GameDriver.RIGHT);

      // dialogue: speech, message box, paged text, wait for B, pause
      GameDriver.talkEntry(0);
      assertEquals("<c0fffff说书人:>说书人讲故事。", speech());
      GameDriver.press(GameDriver.SOFT_A);
      assertEquals("这是一个消息框。", dialogText());
      // Fire closes the message box and the paged text comes up in a script player. Two more fires
      // turn its pages, and B answers its wait before the closing speech.
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(ScriptPlayer.class, 3000));
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.press(GameDriver.SOFT_B);
      assertEquals("完。", speech());
      closeSpeech();

      // a choice read back and branched on
      GameDriver.talkEntry(1);
      assertTrue(GameDriver.waitForTop(DialogBox.class, 3000));
      // DOWN moves the choice to its second option, which the script reads back and branches on to
      // give its reply.
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      assertEquals("你选了否。", speech());
      closeSpeech();

      // staging: every blocking command ends and the script goes on
      GameDriver.talkEntry(2);
      assertEquals("演出结束。", speech());
      closeSpeech();

      // world changes
      GameDriver.talkEntry(3);
      assertEquals("变化完成。", speech());
      closeSpeech();
      // The world-change block adds a second team member and turns on feature flag 2.
      assertEquals(2, GameManager.teamManager.getMembers().length);
      assertTrue(GameManager.featureFlags[2]);

      // a document unlocked, read from the literature screen (key 3)
      GameDriver.talkEntry(4);
      assertEquals("你得到了村志。", speech());
      closeSpeech();
      // The unlock notice plays in the doc view and the map reports busy until it ends, so key 3
      // is pressed only once busy reads false.
      assertNotNull(GameDriver.field(GameScreen.class, GameDriver.top(), "docView"));
      assertTrue("the notice plays, then the map takes keys", GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            return !((Boolean) GameDriver.field(GameScreen.class, GameDriver.top(), "busy")).booleanValue();
         }
      }, 5000));
      GameDriver.press(GameDriver.KEY_3);
      assertTrue(GameDriver.waitForTop(LiteratureScreen.class, 3000));
      // DOWN moves to an empty page, where 7 opens nothing. UP returns to the unlocked document,
      // where 7 opens it in a dialog and marks it opened.
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.KEY_7);
      assertTrue("7 on an empty page does nothing", GameDriver.waitForTop(LiteratureScreen.class, 3000));
      GameDriver.press(GameDriver.UP);
      GameDriver.press(GameDriver.KEY_7);
      assertTrue(GameDriver.waitForTop(DialogBox.class, 3000));
      assertTrue(GameManager.findDocument(1).opened);
      // Fire is pressed until the dialog leaves, capped at 40 presses so that a dialog that never
      // closes fails the assert instead of looping. More than one press shows that it had several
      // pages.
      int presses = 0;
      while (GameDriver.top() instanceof DialogBox && presses < 40) {
         GameDriver.press(GameDriver.FIRE);
         presses++;
      }
      assertTrue("its pages turn, then it closes", presses > 1 && GameDriver.top() instanceof LiteratureScreen);
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));

      // the menu tutorial drives the tab window (turned to its second tab), the world map and
      // the system menu
      GameDriver.talkEntry(5);
      // Each wait polls the screen the script player drives, in turn: the tab screen once its tab
      // type is 1, then the world map, then the system menu shown as a ShopScreen.
      assertTrue(GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            Object screen = tutorialScreen();
            return screen instanceof TabScreen && ((Integer) GameDriver.field(TabScreen.class, screen, "tabType")).intValue() == 1;
         }
      }, 5000));
      assertTrue(GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            return tutorialScreen() instanceof MapScreen;
         }
      }, 5000));
      assertTrue(GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            return tutorialScreen() instanceof unnamed.ShopScreen;
         }
      }, 5000));
      assertEquals("教学结束。", speech());
      closeSpeech();

      // the zone set by the world changes: the swordsman leaves, feature 2 sends back to the title
      GameDriver.walkPastX(GameDriver.LEFT, 52, -1);
      assertEquals("你踩到了机关。", speech());
      assertEquals(1, GameManager.teamManager.getMembers().length);
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(MenuScreen.class, 10000));
   }
}
