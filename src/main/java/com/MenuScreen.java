/*
 * Drives the main menu as a small state machine keyed by a static mode, so the mode survives
 * across MenuScreen instances. The first showing asks whether sound should be on (mode 7), then
 * lets the menu settle (mode 0) before taking selection input in mode 1. Mode 1 starts a new game,
 * opens the save or help screens, or switches to the settings (5) or about (3) pages, and B
 * returns from those pages. Hiding the screen sets mode 1, so later showings skip the sound
 * question.
 */
package com;

import javax.microedition.lcdui.Image;

import unnamed.ArchiveScreen;
import unnamed.GameState2;
import unnamed.HelpScreen;
import unnamed.Menu;
import unnamed.PanelDrawer;
import unnamed.Painter;
import unnamed.Utils;

public final class MenuScreen extends GameView {
    private static int mode = 7;
    private final Image langImage;
    private final Image soundImage;
    private Image background; // main menu background
    private Image musicImage; // shown while asking about sound
    private Menu menu;
    private int selection;

    private static final String[] aboutLines = new String[]{"公司名称：", "示例工作室", "客服电话：", "00000000000", "版本号：1.0.0"};

    public MenuScreen() {
        this.langImage = GameState2.loadImage("lan");
        this.soundImage = GameState2.loadImage("soundAsk");
    }

    public final void onUpdate() {
        switch (mode) {
            case 7: // soundAsking
                // Only one of these checks can succeed per frame, because a successful consumeKey
                // clears all input; B and C both choose silence.
                if (GameCanvas.consumeKey(4096)) { // KEY_A
                    GameCanvas.soundOn = true; // sound enabled
                    mode = 0; // show main menu
                    // soundOn was just set, so this call actually starts playback; the call in
                    // onShow ran while sound was still off.
                    GameCanvas.showText(Utils.buildPath((byte) 0, "menu", (byte) 3));
                    break;
                } else if (!GameCanvas.consumeKey(8192) && !GameCanvas.consumeKey(16384)) {
                    break;
                }

                GameCanvas.soundOn = false; // sound disabled
                mode = 0;
                break;
            case 6:
                break;
            case 0: // show main menu
                // Waits until the menu's selected index reaches its last entry, then starts
                // selection on entry 1.
                if (this.menu.getSelected() >= this.menu.getCount() - 1) {
                    this.menu.setSelected(1);
                    mode = 1;
                }
                break;
            case 5:
                // 24320 combines the up, down, left, right, A and fire bits, so any of them toggles
                // sound here; B (8192) is left for the check below, which returns to the menu.
                if (GameCanvas.consumeKey(24320)) {
                    if (!(GameCanvas.soundOn = !GameCanvas.soundOn)) {
                        GameCanvas.hideText();
                    } else {
                        GameCanvas.showText(Utils.buildPath((byte) 0, "menu", (byte) 3));
                    }
                }
                if (GameCanvas.consumeKey(8192)) {
                    mode = 1;
                }
                break;
            case 4:
            default:
                break;
            case 3:
                if (GameCanvas.consumeKey(8192)) {
                    mode = 1;
                }
                break;
            case 2:
                mode = 1;
                break;
            case 1: // show main menu selection
                // 2560 is right plus down and 1280 is left plus up. The selection moves through
                // six entries, and the menu index is one higher because index 0 is used before
                // selection starts.
                if (GameCanvas.consumeKey(2560)) {
                    this.selection = Utils.cycle(this.selection, 6, 1);
                    this.menu.setSelected(this.selection + 1);
                } else if (GameCanvas.consumeKey(1280)) {
                    this.selection = Utils.cycle(this.selection, 6, 0);
                    this.menu.setSelected(this.selection + 1);
                } else if (GameCanvas.consumeKey(16384)) {
                    switch (this.selection) {
                        case 0: // new game
                            manager.initState();
                            break;
                        case 1: // continue game
                            (new ArchiveScreen(true)).open(this);
                            break;
                        case 2: // settings
                            mode = 5;
                            break;
                        case 3: // help/tutorial
                            (new HelpScreen()).open(this);
                            break;
                        case 4: // about
                            mode = 3;
                            break;
                        case 5: // quit
                            // Ends the frame loop, which then destroys the MIDlet.
                            GameCanvas.disableInput();
                    }
                }
        }
    }

    protected final void onShow() {
        this.manager.loadResources();
        GameCanvas.showText(Utils.buildPath((byte) 0, "menu", (byte) 3));
        this.menu = new Menu(Utils.buildPath((byte) 1, "menu", (byte) 1), Utils.buildPath((byte) 1, "menu", (byte) 0));
        this.menu.setPosition(GameState2.centerX, GameState2.screenHeight - 50);
        // mode is 1 only after an earlier onHide, so the sound prompt image is loaded just for the
        // first showing.
        if (mode != 1) { // first entry: sound question is asked
            this.menu.setSelected(0);
            this.musicImage = Utils.loadImage(Utils.buildPath((byte) 6, "music", (byte) 0, false), false);
        } else { // menu was shown before
            this.menu.setSelected(1);
        }

        this.background = Utils.loadImage(Utils.buildPath((byte) 0, "back1", (byte) 0));
        // Reports loading as finished once the menu and background are ready.
        GameState2.setLoadPercent(100);
    }

    /**
     * Drops the large images so they can be collected while other screens run, and makes the next
     * showing start in selection mode.
     */
    protected final void onHide() {
        this.background = null;
        this.menu = null;
        mode = 1;
        GameCanvas.hideText();
    }

    protected final void onPaint(Painter painter) {
        int i;
        switch (mode) {
            case 0: // show main menu
                painter.drawImageAt(this.background, 0, 0, 20);
                this.menu.draw(painter);
                break;
            case 1: // show main menu selection
                painter.drawImageAt(this.background, 0, 0, 20);
                painter.setColor(16777215); // white
                this.menu.draw(painter);
                break;
            case 2:
                break;
            case 3:
                drawBackground(painter);
                this.drawTitle(painter, "游戏关于");
                painter.setColor(16777215); // white

                for (i = 0; i < aboutLines.length; ++i) {
                    painter.drawString(aboutLines[i], 5, Utils.lineHeight * (i + 1) + 10, 0);
                }
                break;
            case 4:
            default:
                break;
            case 5:
                drawBackground(painter);
                this.drawTitle(painter, "游戏设置");
                // Shows the sound state as on or off, centred on screen.
                painter.drawOutlinedString("声音：" + (GameCanvas.soundOn ? "开" : "关"), GameState2.centerX, GameState2.centerY, 17, 16777215, true, 0);
                break;
            case 6:
                break;
            case 7: // soundAsking
                painter.drawImageAt(this.musicImage, GameState2.centerX, GameState2.centerY, 3);
                painter.setColor(16777215); // white
                painter.drawImageAt(this.soundImage, 0, GameState2.screenHeight - this.soundImage.getHeight(), 0);
        }

    }

    private final void drawTitle(Painter painter, String title) {
        // The title is centred horizontally on the view's top edge, and the divider image sits
        // just below one text line.
        painter.drawOutlinedString(title, this.posX + this.width / 2, this.posY, 17, 16776960, true, 0);
        int titleY = Utils.lineHeight + 2;
        painter.drawImageAt(this.langImage, GameState2.centerX, titleY, 24);
        painter.drawImage(this.langImage, GameState2.centerX, titleY, 2, 0);
    }

    /**
     * Draws a panel inset 2 pixels from each edge and places asset frame 53 in its bottom-right
     * corner, 4 pixels from the screen edges.
     */
    private static void drawBackground(Painter painter) {
        PanelDrawer.drawPanel(painter, 2, 2, GameState2.screenWidth - 4, GameState2.screenHeight - 4, false);
        assets.setIndex(53);
        assets.setPosition(GameState2.screenWidth - 4 - assets.getInnerWidth(), GameState2.screenHeight - 4 - assets.getInnerHeight());
        assets.draw(painter);
    }

}
