package unnamed;

import com.GameCanvas;

/**
 * An NPC's shop entry: it opens shop shopId over the current scene.
 */
final class OpenMenuAction extends MenuItem {
   private final short shopId;

   OpenMenuAction(String name, short shopId) {
      super(name);
      this.shopId = shopId;
   }

   public final void onActivate(Object arg) {
      // A new shop screen is built each time and opened over the current scene.
      new ShopScreen(this.shopId).open(GameCanvas.sceneManager.getCurrentState());
   }
}
