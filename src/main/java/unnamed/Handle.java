/*
 * Tracks an item being moved between Icon slots and what to show about it. attach marks an
 * occupied slot and enters state 1. detach then swaps that slot with another, makes the new
 * occupant the source and returns to state 0. getTarget and draw prefer the primary icon and fall
 * back to the source, and reset clears all of this.
 */
package unnamed;

public class Handle {
    private int state;
    private Icon current;
    private ItemBase source;
    private Icon primary;
    private String title;
    private int x;
    private int y;

    public Handle() {
        this("7\u952e\u67e5\u770b");
    }

    public Handle(String title) {
        this.title = title;
    }

    public Item getTarget() {
        if (this.primary != null) {
            return this.primary.occupant;
        }
        if (this.source != null) {
            return (Item)this.source;
        }
        return null;
    }

    public void setSource(ItemBase source) {
        this.source = source;
    }

    public void setPrimary(Icon icon) {
        this.primary = icon;
    }

    public void attach(Icon slot) {
        // An empty slot cannot be picked up, so the pending slot is cleared and state stays
        // unchanged.
        if (slot.occupant == null) {
            this.current = null;
            return;
        }
        slot.setState((byte)1);
        this.current = slot;
        this.setState(1);
    }

    public void detach(Icon slot) {
        // Does nothing unless a slot was attached. The attached slot's highlight is cleared before
        // the swap.
        if (this.state != 1) {
            return;
        }
        this.current.setState((byte)0);
        this.current.swapWith(slot);
        this.current = null;
        this.setSource(slot.occupant);
        this.setState(0);
    }

    public void reset() {
        if (this.state == 1) {
            this.current.setState((byte)0);
        }
        this.state = 0;
        this.current = null;
        this.primary = null;
        this.source = null;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    protected void draw(Painter g) {
        if (this.primary != null) {
            this.primary.drawInfo(g, this.x, this.y, 1);
        } else if (this.source != null) {
            PanelDrawer.drawTooltip(g, this.source.title, this.x, this.y, this.title);
        }
    }
}
