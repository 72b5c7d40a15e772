package unnamed;

import com.GameCanvas;

/**
 * An NPC's talk entry: it runs the NPC's story block. The text argument is not kept.
 */
final class SetFlagAction extends MenuItem {
   private final short blockId;

   SetFlagAction(int iconIndex, String name, short blockId, String text) {
      super(iconIndex, name);
      this.blockId = blockId;
   }

   public final void onActivate(Object arg) {
      // Shows the story block blockId in the current scene.
      GameCanvas.sceneManager.showMessage(this.blockId);
   }
}
