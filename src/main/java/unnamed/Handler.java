package unnamed;

import java.util.Vector;

/**
 * Script functions served outside the script: matches tells whether a function code is served
 * here, handle runs it with its arguments and returns its value, or null.
 */
public interface Handler {
    boolean matches(int code);

    Object handle(Vector args, int code);
}
