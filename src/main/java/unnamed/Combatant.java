package unnamed;

/**
 * A zone on the map that does something when the hero walks into it.
 */
public interface Combatant {
   Rect getRect();

   /**
    * Called when the hero walks into getRect's area.
    */
   void resolve();
}
