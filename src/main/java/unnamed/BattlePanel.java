package unnamed;

import com.GameCanvas;
import com.GameView;

public final class BattlePanel extends Screen{
	/**
	 * 任务
	 */
	private Quest target;

    private boolean readOnly;

    private StatusBar scrollBar;

    /**
     * Opens the interactive panel, not the read-only one.
     */
    public BattlePanel(Quest quest) {
        this(quest, false);
    }

    /**
     * @param flag
     *            true为纯阅读模式，不可交互
     */
    public BattlePanel(Quest quest, boolean flag) {
        // The layout is selected and positioned again after building the pane, since the pane
        // constructor may select another layout.
        UiLayout.select(10);
        UiLayout.setPosition(GameState2.centerX, GameState2.centerY);
        ItemPanel scrollPane = new ItemPanel(this, quest, flag, UiLayout.getRectWidth(0) - 3, UiLayout.getRectHeight(0) - 20);
        scrollBar = new StatusBar(scrollPane);
        readOnly = flag;
        UiLayout.select(10);
        UiLayout.setPosition(GameState2.centerX, GameState2.centerY);
        scrollPane.setPosition(UiLayout.getRectX(0) + 2, UiLayout.getRectY(0) + 2);
        setBounds(UiLayout.getRectX(0), UiLayout.getRectY(0), UiLayout.getRectWidth(0), UiLayout.getRectHeight(0));
        target = quest;

        manager2 = new Handle();
    }

    public final void onUpdate() {
        scrollBar.update();
        super.onUpdate();
        // In interactive mode the key acts on the quest status: 0 and 1 start it, 2 does nothing,
        // 3 completes it, any other closes. The panel closes before the quest action runs.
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
        UiLayout.select(10);
        UiLayout.setPosition(GameState2.centerX, GameState2.centerY);
        g.drawOutlinedString(target.name, UiLayout.getAnchorX(0), UiLayout.getAnchorY(0) - 3, 17, 0xffffff, true, 0);
        g.setColor(0x000000);
        g.fillRect(posX, posY, width, height);
        scrollBar.drawIfVisible(g);
        // The hint bar shown must match the key actions in onUpdate: 50 for start, 52 for in
        // progress, 51 for complete.
        if (!readOnly) {
            // 可以修改任务状态
            switch (target.status) {
            case 0:
            case 1:
                UiLayout.select(50);
                UiLayout.setPosition(getX(), getY() + height - UiLayout.getHeight());
                UiLayout.paint(g);//可以选择或者放弃
                break;
            case 2:
                UiLayout.select(52);
                UiLayout.setPosition(getX(), getY() + height - UiLayout.getHeight());
                UiLayout.paint(g);//不可以放弃
                break;
            case 3:
                UiLayout.select(51);
                UiLayout.setPosition(getX(), getY() + height - UiLayout.getHeight());
                UiLayout.paint(g);//完成任务
                break;
            default:
                // nothing
            }
        } else if (target.stageIndexes != null | target.stageFlags != null) {
            UiLayout.select(44);
            UiLayout.setPosition(getX(), getY() + height - UiLayout.getHeight());
            UiLayout.paint(g);
        }
        if (target.itemRewards != null) {
            UiLayout.select(43);
            UiLayout.setPosition(getX() + (width - UiLayout.getWidth()) / 2 + 5, getY() + height - UiLayout.getHeight());
            UiLayout.paint(g);
        }
        UiLayout.select(53);
        UiLayout.setPosition(getX() + width - UiLayout.getWidth() - 1, getY() + height - UiLayout.getHeight());
        UiLayout.paint(g);
        if (isActive()) {

            manager2.draw(g);
        }
    }

    public final void open(GameView parent) {
        super.open(parent);
        // A read-only panel hides its parent while open, and close shows it again through next.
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
