package unnamed;

/**
 * Run once when something the script waits for has happened.
 */
public interface Callback {
   /**
    * Called with no arguments: the awaited event passes nothing along.
    */
   void run();
}
