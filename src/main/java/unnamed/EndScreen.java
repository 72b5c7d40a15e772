package unnamed;

import com.GameManager;

/**
 * What follows a won battle, once the loot is taken: the party gets the gold, experience and
 * reputation the battle left in GameManager, and the game goes back to the map.
 */
final class EndScreen {
   EndScreen(com.GameView battle) {
      GameState2.gold += GameManager.pendingCount;
      GameManager.teamManager.setSwitch(GameManager.tickCount, true);
      if (GameManager.holder[0] > 0) {
         int faction = GameManager.holder[0] - 1;
         // holder[0] is a 1-based faction, 0 for none. Reputation is capped at 3000.
         GameManager.cooldowns[faction] = Math.min(3000, GameManager.cooldowns[faction] + GameManager.holder[1]);
      }
      // Pushes the map screen after the rewards are applied.
      battle.manager.pushStateMode(new GameScreen(), true);
   }
}
