/*
 * A mutable rectangle with public fields. setBounds sets position and size together, and
 * setPosition sets the position alone.
 */
package unnamed;

public final class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    /**
     * Only the size is taken here; the rectangle starts at 0,0.
     */
    public Rect(int n, int n2, int n3, int n4) {
        this.setBounds(0, 0, n3, n4);
    }

    public final void setBounds(int n, int n2, int n3, int n4) {
        this.setPosition(n, n2);
        this.width = n3;
        this.height = n4;
    }

    public final void setPosition(int n, int n2) {
        this.x = n;
        this.y = n2;
    }
}
