package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DialogBox;
import unnamed.GameScreen;
import unnamed.GameState2;
import unnamed.ShopScreen;

/** The merchant: buying (a quantity for potions), selling from the bag, the warehouse, his gold offer. */
public class ShopTest {
   /**
    * Picks the merchant's talk entry at this index, which must bring up the shop screen.
    */
   private static void entry(int index) {
      GameDriver.talkEntry(index);
      assertTrue(GameDriver.waitForTop(ShopScreen.class, 3000));
   }

   /** Moves right until the cursor is in the bag grid (true) or left until it is back (false). */
   private static void toBag(boolean bag) {
      unnamed.StatusBar bagCursor = (unnamed.StatusBar) GameDriver.field(ShopScreen.class, GameDriver.top(), "bagCursor");
      // At most eight moves. If the focus never changes, the assert below fails instead of the
      // loop spinning.
      for (int i = 0; i < 8 && bagCursor.isFocused() != bag; i++) {
         GameDriver.press(bag ? GameDriver.RIGHT : GameDriver.LEFT);
      }
      assertEquals(bag, bagCursor.isFocused());
   }

   private static int dialogCount() {
      return ((Integer) GameDriver.field(DialogBox.class, GameDriver.top(), "count")).intValue();
   }

   /** Every visible cell of the shop's two grids lies inside its box. */
   private static void gridsFit() {
      String[] names = {"shopPanel", "bagList"};
      for (int i = 0; i < names.length; i++) {
         unnamed.GridSelector grid = (unnamed.GridSelector) GameDriver.field(ShopScreen.class, GameDriver.top(), names[i]);
         int cols = ((Integer) GameDriver.field(unnamed.GridSelector.class, grid, "cols")).intValue();
         int rows = ((Integer) GameDriver.field(unnamed.GridSelector.class, grid, "rows")).intValue();
         // A cell is taken as notchWidth wide and high. So cols × notchWidth may not exceed the
         // grid's width, and rows × notchWidth may not exceed its height.
         assertTrue(names[i], cols * unnamed.Icon.notchWidth <= grid.getWidth() && rows * unnamed.Icon.notchWidth <= grid.getHeight());
      }
   }

   @Test
   public void buySellAndStore() {
      GameDriver.newGame();
      GameDriver.walkPastX(GameDriver.RIGHT, 180, 1);
      GameDriver.walkToStop(GameDriver.DOWN);

      // potions (10 gold) come in a quantity, raised while right is held
      entry(0);
      gridsFit();
      int gold = GameState2.gold;
      int potions = BattleTest.items(1);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(DialogBox.class, 3000));
      GameDriver.press(GameDriver.RIGHT);
      // The quantity after one RIGHT is read rather than assumed; it only has to be above 1.
      int count = dialogCount();
      assertTrue(count > 1);
      BattleTest.confirm();
      assertEquals(potions + count, BattleTest.items(1));
      // Potions cost 10 each, so buying 3 takes 30 gold.
      gold -= 10 * count;
      assertEquals(gold, GameState2.gold);
      // a leather armour (40) is one item; then there is not enough gold for another
      GameDriver.press(GameDriver.RIGHT);
      GameDriver.press(GameDriver.RIGHT);
      GameDriver.press(GameDriver.FIRE);
      // Item 3 was in the bag once already, so buying one makes 2.
      assertEquals(2, BattleTest.items(3));
      assertEquals(gold - 40, GameState2.gold);
      // The gold left cannot pay 40 again, so the shop refuses.
      GameDriver.press(GameDriver.FIRE);
      assertEquals("余额不足!", BattleTest.dialogText());
      BattleTest.confirm();
      // past the right edge into the bag: its first item, the potions, sold in a quantity no
      // larger than the stack
      toBag(true);
      GameDriver.press(GameDriver.FIRE);
      assertTrue(GameDriver.waitForTop(DialogBox.class, 3000));
      // Holding RIGHT caps the sale quantity at the whole potion stack, potions + count.
      GameDriver.hold(GameDriver.RIGHT, 20);
      assertEquals(potions + count, dialogCount());
      // Lowers the quantity until it is below the stack, so at least one potion stays in the bag.
      GameDriver.holdUntil(GameDriver.LEFT, new GameDriver.Condition() {
         public boolean holds() {
            return dialogCount() < BattleTest.items(1);
         }
      }, 3000);
      int sold = dialogCount();
      BattleTest.confirm();
      assertEquals(potions + count - sold, BattleTest.items(1));
      // Each potion sold pays back its price of 10.
      assertEquals(gold - 40 + 10 * sold, GameState2.gold);
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));

      // the warehouse: one of the bag's first stack in, then taken back
      entry(2);
      toBag(true);
      // The bag cursor lands on the first stack, the potions.
      int stored = BattleTest.items(1);
      GameDriver.press(GameDriver.FIRE);
      assertEquals(stored - 1, BattleTest.items(1));
      // Storing one potion makes a single entry in heroStore.
      assertEquals(1, GameManager.heroStore.size());
      // back in the store at its right column, two cells from the stored item
      toBag(false);
      GameDriver.press(GameDriver.LEFT);
      GameDriver.press(GameDriver.LEFT);
      GameDriver.press(GameDriver.FIRE);
      assertEquals(stored, BattleTest.items(1));
      assertEquals(0, GameManager.heroStore.size());
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue(GameDriver.waitForTop(GameScreen.class, 3000));

      // his gold offer (script 243): the purchase screen answers unpaid, nothing is given
      gold = GameState2.gold;
      GameDriver.talkEntry(3);
      assertTrue(GameDriver.waitForTop(unnamed.SubmitScreen.class, 5000));
      // A few frames let the purchase screen come up before B answers it.
      GameDriver.frames(3);
      GameDriver.press(GameDriver.SOFT_B);
      assertTrue("the script goes on", GameDriver.waitForTop(unnamed.PopupWindow.class, 5000));
      assertEquals(gold, GameState2.gold);
   }
}
