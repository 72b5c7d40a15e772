package unnamed;

/**
 * Told by an AnimationPlayer when its sequence reaches the key step, and when a sequence that
 * does not loop ends: finish for end 1, activate for end 2.
 */
public interface AnimationListener {
   /**
    * Called when the playing sequence reaches its key step.
    */
   void tickTarget();

   void finish();

   void activate();
}
