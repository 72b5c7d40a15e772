/*
 * A menu entry that, on activation, opens a map selection screen for its stored type over the
 * current scene state.
 */
package unnamed;

import com.GameCanvas;

final class SelectAction extends MenuItem {
   private final byte type;

   SelectAction(int id, String label, byte type) {
      super(4, label);
      this.type = type;
   }

   public final void onActivate(Object argument) {
      MapSelectScreen dialog;
      (dialog = new MapSelectScreen(this.type)).show(GameCanvas.sceneManager.getCurrentState());
   }
}
