/*
 * Callback that, when run, clears the wait on the given script player through
 * ScriptPlayer.clearWait.
 */
package unnamed;

final class ExitCallback implements Callback {
   private final ScriptPlayer screen;

   ExitCallback(ScriptPlayer target) {
      this.screen = target;
   }

   public final void run() {
      ScriptPlayer.clearWait(this.screen, false, 0);
   }
}
