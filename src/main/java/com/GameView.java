/*
 * Provides the base for full-screen game views and gates their per-frame update and drawing on
 * visibility and activity flags. Each view takes the shared scene manager and asset set from
 * GameCanvas when it is created, so views must be built after the GameCanvas constructor has
 * assigned them. show and hide run the subclass hooks and switch the flags, and keyCodeOf maps key
 * names to the bit values used by GameCanvas.
 */
package com;

import unnamed.BaseLayer;
import unnamed.GameState2;
import unnamed.Painter;
import unnamed.SelectableText;
import unnamed.Utils;

public abstract class GameView extends BaseLayer {
    /**
     * Copied once, when the class is first initialised, so a null here means GameView was loaded
     * before GameCanvas set its assets.
     */
    protected static final SelectableText assets;
    private boolean active = true;
    private boolean focused = true;

    public final GameManager manager;

    protected GameView() {
        this(GameState2.screenWidth, GameState2.screenHeight);
    }

    private GameView(int width, int height) {
        this.manager = GameCanvas.sceneManager;
        this.setBounds(0, 0, width, height);
    }

    /**
     * Skips views that are hidden or lie wholly outside the painter's current rectangle, then
     * restores that rectangle, so a clip set inside onPaint does not leak into later views.
     */
    public final void drawIfVisible(Painter painter) {
        if (!this.visible) {
            return;
        }

        int clipX = painter.getX();
        int clipY = painter.getY();
        int clipWidth = painter.getWidth();
        int clipHeight = painter.getHeight();
        if (!Utils.intersects(clipX, clipY, clipWidth, clipHeight, this.getX(), this.getY(), this.getWidth(), this.getHeight())) {
            return;
        }

        this.onPaint(painter);
        painter.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected abstract void onPaint(Painter painter);

    protected void onShow() {
    }

    protected void onHide() {
    }

    public void onEvent(byte event, int value) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * onShow runs before the flags are set, so the hook still sees the view's old active, focused
     * and visible state.
     */
    public final void show() {
        onShow();
        this.setActive(true);
        focused = true;
        setVisible(true);
    }

    /**
     * onHide runs after the focus and visibility flags are cleared.
     */
    public final void hide() {
        focused = false;
        visible = false;
        onHide();
    }

    /**
     * Updates only when active, focused and visible.
     */
    public final void update() {
        if (!this.active) {
            return;
        }

        if (focused && visible) {
            this.onUpdate();
        }
    }

    protected abstract void onUpdate();

    /**
     * Unknown names give 0, which matches no key bit, so consumeKey(0) for them is always false.
     * KEY_C maps to the same bit that mapKey gives to fire and the 5 key.
     */
    public static final int keyCodeOf(String name) {
        int code = 0;
        if (name.equals("KEY_B")) {
            code = 8192;
        } else if (name.equals("KEY_C")) {
            code = 16384;
        } else if (name.equals("KEY_LEFT")) {
            code = 1024;
        } else if (name.equals("KEY_DOWN")) {
            code = 512;
        } else if (name.equals("KEY_UP")) {
            code = 256;
        } else if (name.equals("KEY_RIGHT")) {
            code = 2048;
        } else if (name.equals("KEY_A")) {
            code = 4096;
        } else if (name.equals("KEY_1")) {
            code = 2;
        } else if (name.equals("KEY_3")) {
            code = 4;
        } else if (name.equals("KEY_7")) {
            code = 16;
        } else if (name.equals("KEY_9")) {
            code = 32;
        }

        return code;
    }

    static {
        assets = GameCanvas.assets;
    }
}
