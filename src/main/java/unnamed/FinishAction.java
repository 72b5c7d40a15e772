/*
 * Stateful step that makes its sprite visible on activate and reports zero progress and target. On
 * deactivate it runs its callback, which may be null.
 */
package unnamed;

final class FinishAction implements Stateful {
   private final Sprite target;
   private final Callback callback;

   FinishAction(ScriptPlayer timer, Sprite target, Callback e) {
      this.target = target;
      this.callback = e;
   }

   public final byte getKind() {
      return 0;
   }

   public final void activate() {
      this.target.setVisible(true);
   }

   public final int getProgress() {
      return 0;
   }

   public final int getTarget() {
      return 0;
   }

   public final void deactivate() {
      if(this.callback != null) {
         this.callback.run();
      }

   }
}
