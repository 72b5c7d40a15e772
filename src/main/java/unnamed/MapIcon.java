/*
 * A floating marker drawn from BattleScreen's number images, where kind picks the image and slot
 * the frame. Kind 3 draws a half-height frame from a two-frame strip, and other kinds use tile
 * drawing. Activation removes the marker from BattleScreen's floating sprites.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class MapIcon extends Menu {

    private final int kind;
    private final int slot;

    public final void render(Painter painter, Image image, int n, int n2, int n3, int n4, int n5, int n6, int n7) {
        if (this.kind == 3) {
            painter.drawImageFrame(BattleScreen.getNumberImages()[this.kind], n6, n7, BattleScreen.getNumberImages()[this.kind].getWidth(), BattleScreen.getNumberImages()[this.kind].getHeight() / 2, 0, this.slot, 3);
        } else {
            PanelDrawer.drawTiles(painter, BattleScreen.getNumberImages()[this.kind], this.slot, n6, n7, 3);
        }
    }

    public final void onActivate() {
        BattleScreen.getFloatingSprites().removeElement(this);
    }

    MapIcon(Menu menu, int n, int n2) {
        super(menu);
        this.kind = n;
        this.slot = n2;
    }
}
