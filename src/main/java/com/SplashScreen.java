package com;

import javax.microedition.lcdui.Image;

import unnamed.GameState2;
import unnamed.Painter;

public final class SplashScreen extends GameView {
    private static Image splashImage;
    private static Image copyrightImage;
    private int frames;

    public SplashScreen() {
        splashImage = GameState2.loadImage("sp");
        copyrightImage = GameState2.loadImage("cp");
    }

    protected final void onUpdate() {
    }

    protected final void onPaint(Painter painter) {
        painter.setWhiteColor(255, 255, 255);
        painter.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
        painter.drawImageAt(splashImage, GameState2.screenWidth / 2 - splashImage.getWidth() / 2, GameState2.screenHeight / 2 - splashImage.getHeight() / 2, 20);
        ++this.frames;
        // From frame 21, the black fill covers the splash image drawn just above it.
        if (this.frames > 20) {
            painter.setColor(0); // black
            painter.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
            painter.drawImageAt(copyrightImage, GameState2.centerX, GameState2.centerY - 20, 17);
        }

        if (this.frames > 45) {
            this.manager.pushStateMode(new MenuScreen(), true);
        }
    }
}
