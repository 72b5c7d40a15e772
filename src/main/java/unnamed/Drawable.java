package unnamed;

/**
 * Exposes only a width and a height.
 */
public interface Drawable {
    int getWidth();

    int getHeight();
}
