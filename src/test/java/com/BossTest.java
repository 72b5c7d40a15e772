package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BattleScreen;
import unnamed.GameState2;
import unnamed.Hero;

/**
 * The storyteller's challenge: a boss battle run by the boss script. No fleeing from it; the boss
 * wins, the party buys its revival and fights on, loses again, refuses and is back at the title.
 */
public class BossTest {
   @Test
   public void bossBattleLossAndRevival() {
      GameDriver.newGame();
      // The hero stops in front of the storyteller; entry 6 is the challenge.
      GameDriver.walkToStop(GameDriver.RIGHT);
      GameDriver.talkEntry(6);

      // function 1000 brings on the boss; the first enemy turn shows its notice
      assertTrue(GameDriver.waitFor(new GameDriver.Condition() {
         public boolean holds() {
            return BattleTest.inBattle();
         }
      }, 10000));
      Hero[] enemies = BattleScreen.field.getUnitsByCamp(2);
      assertEquals(1, enemies.length);
      assertEquals(11, enemies[0].unitData.id);
      assertEquals(3, enemies[0].unitData.getLevel());
      assertTrue(BattleTest.waitForCommand());
      BattleTest.command(5);
      // The flee command is refused, so the menu stays on asking.
      assertEquals("no fleeing from a boss", 1, BattleTest.state());
      BattleTest.command(0);
      // a short tap on the target, so that the key is up when the notice opens
      GameDriver.canvas.keyPressed(GameDriver.FIRE);
      GameDriver.frames(1);
      GameDriver.canvas.keyReleased(GameDriver.FIRE);
      assertEquals("头狼扑了上来！", BattleTest.dialogText());
      BattleTest.confirm();

      // the boss wins; with 100 gold the revival (50 a level) is bought and the battle goes on
      int gold = GameState2.gold;
      while (BattleTest.waitForCommand()) {
         // Only defending, so the boss wins.
         BattleTest.command(3);
      }
      assertEquals("战斗失败", BattleTest.dialogText());
      BattleTest.confirm();
      // Waits for the revival question; its text is in the dialog's title.
      BattleTest.dialogText();
      assertEquals("是否买活?需要50金币!", ((unnamed.ColoredText) GameDriver.field(unnamed.DialogBox.class, GameDriver.top(), "title")).getMessage());
      BattleTest.confirm();
      assertTrue("fights on", BattleTest.waitForCommand());
      assertEquals(gold - 50, GameState2.gold);
      assertEquals(BattleTest.hero().getMaxHp(), BattleTest.hero().getHp());

      // lost again and refused: the title
      while (BattleTest.waitForCommand()) {
         BattleTest.command(3);
      }
      assertEquals("战斗失败", BattleTest.dialogText());
      BattleTest.confirm();
      BattleTest.dialogText();
      // DOWN moves to the refusing answer.
      GameDriver.press(GameDriver.DOWN);
      BattleTest.confirm();
      assertTrue(GameDriver.waitForTop(MenuScreen.class, 10000));
   }
}
