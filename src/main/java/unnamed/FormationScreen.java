/*
 * Shows one party member's equipment and stats at a time and lets the player swap gear. setFocused
 * reloads the member list from GameManager.teamManager, and refreshHero copies that member's slot
 * icons and portrait into slots and heroPortrait. Both must be set before onUpdate or onPaint run,
 * because those methods index heroes and slots without null checks. Confirming on a slot fills
 * itemGrid with matching candidates from GameManager.itemLib and shows it inside popup. The grid
 * reports back through onItemChosen or onCancel because this screen is its listener, and while
 * popup is focused it receives all input.
 */
package unnamed;

import com.GameManager;
import com.GameView;
import com.GameCanvas;
import javax.microedition.lcdui.Image;

public final class FormationScreen extends GameView implements SelectionListener {

    private Character[] heroes;

    /**
     * Icons of the current hero's slots. onPaint draws indices 0 to 8, so the array must hold at
     * least nine entries, and slotCursor walks its full length.
     */
    private Icon[] slots;

    private AnimationPlayer heroPortrait;

    private Screen owner;

    /**
     * Index into heroes. Key 8192 resets it to 0 before leaving the screen.
     */
    private int heroIndex = 0;

    private ItemGridView itemGrid;

    private StatusBar popup;

    private final Image arrowImage;
    private int slotCursor = 0;
    /**
     * arrowOffset and arrowForwardFlag animate the page arrows and advance once per onPaint call,
     * not once per update.
     */
    private int arrowOffset;
    private boolean arrowForwardFlag = true;

    private final Image nameImage = GameState2.loadImage("name");

    private static final Image digitsSmallImage = GameState2.loadImage("shuzi3");
    private final Image lvImage = GameState2.loadImage("lv");

    private final Image barImage;
    private final Image digitsImage;


    /**
     * Indexed by hero.rank - 1 and then by row 0..5; each pair is {label font size, stat id
     * passed to getStat}. rank must be 1 or 2, or onPaint goes out of bounds.
     */
    private static final byte[][][] rankTable = {
            {
                    {35, 12}, {28, 8}, {29, 1}, {30, 2}, {32, 14}, {33, 16}
            },
            {
                    {27, 9}, {28, 8}, {29, 1}, {31, 10}, {34, 11}, {33, 16}
            }
    };

    /**
     * The grid starts empty with 3 visible rows and 7 columns. Registering this screen as its
     * listener makes choices come back to onItemChosen and onCancel instead of going to the
     * owner's handle. The popup starts hidden.
     */
    public FormationScreen(Screen framework) {
        owner = framework;
        this.itemGrid = new ItemGridView(framework, 3, 7, new Icon[0]);
        this.itemGrid.setListener(this);
        this.popup = new StatusBar(this.itemGrid);
        this.popup.setFocused(false);
        arrowImage = Utils.loadImage(Utils.buildPath((byte) 1, "s4", (byte) 0));
        barImage = GameState2.loadImage("btiao");
        digitsImage = Utils.loadImage(Utils.buildPath((byte) 1, "shuzi4", (byte) 0));
    }

    /**
     * Resets the cursor to the first slot so an index into the previous hero's slot array is not
     * carried over.
     */
    private final void refreshHero() {
        slotCursor = 0;
        slots = heroes[heroIndex].getSlots();
        heroPortrait = GameManager.modeLib.getFrame(heroes[heroIndex].modelId);
    }

    /**
     * Reloads the roster on both show and hide, so roster changes made elsewhere appear here.
     */
    public final void setFocused(boolean isVisible) {
        super.setFocused(isVisible);
        heroes = GameManager.teamManager.getMembers();
        this.refreshHero();
    }

    protected final void onUpdate() {
        // Returning here keeps keys meant for the popup from also moving the slot cursor or the
        // hero.
        if (this.popup.isFocused()) {
            this.popup.update();
            return;
        }

        if (GameCanvas.consumeKey(8192)) {
            heroIndex = 0;
            owner.setFocused(false);
        }

        // Keys 512 and 256 move slotCursor with Utils.cycle, bounded by slots.length. The else-if
        // chain handles at most one slot key per update.
        if (GameCanvas.consumeKey(512)) {
            slotCursor = Utils.cycle(slotCursor, slots.length, 1);
        } else if (GameCanvas.consumeKey(256)) {
            slotCursor = Utils.cycle(slotCursor, slots.length, 0);
        } else if (GameCanvas.consumeKey(20480)) {
            Icon slot;
            // durability 0 marks a slot that cannot hold equipment.
            if ((slot = this.slots[slotCursor]).durability == 0) {
                GameManager.showPopup(this, "禁止使用装备！");
                return;
            }
            Icon[] candidates;
            // Candidates are chosen by the slot's durability value and by whether the slot is
            // already occupied. An empty result shows a popup and leaves the grid untouched.
            if ((candidates = GameManager.itemLib.collectSlots(slot.durability, (slot.occupant != null))).length == 0) {
                GameManager.showPopup(this, "没有找到对应的物品！");
                return;
            }
            // The order matters: show the popup, reset the cursor to 0, load the candidates, and
            // only then bind to the owner's itemHandle. bindTo skips empty grids, but the check
            // above guarantees at least one candidate here.
            this.popup.setFocused(true);
            this.itemGrid.select(0);
            this.itemGrid.setSlots(candidates, 3, 7);
            this.itemGrid.bindTo(owner.itemHandle);
        } else if (GameCanvas.consumeKey(16)) {
            // Key 16 opens a detail dialog only for an occupied slot.
            if (slots[slotCursor].occupant != null) {
                DialogBox dialog;
                (dialog = new DialogBox(slots[slotCursor].occupant)).show(owner);
            }
        }

        // Hero paging is checked after the slot keys in the same update. With a single hero,
        // refreshHero is skipped and the current slots and cursor are kept.
        if (GameCanvas.consumeKey(1024)) {
            heroIndex = Utils.cycle(heroIndex, heroes.length, 1);
            if (heroes.length > 1) {
                this.refreshHero();
            }
        } else if (GameCanvas.consumeKey(2048)) {
            heroIndex = Utils.cycle(heroIndex, heroes.length, 0);
            if (heroes.length > 1) {
                this.refreshHero();
            }
        }
    }

    /**
     * Layout comes from assets frame 10. Anchor 0 places the name and level, rect 1 is the item
     * area shared with itemGrid, and rect 2 is the hero box.
     */
    protected final void onPaint(Painter g) {
        Character hero = heroes[heroIndex];

        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        // nameIndex is 1-based, so nameIndex 1 selects frame 0 of the 38 by 13 name strip.
        g.drawImageFrame(nameImage, assets.getAnchorX(0), assets.getAnchorY(0), 38, 13, 0, hero.nameIndex - 1, 24);
        g.drawImageAt(lvImage, assets.getAnchorX(0), assets.getAnchorY(0) + 12, 36);
        PanelDrawer.drawTilesAligned(g, ItemBase.badgeImage, hero.getLevel(), 11, assets.getAnchorX(0) + lvImage.getWidth(), assets.getAnchorY(0) + 12, 36);
        PanelDrawer.drawBox(g, assets.getRectX(1), assets.getRectY(1), assets.getRectWidth(1), assets.getRectHeight(1) - 5);

        // The grid's bounds are refreshed on every paint so they follow the box drawn just above.
        this.itemGrid.setBounds(assets.getRectX(1), assets.getRectY(1), assets.getRectWidth(1), assets.getRectHeight(1) - 5);

        if (isFocused() && !itemGrid.isFocused()) {
            slots[slotCursor].drawInfo(g, assets.getRectX(1), assets.getRectY(1) - 5, assets.getRectWidth(1));
        }

        int textX1 = assets.getRectX(1);
        int textY = assets.getRectY(1) - 16;

        int heroHudX = assets.getRectX(2);
        int heroHudY = assets.getRectY(2);
        int heroHudW = assets.getRectWidth(2);
        int heroHudH = assets.getRectHeight(2);

        g.setColor(0);
        g.fillRect(heroHudX, heroHudY, heroHudW, heroHudH);

        if (heroes.length > 1) {
            g.drawImageFrame(this.arrowImage, heroHudX + heroHudW / 2 - 1 - this.arrowOffset, heroHudY + 3, 13, 11, 0, 0, 40);
            g.drawImageFrame(this.arrowImage, heroHudX + heroHudW / 2 + 1 + this.arrowOffset, heroHudY + 3, 13, 11, 0, 1, 36);

            // the page arrows swing between offsets 0 and 3
            if (this.arrowForwardFlag) {
                ++this.arrowOffset;
            } else {
                --this.arrowOffset;
            }

            if (this.arrowOffset == 0) {
                this.arrowForwardFlag = true;
            }

            if (this.arrowOffset == 3) {
                this.arrowForwardFlag = false;
            }
        }

        heroPortrait.setPosition(heroHudX + heroHudW / 2, heroHudY + heroHudH / 2 + 15);
        heroPortrait.draw(g);

        // Slots 0 to 5 sit in three rows, centred on the hero box's left edge for even indices and
        // right edge for odd ones. For example, slot 3 is drawn at heroHudX + heroHudW -
        // notchWidth / 2, one notchWidth + 2 below slot 1.
        for (int i = 0; i < 6; ++i) {
            slots[i].draw(g, heroHudX + (i % 2 == 0 ? 0 : heroHudW) - Icon.notchWidth / 2, heroHudY - Icon.notchWidth / 2 + i / 2 * (Icon.notchWidth + 2));
        }

        // Slots 6 to 8 run along the bottom edge, notchWidth + 7 apart.
        for (int j = 0; j < 3; ++j) {
            slots[j + 6].draw(g, heroHudX - Icon.notchWidth / 2 + j * (Icon.notchWidth + 7), heroHudY + heroHudH - Icon.notchWidth / 2);
        }

        // The cursor uses the same positions as the slots, minus the half-notch shift, so the two
        // formulas must be changed together.
        if (isFocused() && !this.itemGrid.isFocused()) {
            if (slotCursor < 6) {
                final int cursorX = heroHudX + (slotCursor % 2 == 0 ? 0 : heroHudW);
                final int cursorY = heroHudY + slotCursor / 2 * (Icon.notchWidth + 2);
                GridSelector.cursor.setPosition(cursorX, cursorY);
                GridSelector.cursor.draw(g);
            } else {
                int cursorX = heroHudX + (slotCursor - 6) * (Icon.notchWidth + 7);
                GridSelector.cursor.setPosition(cursorX, heroHudY + heroHudH);
                GridSelector.cursor.draw(g);
            }
        }

        int i = 0;


        // Six stat rows are looked up in rankTable by the hero's rank. Each row draws a label
        // frame and, beside it, the value returned by getStatById.
        while (i < 6) {
            int rowY = heroHudY - 10 + i * (assets.getHeight() + 3);
            int rank = hero.rank - 1;

            assets.setFrame(rankTable[rank][i][0]);
            assets.setPosition(heroHudX + heroHudW + 20, rowY);
            assets.draw(g);

            int stat = hero.getStatById((int) rankTable[rank][i][1]);
            // Negative stats are drawn with digitsImage, all others with digitsSmallImage.
            PanelDrawer.drawTiles(g, (stat >= 0 ? digitsSmallImage : digitsImage), stat, heroHudX + heroHudW + 50, rowY + assets.getHeight(), 36);
            ++i;
        }

        assets.setFrame(36);
        assets.setPosition(textX1, textY);
        assets.draw(g);

        // Centres the bar against label frame 36 and lifts it one pixel. A 14-pixel label and a
        // 6-pixel bar give textY + 3.
        final int barY = textY + (assets.getHeight() - barImage.getHeight()) / 2 - 1;
        final int barX = textX1 + assets.getWidth() + 2;

        int progress = hero.getTotalExp();
        int progressMax = hero.getExp();

        // getExp is passed as the bar maximum and getTotalExp as its value.
        PanelDrawer.drawBar(g, barImage, 130, progressMax, progress, barX, barY);

        if (this.popup.isFocused()) {
            this.popup.drawIfVisible(g);
        }
    }

    /**
     * A grid slot of type 3 is swapped straight into the hero's slot, and the grid slot's occupant
     * after the swap is added to itemLib. Any other type first needs occupant.meetsRequirements
     * for the current hero; on failure the method returns with the popup still open. The two
     * branches call swapWith from opposite sides.
     */
    public final void onItemChosen() {
        Icon slot;
        if ((slot = this.itemGrid.getSelectedSlot()).type == 3) {
            slots[slotCursor].swapWith(slot);
            GameManager.itemLib.addItem(slot.occupant);
        } else {
            if (!slot.occupant.meetsRequirements(this, heroes[heroIndex])) {
                return;
            }
            slot.swapWith(slots[slotCursor]);
        }
        this.popup.setFocused(false);
        // The owner's handle is reset only after a successful choice.
        this.owner.itemHandle.reset();
    }

    /**
     * Only hides the popup. ItemGridView.onUpdate resets the handle itself after calling this.
     */
    public final void onCancel() {
        this.popup.setFocused(false);
    }
}
