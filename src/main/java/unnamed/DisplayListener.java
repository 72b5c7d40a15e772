package unnamed;

/**
 * Follows one animation played with AnimationPlayer.playAnim.
 */
public interface DisplayListener {
   void onStart();

   /**
    * onCancel comes from stop and onFinish from the sequence's end. At most one of them follows
    * each onStart.
    */
   void onCancel();

   void onFinish();
}
