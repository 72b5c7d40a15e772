/*
 * Opens the map's quick menu with B and moves its selection, which wraps: UP from entry 0 lands on
 * entry 3. Fire on entry 3 leaves the map on top. UP then fire on entry 2 opens the world map.
 * After B, DOWN twice wraps from 2 to 0, where fire opens the literature screen.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameMenu;
import unnamed.GameScreen;
import unnamed.LiteratureScreen;
import unnamed.MapScreen;

/** B opens the quick menu: four entries chosen with up/down; fire opens the usable ones. */
public class QuickMenuTest {
   @Test
   public void quickMenuChoosesAndOpens() {
      GameDriver.newGame();
      GameScreen map = (GameScreen) GameDriver.top();
      GameMenu menu = (GameMenu) GameDriver.field(GameScreen.class, map, "hud");
      GameDriver.press(GameDriver.SOFT_B);
      // A few frames pass so the menu's visibility has settled before it is read.
      GameDriver.frames(6);
      assertTrue(menu.isVisible());
      assertEquals(0, ((Integer) GameDriver.field(GameMenu.class, menu, "selected")).intValue());
      GameDriver.press(GameDriver.UP);
      assertEquals(3, ((Integer) GameDriver.field(GameMenu.class, menu, "selected")).intValue());
      GameDriver.press(GameDriver.FIRE);
      assertTrue("the hint entry is dimmed without a hint", GameDriver.top() == map);
      GameDriver.press(GameDriver.UP);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(MapScreen.class, 3000));
      GameDriver.press(GameDriver.SOFT_B);
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.DOWN);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(LiteratureScreen.class, 3000));
      // The first B leaves the literature screen and the second closes the menu; the frames after
      // them let it hide before the check.
      GameDriver.press(GameDriver.SOFT_B);
      GameDriver.press(GameDriver.SOFT_B);
      GameDriver.frames(6);
      assertFalse(menu.isVisible());
   }
}
