package unnamed;

/**
 * A map or battle figure that can carry a marker above it.
 */
public interface Updatable {
}
