package com;

import javax.microedition.lcdui.Image;

import unnamed.Config;
import unnamed.Painter;

public final class SplashScreen extends GameView {
    private static Image splashImage;
    private static Image copyrightImage;
    private int frames;

    public SplashScreen() {
        splashImage = Config.loadImage("sp");
        copyrightImage = Config.loadImage("cp");
    }

    protected final void onUpdate() {
    }

    protected final void onPaint(Painter painter) {
        painter.setWhiteColor(255, 255, 255);
        painter.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        painter.drawImageAt(splashImage, Config.screenWidth / 2 - splashImage.getWidth() / 2, Config.screenHeight / 2 - splashImage.getHeight() / 2, 20);
        ++this.frames;
        if (this.frames > 20) {
            painter.setColor(0); // black
            painter.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            painter.drawImageAt(copyrightImage, Config.centerX, Config.centerY - 20, 17);
        }

        if (this.frames > 45) {
            // Pushed on every paint after frame 45 until this view stops being painted.
            this.manager.pushStateMode(new MenuScreen(), true);
        }
    }
}
