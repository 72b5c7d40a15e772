/*
 * Loads a tile map from a binary stream and draws it each frame relative to the camera. The stream
 * holds the size, tile sheets and sprite types, followed by sections of tile layers, placed
 * objects and a blocking grid. render also stores the visible tile range, and collides checks only
 * that range, so collision reflects the last rendered frame. Sprites are kept in three groups
 * chosen by getCount: back sprites drawn first, a middle array re-sorted by height every frame,
 * and front sprites drawn last. Triggers are tested separately by fireTrigger, and release drops
 * all state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Request
{
    private final Camera viewport;
    /**
     * Holds sprite type definitions only while load runs; they are cleared at its end.
     */
    private final Vector tileTypes = new Vector(5);
    private int layerCount;
    private Image buffer;
    private int pixelWidth;
    private int cellCount;
    private short tileData[][];
    /**
     * Middle sprites; only the first spriteCount entries are in use.
     */
    private Evaluable sprites[] = new Evaluable[10];
    private final Vector backSprites = new Vector();
    private final Vector triggers = new Vector(5, 1);
    private final Vector frontSprites = new Vector();
    private boolean prerendered;
    private int rows, cols;
    /**
     * blocked is indexed [row][col] and stays null when the map has no grid section, in which case
     * collides always returns false.
     */
    private boolean enabled = true, blocked[][];
    public byte mapType;
    private Image tileImages[];
    /**
     * The visible range is half-open: rows firstRow to endRow-1 and cols firstCol to endCol-1,
     * refreshed by render.
     */
    private int pixelHeight, firstCol, firstRow, endRow, endCol, spriteCount;
    public FunctionInfo header;
    
    private Request(Camera camera)
    {
        viewport = camera;
    }
    
    /**
     * Returns null if the stream fails to read.
     */
    public static final Request load(int mapId, Camera camera, ScreenFactory factory)
    {
        try
        {
            Request request = new Request(camera);
            // The factory also receives the request, so it can register sprites or triggers before
            // the map data is read.
            FunctionInfo info = (request.header = factory.createScreen(mapId, request));
            DataInputStream map = Utils.openStream(Utils.readBytes(Utils.buildPath((byte)4, info.getLabel(), (byte)2), false));
            request.mapType = info.kind;
            // Columns come before rows. A 20x15 map has cellCount 300, meaning 300 shorts per tile
            // layer.
            short mapCols = map.readShort(), mapRows = map.readShort();
            request.cellCount = mapRows * mapCols;
            byte imageCount = map.readByte();
            request.tileImages = new Image[imageCount];
            for(int i = 0; i < imageCount; i++)
                request.tileImages[i] = Utils.loadImage(Utils.buildPath((byte)2, map.readUTF(), (byte)-1));
            GameState2.setLoadPercent(40);
            byte spriteCount = map.readByte();
            // Cache keyed by folder+file for kind 0 and by "png_"+file for kind 1, so entries
            // sharing files share one Menu or Image.
            Hashtable loadedSprites = new Hashtable();
            for(int i = 0; i < spriteCount; i++)
            {
                TileType spriteEntry = new TileType();
                spriteEntry.setId(map.readShort());
                spriteEntry.setKind(map.readByte());
                // Other kinds get neither a sprite nor an image.
                switch(spriteEntry.getKind())
                {
                    case 0:
                    {
                        String fileName = map.readUTF(), folderName = map.readUTF();
                        Object obj = loadedSprites.get(new StringBuffer().append(folderName).append(fileName).toString());
                        if(obj == null)
                        {
                            String imageFile = Utils.buildPath((byte)2, fileName, (byte)-1);
                            String sprFile = Utils.buildPath((byte)2, folderName, (byte)-1);
                            obj = new Menu(sprFile, Utils.loadImage(imageFile));
                            loadedSprites.put(new StringBuffer().append(folderName).append(fileName).toString(), obj);
                        }
                        obj = loadedSprites.get(new StringBuffer().append(folderName).append(fileName).toString());
                        spriteEntry.setFlags(map.readByte());
                        spriteEntry.setSprite((Menu) obj);
                        break;
                    }

                    case 1:
                    {
                        String fileName = map.readUTF();
                        Object obj = loadedSprites.get(new StringBuffer().append("png_").append(fileName).toString());
                        if(obj == null)
                        {
                            obj = Utils.loadImage(Utils.buildPath((byte)2, fileName, (byte)-1));
                            loadedSprites.put(new StringBuffer().append("png_").append(fileName).toString(), obj);
                        }
                        obj = loadedSprites.get(new StringBuffer().append("png_").append(fileName).toString());
                        spriteEntry.setImage((Image) obj);
                        
                        break;
                    }
                }
                request.tileTypes.addElement(spriteEntry);
            }

            loadedSprites.clear();
            System.gc();
            byte sectionCount = map.readByte();
            request.layerCount = map.readByte();
            if(request.layerCount > 0)
                request.tileData = new short[request.layerCount][request.cellCount];
            int layerIndex = 0;
            GameState2.setLoadPercent(70);
            for(int i = 0; i < sectionCount; i++)
            {
                byte sectionType = map.readByte();
                switch(sectionType)
                {
                    default:
                        break;

                    case 0:
                        for(int i1 = 0; i1 < request.cellCount; i1++)
                            request.tileData[layerIndex][i1] = map.readShort();

                        layerIndex++;
                        break;

                    case 1:
                        short objCount = map.readShort();
                        for(int i1 = 0; i1 < objCount; i1++)
                        {
                            byte typeId = map.readByte();
                            TileType master = null;
                            // Linear search by id; each object must reference a type id declared
                            // earlier in the stream.
                            for(int k = 0; k < request.tileTypes.size(); k++)
                                if(((TileType) request.tileTypes.elementAt(k)).getId() == typeId)
                                {
                                    master = (TileType) request.tileTypes.elementAt(k);
                                    break;
                                }

                            MapObject mapObject = master.createObject(map);
                            mapObject.setLayer(map.readByte());
                            // Stored coordinates carry an offset of 500, so a stored 532 places
                            // the object at 32.
                            mapObject.setPosition(map.readShort() - 500, map.readShort() - 500);
                            request.addSprite(mapObject);
                        }
                          
                        break;

                    case 2:
                        request.blocked = new boolean[mapRows][mapCols];
                        for(int i1 = 0; i1 < mapRows; i1++)
                        {
                            for(int j1 = 0; j1 < mapCols; j1++)
                                request.blocked[i1][j1] = map.readBoolean();
                        }

                        break;
                }
            }

            request.cols = mapCols;
            request.rows = mapRows;
            // Tiles are 16 pixels, so 30 columns give 480 pixels.
            request.pixelWidth = mapCols << 4;
            request.pixelHeight = mapRows << 4;
            GameState2.setLoadPercent(80);
            camera.setMapSize(request.pixelWidth, request.pixelHeight);
            // In buffer mode every cell is drawn once into a full-map image, and render then blits
            // that image instead of drawing tiles.
            if(request.layerCount > 0 && GameState2.hasConfigKey("buffMapMode"))
            {
                request.buffer = Image.createImage(request.pixelWidth, request.pixelHeight);
                Painter blaPainter = new Painter(request.buffer);
                blaPainter.clearAll();
                int dx = 0, dy = 0;
                for(int i1 = 0; i1 < request.rows; i1++)
                {
                    for(int j1 = 0; j1 < request.cols; j1++)
                    {
                        request.drawCell(blaPainter, i1, j1, dx, dy);
                        dx += 16;
                    }
                    dx = 0;
                    dy += 16;
                }
                
                // The tiles now live in the buffer, so the tile data is no longer needed.
                request.tileImages = null;
                request.tileData = null;
                // Bake the background sprites into the buffer as well.
                for(int i1 = 0; i1 < request.backSprites.size(); i1++)
                    ((Evaluable) request.backSprites.elementAt(i1)).setTarget(blaPainter);
                // Removing the back sprites also keeps render from drawing them a second time over
                // the buffer.
                request.backSprites.removeAllElements();
                request.prerendered = true;
                System.gc();
            }

            // Placed objects already hold their sprites or images, so the type list can be
            // emptied.
            request.tileTypes.removeAllElements();
            map.close();
            Runtime.getRuntime().gc();
            return request;
        }
        catch (IOException exception)
        { exception.printStackTrace(); }
        
        return null;
    }
    
    public final int getPixelWidth()
    {
        return pixelWidth;
    }
    
    public final int getPixelHeight()
    {
        return pixelHeight;
    }

    public final boolean collides(Sprite sprite)
    {
        if(blocked == null)
            return false;
        if(!enabled)
            return false;
        // right and bottom actually carry the width and the height with 8 pixels trimmed off; they
        // form the box passed to Utils.intersects.
        int left = sprite.display.getRectX(0);
        int top = sprite.display.getRectY(0);
        int right = sprite.display.getRectWidth(0);
        int bottom = sprite.display.getRectHeight(0) - 8;
        
        // A box outside the camera area counts as a collision, which keeps sprites inside it.
        if(!Utils.intersects(left, top, right, bottom, viewport.getX(), viewport.getY(), viewport.getWidth(), viewport.getHeight()))
            return true;
        // Tile (row i, col j) covers x j*16 to j*16+16; for example row 3, col 5 covers x 80 to 96
        // and y 48 to 64.
        for(int i = firstRow; i < endRow; i++)
            for(int j = firstCol; j < endCol; j++)
                if(blocked[i][j] && Utils.intersects(left, top, right, bottom, j << 4, i << 4, 16, 16))
                    return true;
        
        return false;
    }
    
    public final boolean fireTrigger(Sprite sprite)
    {
        int spriteX = sprite.display.getRectX(0);
        int spriteY = sprite.display.getRectY(0);
        int spriteW = sprite.display.getRectWidth(0);
        int spriteH = sprite.display.getRectHeight(0);
        
        // Only the first intersecting trigger is resolved, so the order triggers were added
        // decides which one fires.
        for(int i = 0; i < triggers.size(); i++)
        {
            Combatant o = (Combatant) triggers.elementAt(i);
            if(Utils.intersects(o.getRect(), spriteX, spriteY, spriteW, spriteH))
            {
                o.resolve();
                return true;
            }
        }
        
        return false;
    }
    
    public final void addTrigger(Combatant trigger)
    {
        if(trigger != null)
            triggers.addElement(trigger);
    }
    
    public final void removeTrigger(Combatant eventtrigger)
    {
        if(eventtrigger != null)
            triggers.removeElement(eventtrigger);
    }

    public final void addSprite(Evaluable evaluable)
    {
        // getCount 0 goes to the back list, 2 to the front list, and any other value to the
        // height-sorted middle array.
        switch(evaluable.getCount())
        {
            case 0:
                backSprites.addElement(evaluable);
                return;

            case 2:
                frontSprites.addElement(evaluable);
                return;

            default:
                break;
        }
        // A full array grows by 5, for example from 10 to 15, keeping existing entries.
        if(spriteCount == sprites.length)
        {
            Evaluable aevaluable[] = new Evaluable[spriteCount + 5];
            System.arraycopy(sprites, 0, aevaluable, 0, spriteCount);
            sprites = aevaluable;
        }
        sprites[spriteCount] = evaluable;
        spriteCount++;
    }

    public final void removeSprite(Evaluable evaluable)
    {
        Evaluable aevaluable[] = sprites;
        boolean flag = false;
        // Only the first entry matching by equals is removed, and every later entry shifts down
        // one. Example: removing B from [A,B,C] gives [A,C] and nulls slot 2.
        for(int i = 0; i < spriteCount; i++)
        {
            Evaluable evaluable1 = aevaluable[i];
            if(flag)
            {
                aevaluable[i] = aevaluable[i + 1];
                continue;
            }
            if(!evaluable1.equals(evaluable))
                continue;
            flag = true;
            spriteCount--;
            if(i != spriteCount)
                aevaluable[i] = aevaluable[i + 1];
        }

        if(flag)
            aevaluable[spriteCount] = null;
    }

    public final void render(Painter painter)
    {
        int x = viewport.getX(), y = viewport.getY();
        // Everything up to the matching translate at the end is drawn in map coordinates, offset
        // by the camera position.
        painter.translate(x, y);
        Request request = this;
        int screenWidth = request.viewport.getWidth();
        int screenHeight = request.viewport.getHeight();
        request.firstCol = x / 16;
        request.firstRow = y / 16;
        // firstRow and firstCol are clamped to 0 when the camera sits at a negative position.
        if(request.firstRow < 0)
            request.firstRow = 0;
        if(request.firstCol < 0)
            request.firstCol = 0;
        // One extra tile covers a partial tile at the start, and another is added when the size
        // isn't a multiple of 16. Width 176 gives 12 columns and width 170 gives 10+1+1=12; both
        // ends are then clamped to the map size.
        int widthTile = screenWidth / 16 + 1;
        int heightTile = screenHeight / 16 + 1;
        if(screenWidth % 16 != 0)
            widthTile++;
        if(screenHeight % 16 != 0)
            heightTile++;
        request.endRow = request.firstRow + heightTile;
        request.endCol = request.firstCol + widthTile;
        if(request.endRow > request.rows)
            request.endRow = request.rows;
        if(request.endCol > request.cols)
            request.endCol = request.cols;
        // The full buffer is drawn at the map origin, and off-screen parts are left to the
        // painter.
        if(request.prerendered)
            painter.drawImageAt(request.buffer, 0, 0, 0);
        else
        {
            // dx and dy start at the pixel of the first visible tile, and dx returns there at each
            // new row.
            int dx = request.firstCol << 4;
            int dy = request.firstRow << 4;
            if(request.layerCount > 0)
            {
                for(int i = request.firstRow; i < request.endRow; i++)
                {
                    for(int j = request.firstCol; j < request.endCol; j++)
                    {
                        request.drawCell(painter, i, j, dx, dy);
                        dx += 16;
                    }
                    dx = request.firstCol << 4;
                    dy += 16;
                }
            }
            
            // Back sprites go over the tiles but under the middle and front sprites.
            for(int i = 0; i < request.backSprites.size(); i++)
                ((Evaluable) request.backSprites.elementAt(i)).setTarget(painter);
        }
        
        request = this;
        // Each pass swaps position i with any later ready sprite of smaller getHeight, so the
        // ready sprites end up in ascending getHeight order. Larger values are therefore drawn
        // later, on top. Sprites that aren't ready keep their slots.
        for(int i = 0; i < request.spriteCount; i++)
        {
            request.sprites[i].setListener(request.viewport);
            if(!request.sprites[i].isReady())
                continue;
            for(int k = -1 + request.spriteCount; k > i; k--)
            {
                if(!request.sprites[k].isReady())
                    continue;
                if(request.sprites[i].getHeight() <= request.sprites[k].getHeight())
                    continue;
                Evaluable evaluable = request.sprites[i];
                request.sprites[i] = request.sprites[k];
                request.sprites[k] = evaluable;
            }
        }
        
        for(int i = 0; i < spriteCount; i++)
            sprites[i].setTarget(painter);
        
        for(int l = 0, i1 = frontSprites.size(); l < i1; l++)
            ((Evaluable) frontSprites.elementAt(l)).setTarget(painter);
        
        painter.translate(-x, -y);
    }

    // Each cell holds the tile index + 1 in bits 0-9, the image index in bits 10-13
    // and the transform in bits 14-15.
    private final void drawCell(Painter stampTool, int i, int j, int dx, int dy)
    {
        for(int z = 0; z < layerCount; z++)
        {
            short image[] = tileData[z];
            // Cells are row-major at i*cols+j, and tileId 0 leaves the cell empty in that layer.
            // For example 0x4403 draws frame 2 from image 1 with transform 1. The masks keep the
            // fields correct even for negative shorts, and later layers cover earlier ones.
            int tileId = image[i * cols + j] & 0x3ff;
            int colorIndex = image[i * cols + j] >>> 10 & 0xf;
            int transform = image[i * cols + j] >>> 14 & 3;
            if(tileId > 0)
                stampTool.drawImageFrame(tileImages[colorIndex], dx, dy, 16, 16, transform, tileId - 1, 0);
        }
    }

    public final void release()
    {
        // After release the sprite array is null, so the request must not be rendered or given
        // sprites again.
        tileImages = null;
        buffer = null;
        for(int i = 0; i < spriteCount; i++)
        {
            sprites[i].reset();
            sprites[i] = null;
        }

        header = null;
        sprites = null;
        frontSprites.removeAllElements();
        triggers.removeAllElements();
        backSprites.removeAllElements();
        blocked = null;
        tileData = null;
        System.gc();
    }
}
