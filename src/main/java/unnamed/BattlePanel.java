/*
 * Window that shows one quest in a scrollable panel with a title, status buttons, a reward icon
 * and a closing marker. In interactive mode key 4096 acts on the quest according to its status:
 * start, complete, or just close. In read-only mode the same key opens a MapScreen when the quest
 * has stage data, and the parent view is hidden while this window is open. Painting picks button
 * frames from the same status values, so input and drawing stay in step.
 */
package unnamed;

import com.GameCanvas;
import com.GameView;

public final class BattlePanel extends Screen{
	/**
	 * 任务
	 */
	private Quest target;

    /**
     * Fixed in the constructor; it decides whether the key changes the quest or only opens the
     * map.
     */
    private boolean readOnly;

    /**
     * Wraps the item panel; update is called each frame before the screen's own update.
     */
    private StatusBar scrollBar;

    public BattlePanel(Quest quest) {
        this(quest, false);
    }

    /**
     * @param flag
     *            true为纯阅读模式，不可交互
     */
    public BattlePanel(Quest quest, boolean flag) {
        // Frame 10 is selected and centred before rect 0 is measured, so the panel is 3 px
        // narrower and 20 px shorter than that rect.
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        ItemPanel scrollPane = new ItemPanel(this, quest, flag, assets.getRectWidth(0) - 3, assets.getRectHeight(0) - 20);
        scrollBar = new StatusBar(scrollPane);
        readOnly = flag;
        // Frame 10 is selected and positioned again after the panel and bar are built, so the
        // position and bounds below read frame 10's rect 0.
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        // Panel is inset 2 px from the rect's top-left corner.
        scrollPane.setPosition(assets.getRectX(0) + 2, assets.getRectY(0) + 2);
        setBounds(assets.getRectX(0), assets.getRectY(0), assets.getRectWidth(0), assets.getRectHeight(0));
        target = quest;

        itemHandle = new Handle();
    }

    public final void onUpdate() {
        scrollBar.update();
        super.onUpdate();
        // In read-only mode the && stops before the key is consumed. Status 0 or 1 closes and
        // starts the quest, 2 keeps the window open, 3 closes and completes it, and any other
        // status only closes. Closing comes before start or complete.
        if (!readOnly && GameCanvas.consumeKey(4096)) {
            switch (target.status) {
            case 0:
            case 1:
                close();
                target.start();
                break;
            case 2:
                break;
            case 3:
                close();
                target.complete();
                break;
            default:
                close();
            }
        } else if (GameCanvas.consumeKey(4096) && (target.stageIndexes != null | target.stageFlags != null)) {
            MapScreen mapScreen = new MapScreen(target, next);
            mapScreen.open(this);
        }
    }

    protected final void onPaint(Painter g) {
        PanelDrawer.drawWindow(g);
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        // Quest name sits at anchor 0 of frame 10, 3 px higher.
        g.drawOutlinedString(target.name, assets.getAnchorX(0), assets.getAnchorY(0) - 3, 17, 0xffffff, true, 0);
        g.setColor(0x000000);
        // Black fill covers the panel bounds before the scroll content is drawn over it.
        g.fillRect(posX, posY, width, height);
        scrollBar.drawIfVisible(g);
        if (!readOnly) {
            // 可以修改任务状态
            switch (target.status) {
            // Each status button is drawn at the bottom-left corner, with its height taken from
            // the frame just selected.
            case 0:
            case 1:
                assets.setFrame(50);
                assets.setPosition(getX(), getY() + height - assets.getHeight());
                assets.draw(g);//可以选择或者放弃
                break;
            case 2:
                assets.setFrame(52);
                assets.setPosition(getX(), getY() + height - assets.getHeight());
                assets.draw(g);//不可以放弃
                break;
            case 3:
                assets.setFrame(51);
                assets.setPosition(getX(), getY() + height - assets.getHeight());
                assets.draw(g);//完成任务
                break;
            default:
                // nothing
            }
        } else if (target.stageIndexes != null | target.stageFlags != null) {
            assets.setFrame(44);
            assets.setPosition(getX(), getY() + height - assets.getHeight());
            assets.draw(g);
        }
        if (target.itemRewards != null) {
            assets.setFrame(43);
            // Reward icon is centred horizontally, then moved 5 px right.
            assets.setPosition(getX() + (width - assets.getWidth()) / 2 + 5, getY() + height - assets.getHeight());
            assets.draw(g);
        }
        // Frame 53 is always drawn, 1 px in from the bottom-right corner.
        assets.setFrame(53);
        assets.setPosition(getX() + width - assets.getWidth() - 1, getY() + height - assets.getHeight());
        assets.draw(g);
        // Item handle is drawn only while this screen is active.
        if (isActive()) {

            itemHandle.draw(g);
        }
    }

    public final void open(GameView parent) {
        super.open(parent);
        // Hiding the parent in read-only mode pairs with close, which makes next visible again.
        if (readOnly) {
            parent.setVisible(false);
        }
    }

    public final void close() {
        super.close();

        if (readOnly) {
            next.setVisible(true);
        }
    }
}
