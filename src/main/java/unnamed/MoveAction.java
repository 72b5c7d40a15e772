package unnamed;

/**
 * The point a script's effect flies to; when the effect is over the callback, if any, runs.
 */
final class MoveAction implements Stateful {
   private final int x;
   private final int y;
   private final Callback callback;

   MoveAction(ScriptPlayer player, int x, int y, Callback callback) {
      this.x = x;
      this.y = y;
      this.callback = callback;
   }

   public final byte getKind() {
      return 0;
   }

   public final void activate() {
   }

   public final int getProgress() {
      // As Stateful has it, getProgress and getTarget are the aimed point's x and y.
      return this.x;
   }

   public final int getTarget() {
      return this.y;
   }

   public final void deactivate() {
      // The callback may be null. It runs on every deactivate call.
      if (this.callback != null) {
         this.callback.run();
      }
   }
}
