package unnamed;

import java.util.Vector;

/**
 * Callback that tests a position and picks one of items by direction.
 */
public interface Handler {
    boolean test(int position);

    Object pick(Vector items, int direction);
}
