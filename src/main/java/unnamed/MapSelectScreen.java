/*
 * Shows a world map with a bobbing marker and a cursor sprite whose frame follows the chosen
 * option; confirming sets the destination map and hero position from getMapThree, hides the hero,
 * plays the option's route frame on wayMenu and switches to a GameScreen. The screen stays up
 * until two separate signals both arrive: ready, set through setReady, and entered, set by event
 * -1. onPaint then removes the screen, shows the next state with text keyed by mapId and
 * re-enables keys.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * World map picker. Each options row holds the entry passed to getMapThree and the route played on
 * wayMenu.
 */
public final class MapSelectScreen extends Screen
{
    private Image background = Utils.loadImage(Utils.buildPath((byte)1, "wrodMap", (byte)0));
    private Image selectIcon = Utils.loadImage(Utils.buildPath((byte)1, "mapSelect", (byte)0));
    private Menu cursor = new Menu(Utils.buildPath((byte)1, "mapSelect", (byte)1), selectIcon);
    private Menu wayMenu;
    private boolean started;
    private byte options[][]; //Options for cursor to cycle through.
    private int selected, cursorX, cursorY;
    private boolean ready, entered;
    private short mapId;
    private long lastBlink;
    private boolean blinkOn;
    
    public MapSelectScreen(int exitId)
    {
        cursor.setPosition(GameState2.centerX, GameState2.centerY);
        wayMenu = new DialogItem(this, Utils.buildPath((byte)1, "mapWay", (byte)1), selectIcon);
        wayMenu.setFrame(0);
        wayMenu.setPosition(GameState2.centerX, GameState2.centerY);
        FrameInfo frameInfo = com.GameManager.getMapThree(exitId);
        options = frameInfo.frameData;
        cursor.setFrame(frameInfo.kind);
        // The marker position comes from rect 0 of the frame named by frameInfo.kind. The cursor
        // is then switched to the first option's frame, so that frame is what shows at start.
        cursorX = cursor.getRectX(0);
        cursorY = cursor.getRectY(0);
        cursor.setFrame(options[0][0]);
    }
    
    public final void open(com.GameView bri)
    {
        bri.setVisible(false);
        super.open(bri);
    }
    
    public final void close()
    {
        super.close();
        // next is set to null on confirm and only refilled by event -1, so close depends on that
        // event having arrived first.
        next.setVisible(true);
    }
    
    public final void onEvent(byte eventId, int eventParam)
    {
        if(eventId == -1)
        {
            entered = true;
            next = manager.getCurrentState();
        }
    }
    
    protected final void onUpdate()
    {
        super.onUpdate();
        if(com.GameCanvas.consumeKey(2560))
        {
            // Each of the two keys steps selected through the options rows with Utils.cycle. The
            // cursor frame follows column 0 of the new row, and the return keeps it to one action
            // per update.
            selected = Utils.cycle(selected, options.length, 1);
            cursor.setFrame(options[selected][0]);
            return;
        }
        
        if(com.GameCanvas.consumeKey(1280))
        {
            selected = Utils.cycle(selected, options.length, 0);
            cursor.setFrame(options[selected][0]);
            return;
        }
        
        if(com.GameCanvas.consumeKey(16384))
        {
            started = true;
            // Keys stay disabled until onPaint removes the screen.
            com.GameCanvas.setKeysEnabled(false);
            next = null;
            FrameInfo rect;
            // The chosen row's column 0 is looked up again: frameId becomes the global map id, the
            // origin becomes the hero's spot, and extent is kept for the text shown on leaving.
            GameState2.mapId = (rect = com.GameManager.getMapThree(options[selected][0])).frameId;
            com.GameManager.mainHero.setPosition(rect.originX, rect.originY);
            com.GameManager.mainHero.setVisible(false);
            mapId = rect.extent;
            wayMenu.setSelected(options[selected][1]);
            // This screen is handed to switchState and keeps painting, now drawing wayMenu instead
            // of the cursor because started is true.
            manager.switchState(new GameScreen(), this);
        }
    }
    
    protected final void onPaint(Painter painter)
    {
        painter.drawImageAt(background, GameState2.centerX, GameState2.centerY, 3);
        assets.setFrame(6);
        // The marker toggles every 300 ms and sits 2 pixels higher while blinkOn is set.
        if(System.currentTimeMillis() - lastBlink > 300)
        {
            lastBlink = System.currentTimeMillis();
            blinkOn = !blinkOn;
        }
        assets.setPosition(cursorX, cursorY - (blinkOn ? 2 : 0));
        assets.draw(painter);
        if(started)
        {
            wayMenu.draw(painter);
            // Removal happens in paint, so it takes effect on the first frame after both flags are
            // true.
            if(ready && entered)
            {
                manager.removeState(this);
                manager.showStateText(next, mapId, "mc");
                com.GameCanvas.setKeysEnabled(true);
            }
        }
        else
            cursor.draw(painter);
    }
    
    /**
     * Lets other code mark the screen ready, which together with entered releases it in onPaint.
     */
    static boolean setReady(MapSelectScreen selectScreen, boolean ready)
    {
        return selectScreen.ready = true;
    }
}
