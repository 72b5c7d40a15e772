/*
 * Shows a hint text in a centered window under a yellow title. The constructor sets the text area
 * to the window's first rect inset by 2 pixels on each side. onPaint places the shared assets on
 * frame 10 again, redraws the window and wraps the text inside those bounds.
 */
package unnamed;

public final class HintDialog extends Screen {

    private EffectList hintBox = new EffectList(1, 1);

    protected final void onUpdate() {
        super.onUpdate();
    }

    protected final void onPaint(Painter painter) {
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        PanelDrawer.drawWindow(painter);
        painter.drawOutlinedString("提示", assets.getAnchorX(0), assets.getAnchorY(0) - 3, 17, 0xFFFF00, true, 0);
        painter.drawWrappedTextAt((ColoredText) this.hintBox.get(0), this.posX, this.posY, this.width, this.height);
    }

    public HintDialog(String string) {
        this.hintBox.add(new ColoredText(string));
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        this.setBounds(assets.getRectX(0) + 2, assets.getRectY(0) + 2, assets.getRectWidth(0) - 4, assets.getRectHeight(0) - 4);
    }
}
