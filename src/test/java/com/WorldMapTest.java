/*
 * Opens the world map with key 7 on map 1 and checks that the cursor starts on the hero's place,
 * index 0, and moves only toward a linked place. It then walks to map 2, where the same key brings
 * up a DialogBox instead of the map.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ColoredText;
import unnamed.DialogBox;
import unnamed.GameScreen;
import unnamed.MapScreen;

/** Key 7: the world map's places, the hero's, and moving between linked places; not everywhere. */
public class WorldMapTest {
   /**
    * selectedIndex of the MapScreen on top, the place the cursor is on.
    */
   private static int selected() {
      return ((Integer) GameDriver.field(MapScreen.class, GameDriver.top(), "selectedIndex")).intValue();
   }

   @Test
   public void worldMapShowsPlacesAndMoves() {
      GameDriver.newGame();
      GameDriver.press(GameDriver.KEY_7);
      assertTrue(GameDriver.waitForTop(MapScreen.class, 3000));
      assertEquals("the village's place", 0, selected());
      assertEquals(0, ((Integer) GameDriver.field(MapScreen.class, GameDriver.top(), "homeIndex")).intValue());
      GameDriver.press(GameDriver.UP);
      assertEquals("no place lies up", 0, selected());
      GameDriver.press(GameDriver.RIGHT);
      assertEquals("the wilds lie right", 1, selected());
      // SOFT_B closes the map and returns to GameScreen.
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));

      GameDriver.hold(GameDriver.RIGHT, 30);
      GameDriver.holdUntil(GameDriver.UP, new GameDriver.Condition() {
         public boolean holds() {
            return GameDriver.heroY() <= 120;
         }
      }, 5000);
      // Crossing x 240 leaves map 1 for map 2.
      GameDriver.walkPastX(GameDriver.RIGHT, 240, 1);
      assertTrue(GameDriver.waitForMap(2));
      GameDriver.press(GameDriver.KEY_7);
      assertTrue(GameDriver.waitForTop(DialogBox.class, 3000));
      // The box's msgCtx text must equal this string exactly.
      assertEquals("此地不能查看大地图", ((ColoredText) GameDriver.field(DialogBox.class, GameDriver.top(), "msgCtx")).getMessage());
   }
}
