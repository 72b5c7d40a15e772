/*
 * Display listener for a sprite. When the display is cancelled or finished, it ends the script
 * player's wait and then unregisters itself from the sprite's display; starting does nothing.
 */
package unnamed;

final class ShowCallback implements DisplayListener {
   private final Sprite target;
   private final ScriptPlayer screen;

   ShowCallback(ScriptPlayer timer, Sprite target) {
      this.screen = timer;
      this.target = target;
   }

   public final void onStart() {
   }

   public final void onCancel() {
      ScriptPlayer.clearWait(this.screen, false, 0);
      this.target.display.setCallback((DisplayListener)null);
   }

   public final void onFinish() {
      ScriptPlayer.clearWait(this.screen, false, 0);
      this.target.display.setCallback((DisplayListener)null);
   }
}
