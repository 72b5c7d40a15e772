/*
 * Runs the field map. Each update reads keys to open side screens, moves the hero with collision
 * checks, fires map triggers and may start a random battle. Each paint draws the map and the
 * corner HUD. onShow loads the map, HUD and images and binds the map and the static sprites vector
 * to the manager; onHide releases them, so updates and paints depend on onShow having run.
 * stepCount and turnCounter build up between moves and gate random encounters, and both reset when
 * a map trigger fires.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScreen extends com.GameView {

    private Sprite player;
    private Request map;
    /**
     * Static, so it is shared across instances; onHide empties it, and collidesWithSprite scans it
     * on every move.
     */
    public static final Vector sprites = new Vector(5, 5);
    /**
     * Counts successful steps, since a blocked step is taken back. It must exceed the speed config
     * before an encounter can happen.
     */
    private int stepCount;
    /**
     * Grows on every frame that reaches the movement code, whether or not a key is held. It must
     * exceed the waitTime config for an encounter.
     */
    private int turnCounter;
    private Image mmButtonImage;
    private Image mmWordImage;
    private Image fastIconImage;
    /**
     * Set by setActive when selected ids are pending. It makes onUpdate return early and onPaint
     * draw docView, and in this code only clearBusy resets it.
     */
    private boolean busy;
    private Menu docView;
    /**
     * Holds the last flag given to setActive; when false, onPaint skips the map name and the
     * bottom buttons.
     */
    private boolean active2 = true;
    private GameMenu hud;
    /**
     * A positive value makes onShow reset the manager state and load origins for that mode.
     */
    private byte startMode = 0;
    /**
     * The Model the hero is currently touching; its icon index is 0 while focused and is set back
     * to -1 when focus moves or clears.
     */
    private Sprite focusedSprite;

    public GameScreen() {
    }

    public GameScreen(int n) {
        this();
        this.startMode = (byte) n;
    }

    /**
     * The hero reference is refreshed from the global before anything else. The rest of the frame
     * is skipped while the HUD animates or a document view is open.
     */
    @Override
    public final void onUpdate() {
        this.player = com.GameManager.mainHero;
        if (this.hud.isAnimating()) {
            return;
        }
        if (this.busy) {
            return;
        }
        // Only the first matching branch of this chain acts in a frame.
        if (com.GameCanvas.consumeKey(128)) {
            // With the openDuck config key present, this key toggles muted, which blocks random
            // encounters and shows an icon in onPaint.
            if (GameState2.hasConfigKey("openDuck")) {
                com.GameManager.muted = !com.GameManager.muted;
            } else {
                SubmitScreen submitScreen = new SubmitScreen(3);
                submitScreen.open(this);
            }
        } else if (com.GameCanvas.consumeKey(16)) {
            // A mapType of zero or less means this map has no world map, so a message dialog opens
            // instead.
            if (this.map.mapType > 0) {
                MapScreen mapScreen = new MapScreen();
                mapScreen.open(this);
            } else {
                DialogBox dialogBox = new DialogBox("此地不能查看大地图");
                dialogBox.open(this);
            }
        } else if (com.GameCanvas.consumeKey(2)) {
            if (GameState2.hintId > 0) {
                HintDialog hintDialog = new HintDialog(GameState2.textName(GameState2.hintId));
                hintDialog.open(this);
            } else {
                DialogBox dialogBox = new DialogBox("无剧情提示");
                dialogBox.open(this);
            }
        } else if (com.GameCanvas.consumeKey(8192)) {
            // While the HUD is visible, the branch below feeds it input instead of moving the
            // hero.
            this.hud.setVisible(!this.hud.isVisible());
            this.player.refreshAction();
        } else if (com.GameCanvas.consumeKey(4)) {
            LiteratureScreen literatureScreen = new LiteratureScreen();
            literatureScreen.open(this);
        }
        // Exactly one of three paths runs: HUD input, a map trigger (which resets both counters so
        // encounters wait again), or free movement.
        if (this.hud.isVisible()) {
            this.hud.update();
        } else if (this.map.fireTrigger(this.player)) {
            this.player.refreshAction();
            this.turnCounter = 0;
            this.stepCount = 0;
        } else {
            block21:
            {
                GameScreen gameScreen = this;
                boolean bl = false;
                // set when a random encounter switched to the battle screen
                boolean bl2 = false;
                // When the hero touches a Model, this key opens its item panel over the current
                // state and clears the keys, and movement is skipped for this frame.
                if (this.focusedSprite != null && com.GameCanvas.consumeKey(16384)) {
                    ItemPanel2 itemPanel2 = new ItemPanel2((Model) this.focusedSprite);
                    itemPanel2.open(com.GameCanvas.sceneManager.peekState());
                    com.GameCanvas.clearKeys();
                    bl = true;
                }
                if (!bl) {
                    ++gameScreen.turnCounter;
                    Camera camera = com.GameManager.utilBuffer;
                    Menu menu = com.GameManager.mainHero.getDisplay();
                    // All four direction branches follow one pattern. The hero walks, the step is
                    // counted, and both are undone if the map or a sprite blocks the move;
                    // otherwise the camera follows. An encounter is still tried after a blocked
                    // step, with the count already back at its old value.
                    if (com.GameCanvas.isKeyHeld(1024)) {
                        gameScreen.player.walk((byte) 2);
                        ++gameScreen.stepCount;
                        if (gameScreen.map.collides(gameScreen.player) || gameScreen.collidesWithSprite()) {
                            gameScreen.player.moveBack();
                            --gameScreen.stepCount;
                        } else {
                            camera.centerOn(gameScreen.player);
                        }
                        if (gameScreen.tryRandomEncounter()) {
                            // Once the battle screen is pushed, bl2 stops the rest of this frame.
                            gameScreen.manager.pushStateMode(new BattleScreen(), true);
                            bl2 = true;
                        }
                    } else if (com.GameCanvas.isKeyHeld(2048)) {
                        gameScreen.player.walk((byte) 3);
                        ++gameScreen.stepCount;
                        if (gameScreen.map.collides(gameScreen.player) || gameScreen.collidesWithSprite()) {
                            gameScreen.player.moveBack();
                            --gameScreen.stepCount;
                        } else {
                            camera.centerOn(gameScreen.player);
                        }
                        if (gameScreen.tryRandomEncounter()) {
                            gameScreen.manager.pushStateMode(new BattleScreen(), true);
                            bl2 = true;
                        }
                    } else if (com.GameCanvas.isKeyHeld(256)) {
                        gameScreen.player.walk((byte) 1);
                        ++gameScreen.stepCount;
                        if (gameScreen.map.collides(gameScreen.player) || gameScreen.collidesWithSprite()) {
                            gameScreen.player.moveBack();
                            --gameScreen.stepCount;
                        } else {
                            camera.centerOn(gameScreen.player);
                        }
                        if (gameScreen.tryRandomEncounter()) {
                            gameScreen.manager.pushStateMode(new BattleScreen(), true);
                            bl2 = true;
                        }
                    } else if (com.GameCanvas.isKeyHeld(512)) {
                        gameScreen.player.walk((byte) 0);
                        ++gameScreen.stepCount;
                        if (!gameScreen.map.collides(gameScreen.player) && !gameScreen.collidesWithSprite()) {
                            camera.centerOn(gameScreen.player);
                        } else {
                            gameScreen.player.moveBack();
                            --gameScreen.stepCount;
                        }
                        if (gameScreen.tryRandomEncounter()) {
                            gameScreen.manager.pushStateMode(new BattleScreen(), true);
                            bl2 = true;
                        }
                    } else if (com.GameCanvas.consumeReleased(16777215)) {
                        camera.centerOn(gameScreen.player);
                        gameScreen.player.refreshAction();
                    }
                }
                // After a panel or battle has opened, the keys below are not checked.
                if (bl || bl2) break block21;
                // This is the same key as the item-panel check above. It only reaches here when no
                // sprite is focused, and it then prints the camera position and the hero's width
                // and height to the console.
                if (com.GameCanvas.consumeKey(16384)) {
                    System.out.println(new StringBuffer().append("镜头x:").append(com.GameManager.utilBuffer.getX()).append("镜头y:").append(com.GameManager.utilBuffer.getY()).toString());
                    System.out.println(new StringBuffer().append("人物x:").append(this.player.getWidth()).append("人物y:").append(this.player.getHeight()).toString());
                } else if (com.GameCanvas.consumeKey(4096)) {
                    TabScreen tabScreen = new TabScreen();
                    tabScreen.open(this);
                    this.player.refreshAction();
                }
            }
        }
    }

    /**
     * Returns true at the first ready sprite whose box overlaps the hero's box. The sprite box
     * loses 8 pixels of height, and the hero box is inset 4 pixels on each side and 8 in height,
     * so a 32-wide hero collides only across its middle 24 pixels. A touched Model becomes
     * focusedSprite with icon 0, replacing any earlier one. Each ready sprite checked without an
     * overlap clears the focus first.
     */
    private final boolean collidesWithSprite() {
        int n = sprites.size();
        for (int i = 0; i < n; ++i) {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            if (!sprite.isReady()) continue;
            Menu menu = sprite.getDisplay();
            Menu menu2 = this.player.getDisplay();
            if (Utils.intersects(menu.getRectX(0), menu.getRectY(0), menu.getRectWidth(0), menu.getRectHeight(0) - 8, menu2.getRectX(0) + 4, menu2.getRectY(0), menu2.getRectWidth(0) - 8, menu2.getRectHeight(0) - 8)) {
                if (sprite instanceof Model) {
                    if (this.focusedSprite != null) {
                        this.focusedSprite.setIconIndex((byte) -1);
                        this.focusedSprite = null;
                    }
                    this.focusedSprite = (Model) sprite;
                    sprite.setIconIndex((byte) 0);
                }
                return true;
            }
            if (this.focusedSprite == null) continue;
            this.focusedSprite.setIconIndex((byte) -1);
            this.focusedSprite = null;
        }
        return false;
    }

    /**
     * Tears down what onShow built. It clears Sprite.loaded and the focused icon so the next
     * onShow starts fresh. map and hud become null, so no update or paint may run until onShow
     * runs again.
     */
    @Override
    protected final void onHide() {
        sprites.removeAllElements();
        this.map.release();
        this.hud = null;
        this.fastIconImage = null;
        Sprite.loaded = false;
        if (this.focusedSprite != null) {
            this.focusedSprite.setIconIndex((byte) -1);
            this.focusedSprite = null;
        }
        this.map = null;
        com.GameCanvas.hideText();
    }

    /**
     * Besides passing the flag on, this handles pending selected ids. Id 1 builds the document
     * view once, centered on screen, and removes the id. Any non-empty list sets busy, even when
     * it does not contain id 1.
     */
    @Override
    public final void setActive(boolean bl) {
        super.setActive(bl);
        GameScreen gameScreen = this;
        int[] nArray = GameState2.getSelectedIds();
        if (nArray.length > 0) {
            gameScreen.busy = true;
            for (int i = 0; i < nArray.length; ++i) {
                switch (nArray[i]) {
                    case 1: {
                        if (gameScreen.docView == null) {
                            gameScreen.docView = new DocumentView(gameScreen, Utils.buildPath((byte) 1, "updatedoc", (byte) 1), Utils.buildPath((byte) 1, "updatedoc", (byte) 0));
                            gameScreen.docView.setPosition(GameState2.centerX, GameState2.centerY);
                        }
                        GameState2.removeSelectedId(1);
                        break;
                    }
                }
            }
        }
        this.active2 = bl;
    }

    /**
     * Builds the screen in a fixed order. The HUD needs the fast icon image, and the hero must be
     * added to the loaded map before the manager binds the map and the sprites vector. Load
     * progress is reported at 10, 90 and 100. The camera centers on the hero only when no message
     * box is showing.
     */
    @Override
    protected final void onShow() {
        com.GameCanvas.showText(Utils.buildPath((byte) 0, "map", (byte) 3));
        if (this.startMode > 0) {
            this.manager.resetState();
            this.manager.loadOrigins(this.startMode);
        }
        GameState2.setLoadPercent(10);
        this.fastIconImage = Utils.loadImage(Utils.buildPath((byte) 1, "fastIcon", (byte) 0));
        this.hud = new GameMenu(this, this.fastIconImage);
        this.player = com.GameManager.mainHero;
        this.map = Request.load(GameState2.mapId, com.GameManager.utilBuffer, com.GameManager.mapConfig);
        this.map.addSprite(this.player);
        GameState2.setLoadPercent(90);
        this.manager.bindListener(this.map, sprites);
        this.mmButtonImage = Utils.loadImage(Utils.buildPath((byte) 1, "mmButton", (byte) 0));
        this.mmWordImage = Utils.loadImage(Utils.buildPath((byte) 1, "mmWord", (byte) 0));
        if (!this.manager.messageBox.visible) {
            com.GameManager.utilBuffer.centerOn(this.player);
        }
        GameState2.setLoadPercent(100);
    }

    /**
     * The map is always drawn; the overlay is drawn only while no message box shows. When muted,
     * frame 1 of the fast icon sits in the corner and shifts the exptime icon (frame 4) right by
     * the notch width. mmWord holds three stacked frames of one third of its height each. Frame 0
     * labels the left button while the HUD is hidden, and the right button shows frame 2 while the
     * HUD is visible, otherwise frame 1.
     */
    @Override
    protected final void onPaint(Painter painter) {
        this.map.render(painter);
        if (!this.manager.messageBox.visible) {
            int wordHeight = this.mmWordImage.getHeight() / 3;
            int buttonHeight = this.mmButtonImage.getHeight();
            int iconX = 0;
            if (com.GameManager.muted) {
                painter.drawImageFrame(this.fastIconImage, 0, 0, 21, 20, 0, 1, 0);
                painter.drawImageAt(Icon.notchImage, 0, 0, 0);
                iconX = Icon.notchWidth;
            }
            if (GameState2.getConfigInt("exptime") > 1) {
                painter.drawImageFrame(this.fastIconImage, iconX, 0, 21, 20, 0, 4, 0);
                painter.drawImageAt(Icon.notchImage, iconX, 0, 0);
            }
            if (this.hud.isVisible()) {
                this.hud.drawIfVisible(painter);
            } else if (this.active2) {
                painter.drawOutlinedString(this.map.header.name, GameState2.screenWidth, 0, 24, 0xFFFFF, true, 0);
                painter.drawImageAt(this.mmButtonImage, 0, GameState2.screenHeight, 36);
                painter.drawImageFrame(this.mmWordImage, this.mmButtonImage.getWidth() / 2, GameState2.screenHeight - buttonHeight / 2, this.mmWordImage.getWidth(), wordHeight, 0, 0, 3);
            }
            if (this.active2) {
                painter.drawImage(this.mmButtonImage, GameState2.screenWidth, GameState2.screenHeight, 2, 40);
                painter.drawImageFrame(this.mmWordImage, GameState2.screenWidth - this.mmButtonImage.getWidth() / 2, GameState2.screenHeight - buttonHeight / 2, this.mmWordImage.getWidth(), wordHeight, 0, this.hud.isVisible() ? 2 : 1, 3);
            }
            if (this.busy) {
                this.docView.draw(painter);
            }
        }
    }

    /**
     * Needs muted to be false, enemy params on the map, more steps than the speed config, more
     * frames than waitTime, and a passed chance roll using meetEnemy. Only then does it queue
     * enemies and return true.
     */
    private final boolean tryRandomEncounter() {
        if (!com.GameManager.muted) {
            if (this.map.header.params != null) {
                if (this.stepCount > GameState2.getConfigInt("speed") && this.turnCounter > GameState2.getConfigInt("waitTime") && Utils.chance(GameState2.getConfigInt("meetEnemy"))) {
                    int n = com.GameManager.teamManager.getMembers().length;
                    // enemy count near the team size, between 1 and 3
                    int n2 = Utils.randomRange(n - 1, n + 1);
                    if (n2 > 3) {
                        n2 = 3;
                    }
                    if (n2 <= 0) {
                        n2 = 1;
                    }
                    TeamManager team = com.GameManager.teamManager;
                    Character[] characterArray = team.getMembers();
                    // n3 becomes the team's average level using integer division; for example,
                    // levels 10, 11 and 13 give 34 / 3 = 11.
                    int n3 = 0;
                    for (int i = 0; i < characterArray.length; ++i) {
                        n3 += characterArray[i].getLevel();
                    }
                    n3 /= characterArray.length;
                    BattleScreen.setFightStyle(this.map.header.flags);
                    // Each enemy gets a random id from the map params and a level drawn from the
                    // range average minus 3 to average plus 1. That level is capped at
                    // header.depth and then raised to at least header.level, so level wins if the
                    // two conflict. With average 11, depth 10 and level 9, a draw of 12 becomes 10
                    // and a draw of 8 becomes 9.
                    for (int i = 0; i < n2; ++i) {
                        int n4 = Utils.pickRandom(this.map.header.params);
                        int n5 = Utils.randomRange(n3 - 3, n3 + 1);
                        if (n5 > this.map.header.depth) {
                            n5 = this.map.header.depth;
                        }
                        if (n5 < this.map.header.level) {
                            n5 = this.map.header.level;
                        }
                        BattleScreen.addPendingPair(n4, n5);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static access for other classes. It always clears busy, so onUpdate resumes and onPaint
     * stops drawing docView, and it returns false whatever flag is passed.
     */
    static boolean clearBusy(GameScreen gameScreen, boolean bl) {
        gameScreen.busy = false;
        return false;
    }

    /**
     * Exposes the document view created in setActive; it is null until selected id 1 has been
     * handled.
     */
    static Menu getDocView(GameScreen gameScreen) {
        return gameScreen.docView;
    }
}
