/*
 * Stateful step that enables its hero when activated and reports that hero's progress and target;
 * deactivating it does nothing.
 */
package unnamed;

final class ElementAction implements Stateful {
   private final Hero target;

   ElementAction(BattleSkillHandler battle, Hero target) {
      this.target = target;
   }

   public final byte getKind() {
      return 0;
   }

   public final void activate() {
      this.target.setEnabled(true);
   }

   public final int getProgress() {
      return this.target.getProgress();
   }

   public final int getTarget() {
      return this.target.getTarget();
   }

   public final void deactivate() {
   }
}
