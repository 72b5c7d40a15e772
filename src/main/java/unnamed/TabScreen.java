/*
 * A tabbed screen of five panels, built lazily by loadPanel and cached in panels under tabType.
 * The closed flag, set through setFocused, decides where input goes. While it is true, each update
 * goes to the active panel. While it is false, keys close the screen, switch tabs, or hand focus
 * to the panel. onPaint draws the window, a gold counter on tab 1, the tab strip and the active
 * panel, and dims the panel when it does not have focus.
 */
package unnamed;

import com.GameCanvas;
import com.GameView;
import javax.microedition.lcdui.Image;

public final class TabScreen extends Screen {
    private final GameView[] panels = new GameView[5];
    private       int        tabType;
    private       boolean    closed;
    private final Image goldImage = GameState2.loadImage("gold");
    private final Image digitImage = GameState2.loadImage("shuzi3");

    private static SelectableText selectFrame;

    public TabScreen() {
        // Static, so it is built by the first instance and shared by all later ones.
        if (selectFrame == null) {
            selectFrame = new SelectableText(Utils.buildPath((byte)1, "uiSelect", (byte)1), Utils.buildPath((byte)1, "uiSelect", (byte)0));
        }
        itemHandle = new Handle();

        loadPanel();
    }

    /**
     * A panel already built is only unfocused, which also sets closed to false. A new one takes
     * the bounds of rect 0 from assets frame 10. On tab 1 those bounds go to an ItemActionScreen
     * wrapped in a StatusBar. tabType must be 0..4, otherwise temp stays null.
     */
    private final void loadPanel() {
        if (panels[tabType] != null) {
            setFocused(false);
            return;
        }
        GameView temp = null;
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        switch (tabType) {
            case 0:
                temp = new FormationScreen(this);
                break;
            case 1:
                ItemActionScreen lc = new ItemActionScreen(this);
                lc.setBounds(assets.getRectX(0), assets.getRectY(0), assets.getRectWidth(0), assets.getRectHeight(0));
                temp = new StatusBar(lc);
                break;
            case 2:
                temp = new TeamScreen(this);
                break;
            case 3:
                temp = new TaskListScreen(this);
                break;
            case 4:
                temp = new MainMenu(this);
                break;
        }
        temp.setBounds(assets.getRectX(0), assets.getRectY(0), assets.getRectWidth(0), assets.getRectHeight(0));
        temp.setFocused(false);
        panels[tabType] = temp;
    }

    public final void setFocused(boolean b) {
        closed = b;
        panels[tabType].setFocused(b);
    }

    public final void onUpdate() {
        if ( closed) {
            panels[tabType].update();
            return;
        }
        // Key 8192 closes the screen. Keys 1024 and 2048 step tabType with Utils.cycle over the
        // five panels, passing 0 and 1 respectively, then build or unfocus that panel. Key mask
        // 20736 hands focus to the panel.
        if (GameCanvas.consumeKey(8192)) {
            close();
        } else if (GameCanvas.consumeKey(1024)) {
            tabType = Utils.cycle(tabType, panels.length, 0);
            loadPanel();
        } else if (GameCanvas.consumeKey(2048)) {
            tabType = Utils.cycle(tabType, panels.length, 1);
            loadPanel();
        } else if (GameCanvas.consumeKey(20736)) {
            setFocused(true);
        }
    }

    protected final void onPaint(Painter painter) {

        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        PanelDrawer.drawWindow(painter);
        if( this.tabType == 1 ) {
            int cx = assets.getAnchorX(0);
            int cy = assets.getAnchorY(0);
            // Draws GameState2.gold as digits centred at the anchor, with the gold icon anchored
            // at the strip's left edge.
            int width = PanelDrawer.drawTiles(painter, this.digitImage, GameState2.gold, cx, cy, 17);
            painter.drawImageAt(this.goldImage, cx - width / 2 - 2, cy - 1, 24);
        }

        // Each tab uses frame i<<1 when selected and 1+(i<<1) otherwise, so tab 2 uses frame 4 or
        // 5. The step is the inner width of frame 1 plus a 2 px gap.
        int tabX =  assets.getWidth() - 88 + 2;
        int tabY =  assets.getHeight() + 2 * 52;
        selectFrame.setIndex(1);
        int step = selectFrame.getInnerWidth() + 2;

        for ( int i=0; i<this.panels.length; i++) {
            if (i == this.tabType) {
                selectFrame.setIndex(i << 1);
                selectFrame.setPosition(tabX + i * step, tabY);
                selectFrame.draw(painter);
            } else {
                selectFrame.setIndex(1 + (i << 1));
                selectFrame.setPosition(tabX + i * step, tabY);
                selectFrame.draw(painter);
            }
        }

        GameView panel = panels[tabType];
        panel.drawIfVisible(painter);

        // Shades the panel with the dim buffer while it does not hold focus.
        if ( !closed) {
            painter.drawTiledRgb(PanelDrawer.dimPixels, GameState2.centerX, GameState2.centerY, panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight());
        }

        if ( isActive()) {
            itemHandle.draw(painter);
        }
    }

    public final void onEvent(byte et, int id) {
        // Event -10 resets the item handle, then closes the screen.
        if (et == -10) {
            itemHandle.reset();
            close();
        }
    }
}
