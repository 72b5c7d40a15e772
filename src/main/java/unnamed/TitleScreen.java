/*
 * A shop screen in mode 4; its close clears SubmitScreen.submitted and then creates an EndScreen
 * for itself.
 */
package unnamed;

final class TitleScreen extends ShopScreen {

    public final void close() {
        super.close();
        SubmitScreen.submitted = false;
        new EndScreen(this);
    }

    TitleScreen(BattleScreen battleScreen, byte by) {
        super((byte) 4);
    }
}
