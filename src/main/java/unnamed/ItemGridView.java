/*
 * A grid of Icon cells built on GridSelector. Confirm and cancel go to a SelectionListener when
 * one is set; otherwise they go to the owning Screen and its item handle. setSlots sizes the grid
 * from the item count, while cursor movement and painting keep the bound Handle pointed at and
 * placed over the selected cell. Most input and handle calls return early on an empty grid.
 */
package unnamed;

import com.GameCanvas;

/**
 * Item grid that forwards a choice to the listener when one is set, otherwise to the owner's
 * handle held in itemHandle.
 */
public class ItemGridView extends GridSelector {
    protected Screen owner;
    private Icon[] slots;
    private SelectionListener listener;

    public ItemGridView(Screen framework, int visibleRows, int columns, Icon[] items) {
        setSlots(items, visibleRows, columns);
        owner = framework;
    }

    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * totalRows rounds up. For example, 10 items in 7 columns give 2 rows, maxScroll 2 - 3 = -1 is
     * clamped to 0, and rows shrinks to 2. Fewer items than columns collapse to one row as wide as
     * the item count, and 0 items leave rows at 0.
     */
    public final void setSlots(Icon[] slots, int visibleRows, int columns) {
        this.slots = slots;
        itemCount = slots.length;
        setGridSize(visibleRows, columns);

        int totalRows = itemCount % cols == 0 ? itemCount / cols : (itemCount / cols + 1);
        if (itemCount < cols) {
            cols = itemCount;
            rows = 1;
        } else {
            maxScroll = totalRows - rows;
            if (maxScroll < 0) {
                maxScroll = 0;
            }
        }
        if (totalRows < rows) {
            rows = totalRows;
        }
    }

    protected final void onPaint(Painter g) {
        g.setColor(0);
        g.fillRect(posX, posY, width, height);
        super.onPaint(g);
    }

    /**
     * Showing the grid binds it to the owner's current handle.
     */
    @Override
    public final void setFocused(boolean visible) {
        super.setFocused(visible);
        if (visible) {
            bindTo(owner.getHandle());
        }
    }

    @Override
    public final void onUpdate() {
        // Cancel notifies the listener or unfocuses the owner, then resets the handle in both
        // cases.
        if (GameCanvas.consumeKey(8192)) {
            if (listener != null) {
                this.listener.onCancel();
            } else {
                owner.setFocused(false);
            }
            itemHandle.reset();
        }
        if (itemCount <= 0) {
            return;
        }
        // Key 16 shows a detail dialog for an occupied selected cell before the base class handles
        // movement.
        if (GameCanvas.consumeKey(16) && getSelectedSlot().occupant != null) {
            final DialogBox dialog;
            (dialog = new DialogBox(getSelectedSlot().occupant)).show(owner);
        }
        super.onUpdate();
    }

    /**
     * Does nothing on an empty grid, so itemHandle may still hold the previous handle.
     */
    public final void bindTo(Handle handle) {
        if (itemCount <= 0) {
            return;
        }
        handle.setPrimary(getSelectedSlot());
        this.itemHandle = handle;
    }

    /**
     * A listener takes over the choice entirely. Without one, handle state 1 detaches the selected
     * cell and any other state attaches it.
     */
    protected void onSelect() {
        if (itemCount <= 0) {
            return;
        }
        if (listener != null) {
            this.listener.onItemChosen();
            return;
        }
        if (this.itemHandle.getState() == 1) {
            this.itemHandle.detach(getSelectedSlot());
            return;
        }
        this.itemHandle.attach(getSelectedSlot());
    }

    @Override
    protected final void onCursorMoved() {
        if (itemCount <= 0) {
            return;
        }
        this.itemHandle.setPrimary(this.getSelectedSlot());
    }

    /**
     * Movement in directions 1024 and 2048 is passed to the owner with the cursor row, and the
     * owner decides whether it is blocked.
     */
    @Override
    protected final boolean isBlocked(int direction) {
        switch (direction) {
            case 1024: {
                return owner.isKeyPressed(cursorRow);
            }
            case 2048: {
                return owner.onPointer(cursorRow, 0);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Moves the handle to wherever the cursor is drawn, so the two stay together.
     */
    @Override
    protected final void paintCursor(Painter g, int x, int y) {
        if (itemCount <= 0) {
            return;
        }
        super.paintCursor(g, x, y);
        itemHandle.setPosition(x, y);
    }

    /**
     * Returns null when there is no cursor (-1) or the index is past the array.
     */
    public final Icon getSelectedSlot() {
        int index;
        if ((index = getCursorIndex()) == -1 || index >= slots.length) {
            return null;
        }
        return this.slots[getCursorIndex()];
    }

    protected final void drawCell(Painter g, int index, int x, int y) {
        Icon slot;
        (slot = this.slots[index]).draw(g, x, y);
    }
}
