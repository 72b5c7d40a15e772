/*
 * Switches the scene manager to a new view on a background thread. It shows the view while
 * inactive, installs it as the current state and the bottom of the state stack, and then clears
 * the loading flag. With no follow-up view, it opens the loading dialog and polls until input is
 * allowed again before activating the screen. Otherwise it sends event -1 to the follow-up view
 * instead.
 */
package com;

import java.util.Random;

import unnamed.GameState2;
import unnamed.GameScreen;

final class Loader extends Thread {
    private final GameView current;
    private final GameView next;
    private final GameManager host;

    Loader(GameManager host, GameView current, GameView next) {
        this.host = host;
        this.current = current;
        this.next = next;
    }

    public final void run() {
        try {
            GameManager.setRandom(new Random());
            // Picks a random tip; abs is applied after the modulo, so a negative draw still gives
            // a valid index, e.g. -7 % 5 = -2, which becomes 2.
            GameManager.setTipIndex(Math.abs(GameManager.getRandom().nextInt() % GameManager.getTips().length));
            GameState2.setLoadPercent(0);
            GameManager.clearCurrentState(this.host);
            // show runs the view's onShow, which loads its resources; setActive(false) then keeps
            // its update from running until loading ends.
            this.current.show();
            this.current.setActive(false);
            System.gc();
            Thread.sleep(100L);
            GameManager.setCurrentState(this.host, this.current);
            GameManager.getStateStack(this.host)[0] = this.current;
            GameManager.setLoading(this.host, false);
            if (this.next == null) {
                GameCanvas.setDialog(true, 0);

                // Polls every 100 ms until the dialog closes and inputWait is true again. A
                // running message box that takes a GameScreen receives it, and that screen is then
                // not activated here.
                while (true) {
                    if (GameCanvas.inputWait) {
                        if (this.host.messageBox != null && this.host.messageBox.running) {
                            if (this.current instanceof GameScreen) {
                                this.host.messageBox.setScreen(this.current);
                                return;
                            }
                            this.current.setActive(true);
                            return;
                        }
                        this.current.setActive(true);
                        return;
                    }

                    Thread.sleep(100L);
                }
            }

            this.next.onEvent((byte) -1, 0);
            return;
        } catch (InterruptedException e) {
            InterruptedException exception = e;
            exception.printStackTrace();
        }
    }
}
