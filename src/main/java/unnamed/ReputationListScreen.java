/*
 * Lists each location's reputation by reading GameManager.locationNames and GameManager.cooldowns
 * side by side by index. Each row draws the name, a tier label and a bar scaled against 3000. The
 * constructor sizes the window from frame 10 of assets and works out how many rows fit and how far
 * the list can scroll. onUpdate moves the offset one row per key press, and onPaint draws the
 * visible rows from it, then a scrollbar.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import com.GameCanvas;
import com.GameManager;

public final class ReputationListScreen extends Screen {
    private final Image barImage;
    private int maxScroll;
    private int scrollOffset;
    private int visibleRows;
    private int contentHeight;

    public ReputationListScreen() {
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        this.setBounds(assets.getRectX(0),
                assets.getRectY(0),
                assets.getRectWidth(0),
                assets.getRectHeight(0));

        this.barImage = GameState2.loadImage("btiao");

        // Calculate how many location rows fit in the visible area.
        int rowHeight = Utils.lineHeight + this.barImage.getHeight() + 8;
        // With a line height of 12 and a bar 10 high a row takes 30, so a window 100 high shows 3
        // of 5 locations.
        this.contentHeight = GameManager.cooldowns.length * rowHeight;
        this.visibleRows = this.height / rowHeight;

        if (this.visibleRows > GameManager.cooldowns.length) {
            this.visibleRows = GameManager.cooldowns.length;
        }

        // Set up scrolling when content exceeds visible area.
        if (this.contentHeight > this.height) {
            // Partial rows round up: 150 of content in 100 leaves 50, one row and 20 over, so
            // maxScroll is 2 and the last view shows rows 2 to 4. maxScroll stays 0 when
            // everything fits.
            int overflow = (this.contentHeight - this.height) / rowHeight;

            if ((this.contentHeight - this.height) % rowHeight == 0) {
                this.maxScroll = overflow;
            } else {
                this.maxScroll = overflow + 1;
            }
        }
    }

    protected final void onUpdate() {
        super.onUpdate();

        if (this.maxScroll > 0) {
            if (GameCanvas.consumeKey(512)) {
                if (this.scrollOffset < this.maxScroll) {
                    this.scrollOffset++;
                }
            } else if (GameCanvas.consumeKey(256) && this.scrollOffset > 0) {
                this.scrollOffset--;
            }
        }
    }

    protected final void onPaint(Painter painter) {
        // Frame and position are set again before drawing, so the window and the title anchor come
        // from frame 10.
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);

        PanelDrawer.drawWindow(painter);

        // Draw "声望" (Reputation) title.
        painter.drawOutlinedString("声望",
                assets.getAnchorX(0),
                assets.getAnchorY(0) - 3,
                17,
                16776960,
                true,
                0);

        int textX = this.posX + 5;
        int textY = this.posY + 3;

        for (int row = 0; row < this.visibleRows; row++) {
            // scrollOffset plus row stays within the lists, because visibleRows plus maxScroll
            // equals the location count whenever the list scrolls.
            int cooldownValue = GameManager.cooldowns[this.scrollOffset + row];

            // Location name.
            painter.drawStringAligned(
                    GameManager.locationNames[this.scrollOffset + row],
                    textX,
                    textY,
                    0,
                    16776960);

            // Reputation level label based on cooldown tier.
            String reputationLabel;
            // Exactly 3000 gets 崇拜, 2000 to 2999 尊敬, 1000 to 1999 友善, and anything below 1000 中立.
            if (cooldownValue == 3000) {
                reputationLabel = "崇拜";
            } else if (cooldownValue >= 2000) {
                reputationLabel = "尊敬";
            } else {
                reputationLabel = cooldownValue < 1000 ? "中立" : "友善";
            }
            painter.drawStringAligned(
                    reputationLabel,
                    textX + this.width - 15,
                    textY,
                    24,
                    16711680);

            // Reputation progress bar.
            int barYPos = textY + Utils.lineHeight;
            PanelDrawer.drawBar(painter, this.barImage, this.width - 20, 3000, cooldownValue, textX, barYPos);

            textY = barYPos + (this.barImage.getHeight() + 8);
        }

        // Draw scrollbar on the right edge.
        int scrollBarHeight = this.height;
        int thumbY = 0;

        // When the list scrolls, the thumb is half the track and moves an equal step per row: a
        // height of 100 gives a thumb of 50, and with maxScroll 2 each row moves it 25.
        if (this.maxScroll > 0) {
            scrollBarHeight /= 2;
            int scrollRange = this.height - scrollBarHeight;
            int scrollStep = FixedMath.divide(
                    FixedMath.fromInt(scrollRange),
                    FixedMath.fromInt(this.maxScroll));
            thumbY = FixedMath.toInt(
                    FixedMath.multiply(
                            FixedMath.fromInt(this.scrollOffset),
                            scrollStep));
        }

        // Draw scrollbar background.
        painter.setColor(4934476);
        painter.fillRect(this.posX + this.width - 6, this.posY, 6, this.height);

        // Draw scrollbar thumb with bevel effect.
        painter.setColor(14176850);
        painter.fillRect(this.posX + this.width - 5, this.posY + thumbY, 4, scrollBarHeight);
        painter.setColor(16240334);
        painter.fillRect(this.posX + this.width - 6, this.posY + thumbY, 1, scrollBarHeight);
        painter.setColor(5833218);
        painter.fillRect(this.posX + this.width - 1, this.posY + thumbY, 1, scrollBarHeight);
    }
}
