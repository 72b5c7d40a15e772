/*
 * Static helpers that draw framed panels, digit strips, fill bars and tooltips through a Painter.
 * Class initialisation fills two ARGB pixel buffers and loads the UI images, so the first use of
 * any member pays for those loads. drawFrame is behind drawWindow, drawPanel and drawBox.
 * drawTilesAligned is behind drawTiles and drawThreePart, and drawThreePart in turn draws the
 * numeric label of drawBarFill. drawTooltip sizes its box from Utils units and line height, then
 * draws it with drawBox.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PanelDrawer {
    /**
     * Offset that centres a 176x208 layout; with a screen width of 240 this is (240 - 176) >> 1 =
     * 32.
     */
    public static final int centerX = (GameState2.screenWidth - 176) >> 1;
    public static final int centerY = (GameState2.screenHeight - 208) >> 1;

    // buffer
    public static final int[] dimPixels = new int[GameState2.centerX * GameState2.centerY];
    public static final int[] shadePixels = new int[GameState2.screenWidth * (42)];

    static{
        for( int i=0; i<dimPixels.length; i++ ) {
            // ARGB with alpha 0x96 over black gives a translucent dark overlay; shadePixels below
            // use alpha 0x64 over red.
            dimPixels[i] = 0x96000000;
        }
        for( int i=0; i<shadePixels.length; i++ ) {
            shadePixels[i] = 0x64FF0000;
        }
    }

    // resource
    private static byte[] uiData = GameState2.loadBytes("ui", (byte)1);
    private static Image uiImage = GameState2.loadImage("ui");
    static {
        // the instance itself is not kept
        new SelectableText(uiData, uiImage);
    }
    private static final Image titleImage = Utils.loadImage(Utils.buildPath((byte)6, "ftitle", (byte)0, false), false);
    public static final Image backImage = Utils.loadImage(Utils.buildPath((byte)6, "fback", (byte)0, false), false);
    private static final Image arrowImage = Utils.loadImage(Utils.buildPath((byte)6, "jiao", (byte)0, false), false);
    private static final Image expImage = GameState2.loadImage("exp");

    private PanelDrawer()
    {
    }

    /**
     * Grows the given rectangle by 2 px on each side, so the border lies outside the requested
     * area. Corners are the four frames of arrowImage, each a quarter of its width. Each edge is a
     * light line plus a dark line. The body is dimPixels tiles, solid black, or a title strip over
     * backImage; filled is ignored when titled is true.
     */
    private static void drawFrame(Painter g, int x, int y, int width, int height, boolean filled, boolean titled, int lightColor) {
        // draw corners
        int arrowWidth = arrowImage.getWidth() / 4;
        int arrowHeight = arrowImage.getHeight();

        // For example x=10, width=100 becomes x=8, width=104, so the right-hand corners are drawn
        // at 112.
        width += 4; height += 4;
        x -= 2; y -= 2;

        g.drawImageFrame(arrowImage, x, y, arrowWidth, arrowHeight, 0, 0, 0);
        g.drawImageFrame(arrowImage, x + width, y, arrowWidth, arrowHeight, 0, 1, 24);
        g.drawImageFrame(arrowImage, x, y + height, arrowWidth, arrowHeight, 0, 2, 36);
        g.drawImageFrame(arrowImage, x + width, y + height, arrowWidth, arrowHeight, 0, 3, 40);

        // draw side
        for( int i=0; i<2; i++ ) {
            g.setColor(0x00999999);
            g.drawLine(x + arrowWidth, y + i * (height - 2), x + width - arrowWidth, y + i * (height - 2));

            g.setColor(0x00040404);
            g.drawLine(x + arrowWidth, y + 1 + i * (height - 2), x + width - arrowWidth, y + 1 + i * (height - 2));
        }

        for( int i=0; i<2; i++ ) {
            g.setColor(0x00999999);
            g.drawLine(x + i * (width - 2), y + arrowHeight, x + i * (width - 2), y + height - arrowHeight);

            g.setColor(0x00040404);
            g.drawLine(x + 1 + i * (width - 2), y + arrowHeight, x + 1 + i * (width - 2), y + height - arrowHeight);
        }

        // draw body
        if( !titled ) {
            if (filled) {
                g.drawTiledRgb(dimPixels, GameState2.centerX, GameState2.centerY, x + 2, y + 2, width - 4, height - 4);
            } else {
                g.setColor(0);
                g.fillRect(x + 2, y + 2, width - 4, height - 4);
            }
        } else {
            // The title image is drawn twice side by side, the second time with transform flag 2.
            // backImage is tiled below it over the remaining height.
            g.drawImageAt(titleImage, x + 2, y + 2, 0);
            g.drawImage(titleImage, x + 2 + titleImage.getWidth(), y + 2, 2, 0);

            g.setColor(0);
            g.tileImage(backImage, x + 2, y + 2 + titleImage.getHeight(), width - 4, height - 4 - titleImage.getHeight());
        }
    }

    public static final void drawWindow(Painter g) {
        // The 2 px inset is undone by drawFrame's 2 px growth, so the frame covers exactly
        // centerX..centerX+176 and centerY..centerY+208.
        drawFrame(g, centerX + 2, centerY + 2, 172, 204, false, true, 0);
    }

    public static final void drawPanel(Painter g, int x, int y, int width, int height, boolean filled) {
        drawFrame(g, x, y, width, height, filled, false, 0);
    }

    public static final void drawBox(Painter g, int x, int y, int width, int height) {
        drawPanel(g, x, y, width, height, true);
    }

    public static final int drawTiles(Painter g, Image source, int number, int x, int y, int anchor) {
        return drawTilesAligned(g, source, number, 10, x, y, anchor);
    }

    /**
     * source holds tiles frames of equal width, and the frame index is the digit. The sign is
     * dropped through Math.abs. For 305, len is 3: i=3 gives 305%1000/100 = 3, i=2 gives
     * 305%100/10 = 0, and i=1 gives 5. A nonzero anchor moves the strip by Painter's alignment
     * offsets. Returns the strip width, len * width.
     */
    public static final int drawTilesAligned(Painter g, Image source, int number, int tiles, int x, int y, int anchor) {
        final int absnumb = Math.abs(number);

        int len, w, h;
        final int width = source.getWidth() / tiles;
        final int height = source.getHeight();

        len = Utils.digitCount(number);

        w = len * width;
        h = height;

        if(anchor != 0) {
            x -= Painter.horizontalAlign(anchor, w);
            y -= Painter.verticalAlign(anchor, h);
        }

        for(int i = len ; i > 0 ; i-- , x += width ) {
            g.drawImageFrame(source, x, y, width, height, 0, (absnumb % Utils.power(10, i)) / (i - 1 > 0 ? Utils.power(10, i - 1) : 1), 0x14);
        }
        return w;
    }

    public static final int drawThreePart(Painter g, Image sign, int preInt, int preDigit, int postInt, int x, int y, int states, int anchor) {
        // sign is cut into 11 frames: the digits, then frame 10 drawn between the two numbers.
        // preInt is drawn with anchor 24 at the anchored x, the separator with anchor 20, and
        // postInt with anchor 20. Returns the sum of the three widths.
        final int iw = sign.getWidth() / 11;

        int tx = x;
        int ty = y;
        if(anchor != 0) {
            tx = x - Painter.horizontalAlign(anchor, iw);
            ty = y - Painter.verticalAlign(anchor, sign.getHeight());
        }

        int pre  = drawTilesAligned(g, sign, preInt,  11, x + (tx - x), y + (ty - y), 24);
        g.drawImageFrame(sign, tx, ty, iw, sign.getHeight(), 0, 10, 20);
        int post = drawTilesAligned(g, sign, postInt, 11, x - (tx - x) + 1, y + (ty - y), 20);
        return pre + iw + post;
    }

    public static final void drawBar(Painter g, Image sign, int width, int maxValue, int curValue, int x, int y) {
        drawBarFill(g, sign, width, maxValue, curValue, x, y, true, 0, true);
    }

    /**
     * ornate moves the bar right by expImage's width and down by 1, then adds end caps and edge
     * lines. value chooses the fill length: 0 or less, or tw or more, fills all of tw, so with tw
     * 80 and value 30 only 30 px are drawn. The caller's clip is saved and put back.
     */
    public static final void drawBarFill(Painter g, Image sign, int width, int maxValue, int curValue, int x, int y, boolean ornate, int value, boolean border) {
        int savex = x;
        int savey = y;

        if (ornate) {
            x += expImage.getWidth();
            y += 1;
        }

        int clipX = g.getX();
        int clipY = g.getY();
        int clipW = g.getWidth();
        int clipH = g.getHeight();

        g.setColor(0x00000000);
        g.fillRect(x, y, width, sign.getHeight());

        int tw = Utils.barWidth(width, maxValue, curValue);
        if( value <= 0 ) {
            value = tw;
        } else if( value >= tw ) {
            value = tw;
        }

        // Enough whole tiles to cover value, e.g. value 30 with 8 px tiles gives 4; the clip set
        // below trims the last tile.
        int iters = value / sign.getWidth() + 1;
        // When the fill is outside the clip, this returns before drawing the label and the ornate
        // decoration as well.
        if( !Utils.intersects(x, y, value, sign.getHeight(), clipX, clipY, clipW, clipH) ) {
            return;
        }
        g.setClip(x, y, value, sign.getHeight());

        for( int i=0; i<iters; i++ ) {
            g.drawImageAt(sign, x + i * sign.getWidth(), y, 0);
        }
        g.setClip(clipX, clipY, clipW, clipH);

        if(border) {
            // Label reads maxValue, the separator, then curValue, placed around the bar's
            // horizontal midpoint.
            drawThreePart(g, ItemBase.badgeImage, maxValue, 10, curValue, x + width / 2, y, 11, 17);
        }

        if (ornate) {
            g.setColor(0x00808080);
            g.drawLine(x, savey, x + width, savey);

            g.setColor(0x00A09D9D);
            g.drawLine(x, savey + expImage.getHeight() - 1, x + width, savey + expImage.getHeight() - 1);

            // End caps sit at both ends, the right one drawn with transform flag 2.
            g.drawImage(expImage, savex, savey, 0, 0);
            g.drawImage(expImage, x + width, savey, 2, 0);
        }
    }

    /**
     * The box is 6 units wide and one line tall, or two when state is given. It goes left of cx
     * when cx is past GameState2.centerX, and above ty when ty is past GameState2.centerY, offset
     * by half of Icon.notchWidth. A box starting at x <= 0 moves to x = 6; one that runs past the
     * right edge moves left to end 3 px inside it.
     */
    public static final void drawTooltip(Painter g, String text, int cx, int ty, String state) {
        int  h  = Utils.unit  * 6;
        int v  = Utils.lineHeight * (state == null ? 1 : 2);
        int sx = (cx > GameState2.centerX ? cx - Icon.notchWidth / 2 - h : cx);
        int sy = (ty > GameState2.centerY ? ty - v - Icon.notchWidth / 2 : ty + Icon.notchWidth / 2);
        if(sx > 0) {
            if(sx + h > GameState2.screenWidth) {
                sx -= (sx + h - GameState2.screenWidth + 3);
            }
        } else {
            sx = 6;
        }

        drawBox(g, sx - 3, sy - 3, h + 6, v + 6);
        // Text is drawn with anchor 17 at the box's horizontal middle, and state in red on the
        // second line.
        sx += h / 2;
        g.setColor(0x00F9F282);
        g.drawString(text, sx, sy, 17);
        if(state != null) {
            g.setColor(0x00FF0000);
            g.drawString(state, sx, sy + Utils.lineHeight, 17);
        }
    }
}
