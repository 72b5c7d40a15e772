package unnamed;

import com.GameCanvas;

/**
 * Item grid that forwards a choice to the listener when one is set, otherwise to the owner's item
 * manager held in selectionHighlight.
 */
public class ItemGridView extends GridView {
    protected Panel owner;
    private ItemSlot[] slots;
    private SelectionListener listener;

    public ItemGridView(Panel framework, int columns, int visibleRows, ItemSlot[] items) {
        setSlots(items, columns, visibleRows);
        owner = framework;
    }

    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public final void setSlots(ItemSlot[] slots, int columns, int visibleRows) {
        this.slots = slots;
        itemCount = slots.length;
        setGridSize(columns, visibleRows);

        // Rounds up, e.g. 8 items in 3 columns gives 3 rows.
        int totalRows = itemCount % cols == 0 ? itemCount / cols : (itemCount / cols + 1);
        // With fewer items than columns the grid shrinks to one row as wide as the item count;
        // maxScroll is then left unchanged.
        if (itemCount < cols) {
            cols = itemCount;
            rows = 1;
        } else {
            maxScroll = totalRows - rows;
            if (maxScroll < 0) {
                maxScroll = 0;
            }
        }
        // The visible rows never exceed the rows of content.
        if (totalRows < rows) {
            rows = totalRows;
        }
    }

    protected final void onPaint(Painter g) {
        g.setColor(0);
        g.fillRect(posX, posY, width, height);
        super.onPaint(g);
    }

    @Override
    public final void setVisible2(boolean visible) {
        super.setVisible2(visible);
        if (visible) {
            setScrollBar(owner.getManager());
        }
    }

    @Override
    public final void onUpdate() {
        if (GameCanvas.consumeKey(8192)) {
            if (listener != null) {
                this.listener.onCancel();
            } else {
                owner.setVisible2(false);
            }
            selectionHighlight.reset();
        }
        // An empty grid ignores everything but back; getSelectedSlot would return null.
        if (itemCount <= 0) {
            return;
        }
        if (GameCanvas.consumeKey(16) && getSelectedSlot().item != null) {
            final DialogBox dialog;
            (dialog = new DialogBox(getSelectedSlot().item)).show(owner);
        }
        super.onUpdate();
    }

    /**
     * Does nothing on an empty grid, so selectionHighlight may still hold the previous manager.
     */
    public final void setScrollBar(ItemManager scrollBar) {
        if (itemCount <= 0) {
            return;
        }
        scrollBar.showItem(getSelectedSlot());
        this.selectionHighlight = scrollBar;
    }

    protected void onSelect() {
        if (itemCount <= 0) {
            return;
        }
        if (listener != null) {
            this.listener.onItemChosen();
            return;
        }
        if (this.selectionHighlight.getMode() == 1) {
            this.selectionHighlight.confirmItem(getSelectedSlot());
            return;
        }
        this.selectionHighlight.chooseItem(getSelectedSlot());
    }

    @Override
    protected final void onCursorMoved() {
        if (itemCount <= 0) {
            return;
        }
        this.selectionHighlight.showItem(this.getSelectedSlot());
    }

    @Override
    protected final boolean isBlocked(int direction) {
        switch (direction) {
            case 1024: {
                return owner.tryPageLeft(focusIndex);
            }
            case 2048: {
                return owner.tryPageRight(focusIndex, 0);
            }
            default: {
                return false;
            }
        }
    }

    @Override
    protected final void paintCursor(Painter g, int x, int y) {
        if (itemCount <= 0) {
            return;
        }
        super.paintCursor(g, x, y);
        selectionHighlight.moveTo(x, y);
    }

    public final ItemSlot getSelectedSlot() {
        int index;
        // Returns null for no cursor or an index past the slots.
        if ((index = getCursorIndex()) == -1 || index >= slots.length) {
            return null;
        }
        return this.slots[getCursorIndex()];
    }

    protected final void drawCell(Painter g, int index, int x, int y) {
        ItemSlot slot;
        (slot = this.slots[index]).draw(g, x, y);
    }
}
