/*
 * Acts as the MIDlet entry point: it builds the game canvas, which starts the loop thread, and
 * makes it the current display. It also publishes itself and the canvas through GameState2 and
 * forwards the platform's start and pause callbacks to the canvas.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState2;

public final class MainMIDlet extends MIDlet {
    public MainMIDlet() {
        Display display = Display.getDisplay(this);
        GameCanvas canvas = new GameCanvas();
        display.setCurrent(canvas);
        GameState2.midlet = this;
        GameState2.currentScreen = canvas;
    }

    /**
     * Re-syncs the hidden flag with the pause state, so a game paused by pauseApp stays on the
     * pause screen until A is pressed.
     */
    protected final void startApp() {
        ((GameCanvas) GameState2.currentScreen).showNotify();
    }

    protected final void pauseApp() {
        GameCanvas.pauseGame();
    }

    public final void destroyApp(boolean unconditional) {
    }
}
