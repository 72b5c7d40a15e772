/*
 * Runs the game's single frame loop on its own thread and owns the shared input, pause,
 * screen-shake and dialog state. That state lives in static fields, so other classes reach it
 * through static methods. Each loop pass first repaints, which snapshots the key bits gathered by
 * the key callbacks and copies the offscreen image to the screen. It then advances the scene
 * manager, clears the offscreen painter and renders the scene and any open dialog into it, so the
 * screen always shows the image built on the previous pass. Pausing blocks updates and draws a
 * pause screen until A is pressed; disableInput ends the loop and destroys the MIDlet.
 */
package com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameState2;
import unnamed.MusicPlayer;
import unnamed.Painter;
import unnamed.Progress;
import unnamed.SelectableText;
import unnamed.Utils;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean keysEnabled = true;
    private static boolean renderEnabled = true;
    private static boolean updateEnabled = true;
    private static Progress dialog;
    /**
     * Frame period in milliseconds, read from the "tick" config entry in the constructor before
     * the loop thread starts.
     */
    private static int tickMs = 0;
    private static boolean running = true;
    private static long frameStart;
    private static MusicPlayer textPopup;
    private static Image offscreen = null;
    public static GameManager sceneManager;
    public static SelectableText assets = null;
    public static boolean soundOn;
    private static String lastText;
    /**
     * The three raw masks are written by the key callbacks; game code reads only the snapshot
     * masks, which paint refreshes once per frame.
     */
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int heldSnapshot = 0;
    private static int pressedSnapshot = 0;
    private static int releasedSnapshot = 0;
    private static int pointerX;
    private static int pointerY;
    private static boolean shaking;
    /**
     * False while a dialog is open; the loop then skips scene updates and Loader waits for it to
     * turn true again.
     */
    public static boolean inputWait = true;
    private static int shakeOffset;
    private static int phase;
    private static int shakeCount;
    private static int shakeLength;
    private static boolean hidden;
    private static boolean paused;
    private final Painter gfx;
    private long sleepMs;

    /**
     * Order matters: config is loaded before sizes and the tick are read, and sceneManager and
     * tickMs are set before the loop thread starts, because run uses both on its first pass.
     */
    GameCanvas() {
        super.setFullScreenMode(true);
        GameState2.loadConfig();
        byte[] data = GameState2.loadBytes("newUIres", (byte) 1);
        Image image = GameState2.loadImage("newUIres");
        assets = new SelectableText(data, image);
        offscreen = Image.createImage(GameState2.screenWidth, GameState2.screenHeight);
        this.gfx = new Painter(offscreen);
        this.gfx.setFont(Utils.loadFont());
        sceneManager = new GameManager();
        tickMs = GameState2.getConfigInt("tick");
        (new Thread(this)).start();
        sceneManager.startLobby();
    }

    /**
     * Replaces the current player only when the text changes; the same text replays the existing
     * player. lastText is kept even when sound is off, so paint can restart it after a pause.
     */
    public static final void showText(String text) {
        if (!text.equals(lastText)) {
            hideText();
        }
        lastText = text;
        if (soundOn) {
            if (textPopup == null) {
                textPopup = new MusicPlayer(text);
                textPopup.play();
            } else if (textPopup != null) {
                textPopup.play();
            }
        }

    }

    public static final void hideText() {
        if (textPopup != null) {
            textPopup.stop();
            textPopup = null;
        }

    }

    /**
     * Turns a device key code into one bit of the game's key mask, trying the MIDP game action
     * first (1 up, 2 left, 5 right, 6 down, 8 fire). Codes with no matching action fall through to
     * raw codes, and unknown keys give 0.
     */
    private int mapKey(int keyCode) {
        switch (super.getGameAction(keyCode)) {
            case 1:
                return 256;
            case 2:
                return 1024;
            case 5:
                return 2048;
            case 6:
                return 512;
            case 8:
                return 16384;
            default:
                // Codes 48 to 57 are the digit keys '0' to '9'; 42 is '*' and 35 is '#'. Key 5
                // gives the same bit as fire.
                switch (keyCode) {
                    case -22:
                    case -7:
                    case 22:
                        return 8192;
                    case -21:
                    case -6:
                    case 21:
                        return 4096;
                    case 35:
                        return 64;
                    case 42:
                        return 128;
                    case 48:
                        return 1;
                    case 49:
                        return 2;
                    case 51:
                        return 4;
                    case 53:
                        return 16384;
                    case 55:
                        return 16;
                    case 57:
                        return 32;
                    default:
                        return 0;
                }
        }
    }

    /**
     * While keys are disabled, any key event wipes all input state instead of recording it.
     */
    protected final void keyPressed(int keyCode) {
        if (!keysEnabled) {
            clearKeys();
        } else {
            int key = mapKey(keyCode);
            pressedKeys |= key;
            heldKeys |= key;
        }
    }

    /**
     * Clears only the held bit; the released bit stays set until paint moves it into the snapshot.
     */
    protected final void keyReleased(int keyCode) {
        if (!keysEnabled) {
            clearKeys();
        } else {
            int key = mapKey(keyCode);
            releasedKeys |= key;
            heldKeys &= ~key;
        }
    }

    /**
     * Resets both the raw masks and the snapshots, so nothing pressed before the call can be seen
     * in the current frame.
     */
    public static final void clearKeys() {
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        heldSnapshot = 0;
        pressedSnapshot = 0;
        releasedSnapshot = 0;
        pointerX = 0;
        pointerY = 0;
    }

    /**
     * Writes only the snapshot, so the injected keys last until the next paint overwrites it.
     */
    public static final void injectKeys(int keys) {
        pressedSnapshot |= keys;
    }

    /**
     * A hit clears all input, so only one consumeKey or consumeReleased call per frame can
     * succeed. For example, if A is checked and found pressed, a later check for B in the same
     * frame returns false.
     */
    public static final boolean consumeKey(int keys) {
        boolean pressed;
        if (pressed = (pressedSnapshot & keys) != 0) {
            clearKeys();
        }

        return pressed;
    }

    public static final boolean consumeReleased(int keys) {
        boolean released;
        if (released = (releasedSnapshot & keys) != 0) {
            clearKeys();
        }

        return released;
    }

    /**
     * Reads the snapshot without clearing it, so several checks in one frame can all see the same
     * held key.
     */
    public static final boolean isKeyHeld(int keys) {
        return (heldSnapshot & keys) != 0;
    }

    protected final void pointerPressed(int x, int y) {
        if (keysEnabled) {
            pointerX = x;
            pointerY = y;
        }
    }

    public static final void setKeysEnabled(boolean enabled) {
        keysEnabled = enabled;
    }

    protected final void hideNotify() {
        pauseGame();
    }

    /**
     * Resumes updates only if the pause screen is no longer up.
     */
    protected final void showNotify() {
        // The pause screen keeps the game stopped until A resumes it.
        hidden = paused;
    }

    /**
     * shakeLength counts loop passes; the shake stops itself once shakeCount reaches it.
     */
    public static final void startShake(boolean shake, int length) {
        shaking = shake;
        shakeOffset = 0;
        shakeCount = 0;
        shakeLength = length;
    }

    /**
     * Opening a dialog stops scene updates through inputWait; the loop renders the dialog each
     * frame and closes it with setDialog(false, 0) once it reports done.
     */
    public static final void setDialog(boolean show, int type) {
        inputWait = !show;
        phase = shakeCount = 0;
        if (!show) {
            dialog = null;
        } else {
            dialog = new Progress(false, 2);
        }

    }

    protected final void paint(Graphics g) {
        // Taking the snapshot here means each run pass sees input frozen at its repaint; pressed
        // and released bits are cleared, while held bits persist until the matching keyReleased.
        pressedSnapshot = pressedKeys;
        heldSnapshot = heldKeys;
        releasedSnapshot = releasedKeys;
        pressedKeys = 0;
        releasedKeys = 0;
        pointerX = 0;
        pointerY = 0;
        if (paused) {
            g.setColor(0);
            g.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
            g.setColor(16777215);
            g.drawString("游戏暂停中···", GameState2.screenWidth / 2 - Utils.textWidth("游戏暂停中···") / 2, GameState2.screenHeight / 2 - 20, 0);
            g.drawString("继续", 5, GameState2.screenHeight - Utils.lineHeight, 0);
            // 4096 is the A key; resuming clears both flags and replays the last text if sound is
            // on.
            if (consumeKey(4096)) {
                hidden = paused = false;
                if (soundOn) {
                    showText(lastText);
                }
            }

        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
            g.setClip(0, 0, GameState2.screenWidth, GameState2.screenHeight);
            // The vertical shake offset shifts the whole offscreen image by up to 4 pixels.
            g.drawImage(offscreen, 0, shakeOffset, 0);
        }
    }

    public final void run() {
        while (running) {
            if (isShown()) {
                repaint();
                serviceRepaints();
                frameStart = System.currentTimeMillis();
                if (!hidden) {
                    if (shaking) {
                        // The offset alternates 4, -4, 4, and so on, one step per pass;
                        // startShake(false, 0) at the end puts it back to 0.
                        if (shakeOffset <= 0) {
                            shakeOffset = 4;
                        } else {
                            shakeOffset = -4;
                        }

                        ++shakeCount;
                        if (shakeCount >= shakeLength) {
                            startShake(false, 0);
                        }
                    }

                    // Scene logic runs only when updates are enabled and no dialog is open, but
                    // rendering below still happens under a dialog.
                    if (updateEnabled && inputWait) {
                        sceneManager.updateStates();
                    }

                    gfx.clearAll();
                    if (renderEnabled) {
                        sceneManager.render(gfx);
                    }

                    if (!inputWait) {
                        switch (phase) {
                            case 0:
                                if (dialog != null) {
                                    dialog.render(gfx);
                                    if (dialog.isDone()) {
                                        setDialog(false, 0);
                                    }
                                }
                            case 1:
                            default:
                                break;
                        }
                    }
                }

                // Sleeps for the rest of the tick. For example, with a tick of 80 ms and a pass
                // taking 30 ms, it sleeps 50 ms; a pass longer than the tick gets no sleep.
                sleepMs = tickMs - (System.currentTimeMillis() - frameStart);
                if (sleepMs > 0L) {
                    try {
                        Thread.sleep(sleepMs);
                    } catch (InterruptedException e) {
                        InterruptedException exception = e;
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // While the canvas is not shown, it skips all work and just waits one full
                    // tick before checking again.
                    Thread.sleep(tickMs);
                } catch (InterruptedException e) {
                    InterruptedException exception = e;
                    e.printStackTrace();
                }
            }
        }

        // Reached only after disableInput clears running.
        GameState2.midlet.notifyDestroyed();
    }

    /**
     * Clearing running ends the run loop, which then calls notifyDestroyed.
     */
    public static final void disableInput() {
        updateEnabled = false;
        renderEnabled = false;
        keysEnabled = false;
        running = false;
    }

    /**
     * Setting hidden stops the loop's update and render work, and paint switches to the pause
     * screen. The input is wiped so no key pressed before the pause leaks into the paused state.
     */
    public static final void pauseGame() {
        hidden = true;
        paused = true;
        clearKeys();
        if (soundOn && textPopup != null) {
            textPopup.stop();
            textPopup = null;
        }

    }
}
