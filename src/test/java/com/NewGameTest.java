/*
 * Starts from the title, takes a new game through the opening speech, then checks the state the
 * first map is entered with: its id, the starting gold, the map header's name, the hero's position
 * and that his sprite has a display.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.GameState2;
import unnamed.PopupWindow;
import unnamed.Request;

/** New game: the opening script takes the hero to the first map, where the map's name shows. */
public class NewGameTest {
   @Test
   public void openingLeadsToTheFirstMap() {
      GameDriver.toTitle();
      GameDriver.press(GameDriver.FIRE);
      assertTrue("the opening speaks", GameDriver.waitForTop(PopupWindow.class, 20000));
      // SOFT_A closes the opening popup, after which the game screen must reach the top within the
      // wait.
      GameDriver.press(GameDriver.SOFT_A);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 20000));
      assertEquals(1, GameState2.mapId);
      assertEquals(100, GameState2.gold);
      Request map = (Request) GameDriver.field(GameScreen.class, GameDriver.top(), "map");
      assertEquals("村", map.header.name);
      assertEquals(120, GameDriver.heroX());
      assertEquals(200, GameDriver.heroY());
      assertTrue("the hero is drawn on the map", GameManager.mainHero.display != null);
   }
}
