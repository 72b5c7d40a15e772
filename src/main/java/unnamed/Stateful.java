package unnamed;

/**
 * What an effect flies to: the point it aims at (getProgress, getTarget), a kind, and what
 * happens when it hits (activate) and when it is over (deactivate).
 */
public interface Stateful {
   byte getKind();

   void activate();

   int getProgress();

   int getTarget();

   /**
    * Called once the effect is over.
    */
   void deactivate();
}
