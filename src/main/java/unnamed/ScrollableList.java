/*
 * Shows a window of MenuItem rows, moves the selection with two keys, and scrolls so the selected
 * row stays on the last visible line once it passes the window. setItems must run before update or
 * paint because it sets the row count from the view height.
 */
package unnamed;

import java.util.Vector;

public final class ScrollableList extends com.GameView {

    private Vector items;
    int selected;
    private int visibleCount;
    private int firstIndex;

    /**
     * visibleCount is the number of rows that fit in the height, capped at the item count. An
     * empty list gets no rows and a selection of -1, while for a non-empty list selected keeps its
     * earlier value.
     */
    public final void setItems(Vector vector) {
        this.items = vector;
        this.firstIndex = 0;
        if (this.items.size() == 0) {
            this.visibleCount = 0;
            this.selected = -1;
        } else {
            this.visibleCount = this.height / Utils.lineHeight;
            if (this.items.size() <= this.visibleCount) {
                this.visibleCount = this.items.size();
            }
        }
    }

    protected final void onUpdate() {
        if (com.GameCanvas.consumeKey(256)) {
            this.selected = Utils.cycle(this.selected, this.items.size(), 0);
        } else if (com.GameCanvas.consumeKey(512)) {
            this.selected = Utils.cycle(this.selected, this.items.size(), 1);
        }
        // For example, with 4 visible rows and selected 6, firstIndex is 3, so rows 3 to 6 are
        // shown.
        this.firstIndex = this.selected + 1 - this.visibleCount;
        if (this.firstIndex <= 0) {
            this.firstIndex = 0;
        }
    }

    protected final void onPaint(Painter painter) {
        int n = this.posX;
        int n2 = this.posY;
        for (int i = 0; i < this.visibleCount; ++i) {
            int n3 = this.firstIndex + i;
            // A selected value of -1 means no row is highlighted.
            if (this.selected != -1 && n3 == this.selected) {
                painter.drawRgbImage(PanelDrawer.shadePixels, this.width, n, n2, this.width, Utils.lineHeight);
            }
            MenuItem menuItem = (MenuItem) this.items.elementAt(n3);
            menuItem.paint(painter, n + 5, n2);
            n2 += Utils.lineHeight;
        }
    }

    public ScrollableList() {
    }

    public ScrollableList(Vector vector, int n, int n2) {
        this.setSize(n, n2);
        this.setItems(vector);
    }
}
