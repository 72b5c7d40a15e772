package unnamed;

/**
 * A width and a height, and the pages of content it holds.
 */
public interface Drawable {
    int getWidth();

    int getHeight();

    int getPageCount();

    int getPage();
}
