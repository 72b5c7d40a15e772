/*
 * Shows a scrollable panel for one Quest: its reward items, gold and switch rows, optional
 * objective lines, wrapped notice text and a priority row. The constructor sums the section
 * heights to get the page count. onUpdate either scrolls by pages or, in detail mode, moves a
 * selection through the reward items and feeds it to the owner's itemHandle. onPaint draws the
 * sections shifted up by scrollOffset inside a clip.
 */
package unnamed;

import com.GameCanvas;
import com.GameView;

public final class ItemPanel extends GameView implements Drawable {
    private Quest quest;
    private boolean showExtras;
    private boolean inDetail;
    private int pageCount;
    private int page;
    private int rowHeight = 30;
    private int scrollOffset;
    private int contentHeight;
    private int textLines;
    private int selected;
    private Screen owner;

    /**
     * The height totals follow what onPaint draws, in a different order. Each image section adds
     * its frame height plus a 3-pixel gap, or 5 after priority. Each reward item adds one notch,
     * and each objective line and notice line adds one lineHeight.
     */
    public ItemPanel(Screen owner, Quest quest, boolean detail, int w, int h) {
        this.quest = quest;
        this.owner = owner;
        this.showExtras = detail;
        this.setSize(w, h);
        assets.setFrame(54);
        this.contentHeight = assets.getHeight();
        this.textLines = Utils.lineCount(this.quest.notice, this.width - 8);
        this.contentHeight += this.textLines * Utils.lineHeight;
        if (this.showExtras) {
            for (int i = 0; i < this.quest.steps.length; ++i) {
                this.contentHeight += Utils.lineHeight;
            }
        }
        this.contentHeight += 3;
        assets.setFrame(55);
        this.contentHeight += assets.getHeight() + 3;
        if (this.quest.itemRewards != null) {
            assets.setFrame(41);
            this.contentHeight += assets.getHeight() + 3;
            this.contentHeight += Icon.notchWidth * this.quest.itemRewards.length + 3;
        }
        if (this.quest.rewardGold > 0) {
            assets.setFrame(38);
            this.contentHeight += assets.getHeight() + 3;
        }
        if (this.quest.rewardSwitch > 0) {
            assets.setFrame(39);
            this.contentHeight += assets.getHeight() + 3;
        }
        if (this.quest.priority > 0) {
            assets.setFrame(40);
            this.contentHeight += assets.getHeight() + 5;
        }
        // Height beyond the view is split into rowHeight pages, rounding up. For example, content
        // 200, view 130 and rowHeight 30 give 70 / 30 = 2 remainder 10, so 3 pages.
        if (this.contentHeight > this.height) {
            int rows = (this.contentHeight - this.height) / this.rowHeight;
            this.pageCount = (this.contentHeight - this.height) % this.rowHeight == 0 ? rows : rows + 1;
        }
    }

    @Override
    protected final void onUpdate() {
        if (!this.inDetail) {
            if (this.pageCount > 0) {
                if (GameCanvas.isKeyHeld(512)) {
                    if (this.page < this.pageCount) {
                        this.page += 1;
                        // The offset is page times rowHeight, clamped to the last valid offset. In
                        // the example above, page 3 gives 90, which is clamped to 70.
                        this.scrollOffset = this.page * this.rowHeight;
                        if (this.scrollOffset >= this.contentHeight - this.height) {
                            this.scrollOffset = this.contentHeight - this.height;
                        }
                    }
                } else if (GameCanvas.isKeyHeld(256) && this.page > 0) {
                    this.page -= 1;
                    this.scrollOffset = this.page * this.rowHeight;
                }
            }
            // Detail mode is entered only when the quest has reward items, so the detail branch
            // indexes itemRewards without a null check. Scroll state resets and the first reward
            // becomes the handle's source.
            if (GameCanvas.consumeKey(16384) && this.quest.itemRewards != null) {
                this.inDetail = true;
                this.scrollOffset = 0;
                this.page = 0;
                this.selected = 0;
                this.owner.itemHandle.setSource(this.quest.itemRewards[this.selected]);
                return;
            }
        } else {
            // Leaving detail mode resets scrolling and selection and clears the handle.
            if (GameCanvas.consumeKey(8192)) {
                this.inDetail = false;
                this.scrollOffset = 0;
                this.page = 0;
                this.selected = 0;
                this.owner.itemHandle.reset();
                return;
            }
            if (GameCanvas.consumeKey(512)) {
                // Utils.cycle steps the index through the reward list, and the handle's source
                // follows the new selection.
                this.selected = Utils.cycle(this.selected, this.quest.itemRewards.length, 1);
                this.owner.itemHandle.setSource(this.quest.itemRewards[this.selected]);
                return;
            }
            if (GameCanvas.consumeKey(256)) {
                this.selected = Utils.cycle(this.selected, this.quest.itemRewards.length, 0);
                this.owner.itemHandle.setSource(this.quest.itemRewards[this.selected]);
                return;
            }
            if (GameCanvas.consumeKey(16)) {
                // Opens a dialog for the selected reward over the owner screen.
                DialogBox d = new DialogBox(this.quest.itemRewards[this.selected]);
                d.show(this.owner);
            }
        }
    }

    @Override
    protected final void onPaint(Painter g) {
        PanelDrawer.drawBox(g, this.posX - 2, this.posY, this.width + 4, this.height);
        // The current clip is saved so it can be restored after drawing inside the panel bounds.
        int x2 = g.getX();
        int y2 = g.getY();
        int w2 = g.getWidth();
        int h2 = g.getHeight();
        g.setClip(this.posX, this.posY, this.width, this.height);
        // Sections start above posY by scrollOffset, and anything outside the clip is cut off.
        int y = this.posY - this.scrollOffset;
        g.setColor(0xFF0000);
        ItemPanel.assets.setFrame(55);
        ItemPanel.assets.setPosition(this.posX, y);
        ItemPanel.assets.draw(g);
        y += ItemPanel.assets.getHeight() + 3;
        Item[] itemRewards = this.quest.itemRewards;
        if (itemRewards != null) {
            ItemPanel.assets.setFrame(41);
            ItemPanel.assets.setPosition(this.posX + 2, y);
            ItemPanel.assets.draw(g);
            y += ItemPanel.assets.getHeight() + 3;
            int n = 0;

            // Each reward takes one notch-tall row, drawn as the background notch, then the item
            // image, then its title.
            while (n < itemRewards.length) {
                g.drawImageAt(Icon.notchImage, this.posX, y, 0);
                itemRewards[n].draw(g, this.posX, y, Icon.notchWidth);
                g.drawStringAligned(itemRewards[n].title, this.posX + Icon.notchWidth, y + Icon.notchWidth, 36, 0xFFFFFF);
                // The selected row positions the handle and centres the cursor on the notch.
                if (this.inDetail && n == this.selected) {
                    this.owner.itemHandle.setPosition(this.posX, y);
                    GridSelector.cursor.setPosition(this.posX + Icon.notchWidth / 2, y + Icon.notchWidth / 2);
                    GridSelector.cursor.draw(g);
                }
                y += Icon.notchWidth;
                ++n;
            }
            y += 3;
        }
        if (this.quest.rewardGold > 0) {
            ItemPanel.assets.setFrame(38);
            ItemPanel.assets.setPosition(this.posX + 2, y);
            ItemPanel.assets.draw(g);
            PanelDrawer.drawTiles(g, Item.iconImage, this.quest.rewardGold, this.posX + 5 + ItemPanel.assets.getWidth(), y + ItemPanel.assets.getHeight(), 36);
            y += ItemPanel.assets.getHeight() + 3;
        }
        if (this.quest.rewardSwitch > 0) {
            ItemPanel.assets.setFrame(39);
            ItemPanel.assets.setPosition(this.posX + 2, y);
            ItemPanel.assets.draw(g);
            PanelDrawer.drawTiles(g, Item.iconImage, this.quest.rewardSwitch, this.posX + 5 + ItemPanel.assets.getWidth(), y + ItemPanel.assets.getHeight(), 36);
            y += ItemPanel.assets.getHeight() + 3;
        }
        if (this.showExtras) {
            Objective[] terms = this.quest.steps;
            for (int i = 0; i < terms.length; ++i) {
                terms[i].draw(g, this.posX, y);
                y += Utils.lineHeight;
            }
        }
        y += 3;
        ItemPanel.assets.setFrame(54);
        ItemPanel.assets.setPosition(this.posX, y);
        ItemPanel.assets.draw(g);
        int textY = y + ItemPanel.assets.getHeight();
        g.drawWrappedTextLines(this.quest.notice, this.posX, textY, this.width - 8, 0, 0, Integer.MAX_VALUE, false, 0);
        // Advances by the line count the constructor computed for the same wrap width, width minus
        // 8.
        textY += this.textLines * Utils.lineHeight;
        if (this.quest.priority > 0) {
            ItemPanel.assets.setFrame(40);
            ItemPanel.assets.setPosition(this.posX + 2, textY);
            ItemPanel.assets.draw(g);
            PanelDrawer.drawTiles(g, Item.iconImage, this.quest.priority, this.posX + 5 + ItemPanel.assets.getWidth(), textY + ItemPanel.assets.getHeight(), 36);
            ItemPanel.assets.getHeight();
        }
        g.setClip(x2, y2, w2, h2);
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    public final int getPage() {
        return this.page;
    }
}
