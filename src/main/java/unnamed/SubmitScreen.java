/*
 * A Screen that sends a billing request for a product as soon as it is built, then shows a success
 * or failure message. The constructor resolves the product with GameManager.findOrigin, calls
 * Billing.send and keeps the outcome in sendOk. On success, onPaint runs the product's effects
 * through resultMenu, where this screen is a registered handler for ids 500 and 502 to 504. Those
 * ids write config values or add gold. open hides the previous screen, and close shows next again.
 */
package unnamed;

import com.GameManager;
import com.GameView;
import com.GameCanvas;
import java.util.Vector;

public final class SubmitScreen extends Screen implements Handler {
    /**
     * Only phase 2 is timed: after more than 2000 ms since lastTickTime it returns to phase 0.
     */
    private byte phase;
    private final Product request;
    private final Interpreter resultMenu;
    private ColoredText response;
    /**
     * Static and overwritten with sendOk on every paint, so it holds the outcome of the most
     * recently painted screen.
     */
    public static boolean submitted;
    public static String[] serverNames;
    private String appCode = "APP_ID";
    private String sourceCode = "CHANNEL_ID";
    private long lastTickTime;
    private boolean sendOk;
    private static int activeMode;

    public SubmitScreen(int mode) {
        // Mode 4 passes 4 to findOrigin and 40 to Billing.send; every other mode passes 2 and 20.
        request = GameManager.findOrigin(mode, mode == 4 ? 4 : 2);
        response = request.getPayPrompt();
        sendOk = Billing.send(GameState2.midlet, GameState2.currentScreen, response.getMessage(), appCode, sourceCode, Product.codeOf(mode), "01", (mode == 4) ? 40 : 20);
        if ((mode == 1 || mode == 4) && sendOk) {
            Billing.record(Product.codeOf(activeMode), 0);
        }
        activeMode = mode;
        resultMenu = new Interpreter();
        resultMenu.addHandler(this);
        // The name list is loaded once and kept in the static field for later screens.
        if (serverNames == null) {
            serverNames = GameManager.loadStrings();
        }
    }

    public final void setMenuListener(final Handler handler) {
        resultMenu.addHandler(handler);
    }

    @Override
    protected final void onUpdate() {
        // Phase 0 handles key 8192, which closes the screen, and key 4096, which sets submitted.
        // Otherwise it falls into case 1 and returns.
        switch (this.phase) {
            case 0: {
                if (GameCanvas.consumeKey(8192)) {
                    this.close();
                    return;
                }
                if (GameCanvas.consumeKey(4096)) {
                    SubmitScreen.submitted = true;
                    return;
                }
            }
            case 1: {
                return;
            }
            case 2: {
                if (System.currentTimeMillis() - this.lastTickTime > 2000L) {
                    this.phase = 0;
                    return;
                }
            }
        }
    }

    @Override
    public final void onPaint(final Painter g) {
        PanelDrawer.drawPanel(g, 2, 2, GameState2.screenWidth - 4, GameState2.screenHeight - 4, false);
        submitted = sendOk;
        if (sendOk) {
            try {
                g.drawOutlinedString("确定", GameState2.screenWidth - 5, GameState2.screenHeight - 2, 40, 16777215, true, 1990798);
                g.drawOutlinedString("发送成功！请存档!", GameState2.centerX, 5, 17, 16777215, true, 1990798);
                // Each successful paint runs the interpreter with a fresh EffectList over
                // request.effects, then saves the config. Any exception is only printed.
                resultMenu.runStatements(new EffectList(), request.effects, 0);
                GameManager.saveOriginsConfig();
            } catch (Exception ex) {
                final Exception ex2 = ex;
                ex2.printStackTrace();
            }
        } else {
            g.drawOutlinedString("返回", GameState2.screenWidth - 5, GameState2.screenHeight - 2, 40, 16777215, true, 1990798);
            g.drawOutlinedString("发送失败！请重试!", GameState2.centerX, 5, 17, 16777215, true, 1990798);
        }
    }

    @Override
    public final void open(final GameView previousScreen) {
        previousScreen.setVisible(false);
        super.open(previousScreen);
    }

    @Override
    public final void close() {
        super.close();
        next.setVisible(true);
    }

    /**
     * Any menu event closes the screen.
     */
    @Override
    public final void onEvent(final byte b, final int n) {
        this.close();
    }

    @Override
    public final boolean matches(final int n) {
        // Accepts exactly the ids that handle acts on; 501 is not accepted.
        return n == 500 || (n >= 502 && n <= 504);
    }

    @Override
    public final Object handle(final Vector vector, final int n) {
        switch (n){
            case 500:
                GameState2.putConfigString("openJuqing", String.valueOf(true));
                break;
            case 502:
                // Id 502 pops the last entry of the argument vector, which must be a StatEffect,
                // and stores its value as a string.
                GameState2.putConfigString("exptime", String.valueOf(((StatEffect) Interpreter.popLast(vector)).getValue()));
                break;
            case 503:
                GameState2.putConfigString("openDuck", String.valueOf(true));
                break;
            case 504:
                // Id 504 adds 40000 gold directly. Every case returns null.
                GameState2.gold += 40000;
                break;
        }
        return null;
    }
}
