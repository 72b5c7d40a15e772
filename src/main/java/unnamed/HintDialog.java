package unnamed;

public final class HintDialog extends Screen {

    private EffectList hintBox = new EffectList(1, 1);

    protected final void onUpdate() {
        super.onUpdate();
    }

    /**
     * The menu is recentred on every paint, matching the layout set in the constructor.
     */
    protected final void onPaint(Painter painter) {
        menu.setSpacing(10);
        menu.setCenter(GameState2.centerX, GameState2.centerY);
        PanelDrawer.drawWindow(painter);
        painter.drawOutlinedString("提示", menu.getAnchorX(0), menu.getAnchorY(0) - 3, 17, 0xFFFF00, true, 0);
        painter.drawWrappedTextAt((ColoredText) this.hintBox.get(0), this.posX, this.posY, this.width, this.height);
    }

    public HintDialog(String string) {
        this.hintBox.add(new ColoredText(string));
        menu.setSpacing(10);
        menu.setCenter(GameState2.centerX, GameState2.centerY);
        // Text area sits 2 px inside the window frame on every side.
        this.setBounds(menu.getX(0) + 2, menu.getY(0) + 2, menu.getWidth(0) - 4, menu.getHeight(0) - 4);
    }
}
