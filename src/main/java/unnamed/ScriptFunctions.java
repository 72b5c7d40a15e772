package unnamed;

import java.util.Vector;

/**
 * The interpreter's own functions, registered before every other handler. The game's scripts
 * call none: every code they use is served by the screens' handlers or by script functions.
 */
final class ScriptFunctions implements Handler {
   /**
    * Never claims a code, so handle is not reached through matches.
    */
   public final boolean matches(int code) {
      return false;
   }

   public final Object handle(Vector args, int code) {
      return null;
   }
}
