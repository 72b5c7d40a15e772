/*
 * Runs a ten-step screen transition, drawing one frame per render call: a solid fill, closing
 * bars, a full-screen alpha fade, or a colour band between black bars. The counter climbs from 0
 * to 10 when fading in and falls from 10 when fading out, with type 4 starting from the opposite
 * end. isDone can only report completion while fading out.
 */
package unnamed;

public final class Progress
{
    private int color, type;
    private int counter, step;
    private boolean fadingIn;
    private int gradient[];
    
    /**
     * Gives a black full-screen alpha fade (type 2).
     */
    public Progress(boolean fadingIn, int speed)
    {
        this(fadingIn, 2, 0x000000);
    }
    
    public Progress(boolean fadingIn, int type, int color)
    {
        this.color = color;
        this.type = type;
        reset(fadingIn);
    }
    
    private void reset(boolean fadingIn)
    {
        this.fadingIn = fadingIn;
        
        if(fadingIn)
            counter = 0;
        else
            counter = 10;
            
        switch(type)
        {
            case 0:
                break;
                
            case 1: //Bar close or opening.
                // At counter 10 each bar covers step*10 pixels. With centerY 160, step is 16 and
                // each bar is 160 pixels, so the two bars meet in the middle.
                step = GameState2.centerY / 10;
                break;
                
            case 2: //Full-screen alpha fade
                // Counter 10 gives alpha 250, nearly opaque.
                step = 25; //Alpha add
                
                if(gradient == null)
                {
                    gradient = new int[256];
                }
                break;
            
            case 3:
            case 4:
                if(type == 4) //Type 4 runs the counter the other way round.
                {
                    if(fadingIn)
                        counter = 10;
                    else
                        counter = 0;
                }
                step = 2;
                
                if(gradient == null)
                    gradient = new int[256];
                    
                // The band colour is fixed, so it is filled once here rather than on every frame.
                for(int i = 0; i < gradient.length; i++)
                    gradient[i] = color;
                break;
        }
    }
    
    public final boolean isDone()
    {
        // Fading in never finishes. Fading out finishes at once for types 0 and 4, and for types 1
        // to 3 once the counter reaches 0.
        if(!fadingIn)
            switch(type)
            {
                case 0:
                case 4:
                    return true;

                case 1:
                case 2:
                case 3:
                    if(counter <= 0)
                        return true;
            }
        
        return false;
    }
    
    public final void render(Painter painter)
    {
        switch(type)
        {
            case 0: //Solid fill with the color.
                painter.setColor(color);
                painter.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
                break;
                
            case 1: //Bars closing or opening...
                painter.setColor(color);
                painter.fillRect(0, 0, GameState2.screenWidth, counter * step);
                // The bottom bar starts counter*step above the bottom edge. Its height is centerY,
                // which reaches past the edge whenever counter*step is at most centerY.
                painter.fillRect(0, GameState2.screenHeight - (counter * step), GameState2.screenWidth, GameState2.centerY);
                break;
            
            case 2: //Increasing alpha
                for(int i = 0; i < gradient.length; i++)
                //  AARRGGBB
                    gradient[i] = (counter * step << 24) | color;
                
                // The 256-entry array is one 16x16 block tiled over the whole screen.
                painter.drawTiledRgb(gradient, 16, 16, 0, 0, GameState2.screenWidth, GameState2.screenHeight);
                break;
            
            case 3: //Same as case 2, but reverse order and constraint to
            case 4: // black rectangle bars closing in on the middle of screen.
                // The band runs from y = counter*step with height screenHeight minus both bars.
                // With step 2 and counter 10 it starts at y 20 and is screenHeight-40 tall.
                painter.drawTiledRgb(gradient, 16, 16,
                0, counter * step, GameState2.screenWidth,
                GameState2.screenHeight - (counter * step + counter * step));
                
                painter.setColor(0);
                painter.fillRect(0, 0, GameState2.screenWidth, counter * step);
                painter.fillRect(0, GameState2.screenHeight - (counter * step), GameState2.screenWidth, GameState2.centerY);
                break;
        }
        
        // The counter moves after drawing, so each frame uses the value from before the update.
        // Fading in stops at 10, while fading out keeps going below 0, which isDone accepts
        // through <= 0.
        if(fadingIn)
        {
            counter++;
            
            if(counter >= 10) //Limit case.
            {
                counter = 10;
                return;
            }
        }
        else //Fading out
            counter--;
    }
}
