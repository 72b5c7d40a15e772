package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One inventory or equipment slot. Type 3 always uses slotIndex 4, which selects both its label
 * and its placeholder frame.
 */
public class Icon
{
    public byte type;
    public static final Image notchImage = GameState2.loadImage("notch");
    public static final int notchWidth = notchImage.getWidth();
    private byte slotIndex;
    public short durability;
    public Item occupant;
    
    private static final String[] labels = {
        "头盔", "武器", "护腿", "护甲", "禁止使用装备", "鞋子",
        "药品和消耗品", "盾牌", "武器", "武器", "武器"
    };
    
    private static final Image equipImage = GameState2.loadImage("equ");
    private byte state = 0;
    private long lastTime;
    
    public Icon(byte type)
    {
        this(type, 0);
    }
    
    public Icon(byte type, int frame)
    {
        this.type = type;
        
        if(type == 3) //If it's the unload button...
            slotIndex = 4;
        else
            slotIndex = (byte) frame;
    }
    
    /**
     * Same-kind items with a positive level stack up to that level. For example, level 10 holding
     * 7 and receiving 5 leaves 10 here and 2 in the item, and returns false. Items in state 2
     * never stack.
     */
    public boolean tryPlace(Item item) //Attempt to stack item with another one.
    {
        if(occupant == null)
        {
            occupant = item;
            return true;
        }
        
        if(item.getType() == 2)
            return false;

        if(occupant.getKind() == item.getKind())
        {
            if(occupant.level > 0)
            {
                int capacity = occupant.level - occupant.amount;
                
                if(capacity < item.amount) //If the item would fill or even exceed the stack...
                {
                    occupant.amount = (byte) (occupant.amount + capacity);
                    item.amount = (byte) (item.amount - capacity);
                    return false; //Return unsuccessful, with leftovers in amount.
                }
                else //Otherwise amount should be small enough to just add to the receiving stack.
                {
                    occupant.amount = (byte) (occupant.amount + item.amount);
                    return true;
                }
            }
        }
        
        return false; //Item cannot be stacked by default.
    }
    
    /**
     * Always returns true, whatever mergeWith did.
     */
    public final boolean swapWith(Icon other)
    {
        mergeWith(other);
        return true;
    }
    
    protected void setOccupant(Item occupant)
    {
        this.occupant = occupant;
    }
    
    /**
     * The occupant must be set whenever the other slot holds an item not in state 2. The other
     * item's level is the limit for both stacks.
     */
    protected void mergeWith(Icon other)
    {
        Item victim = other.occupant;
        
        if(victim != null && victim.getType() != 2)
        {
            if(victim.getKind() == occupant.getKind())
            {
                if(victim.level > 0)
                {
                    if(victim.amount < victim.level)
                    {
                        if(occupant.amount < occupant.level)
                        {
                            // With level 10, 4 here and 3 there, the other slot ends with 7 and
                            // this slot empties; 8 here and 5 there fill the other slot to 10
                            // and leave 3 here.
                            if((victim.level - (occupant.amount + victim.amount)) < 0)
                            {
                                occupant.amount = (byte) ((occupant.amount + victim.amount) - victim.level);
                                victim.amount = victim.level;
                                return;
                            }
                            else
                            {
                                victim.amount = (byte) (victim.amount + occupant.amount);
                                occupant = null;
                                return;
                            }
                        }
                    }
                }
            }
        }
        
        // When no merge applies the two slots exchange items.
        other.setOccupant(occupant);
        occupant = victim;
    }
    
    public final void drawInfo(Painter painter, int dX, int dY, int menuWidth)
    {
        if(type == 1 || type == 4) //Equipment or item slot
        {
            if(occupant != null)
            {
                painter.setColor(0xF9F282);
                painter.drawString(occupant.title, dX + menuWidth / 2, dY + 5, 17);
                painter.setColor(0xff0000);
                painter.drawString("7键查看", dX + menuWidth / 2, dY + 5 + Utils.lineHeight, 17);
            }
            else if(occupant == null && type != 4)
            {
                painter.setColor(0xF9F282);
                // slotIndex must lie within labels, so 0 to 10.
                painter.drawString(labels[slotIndex], dX + menuWidth / 2, dY + 5, 17);
            }
        }
        
        if(type == 3) //Unload button
            PanelDrawer.drawTooltip(painter, "卸载", dX, dY, null);
        
        if(type == 0 && occupant != null) //Normal icon
            PanelDrawer.drawTooltip(painter, occupant.title, dX, dY, "7键查看");
    }
    
    public final void draw(Painter painter, int x, int y)
    {
        painter.drawImageAt(notchImage, x, y, 0); //Slot border
        
        if(type == 3) //Can't be used as an item slot.
        {//Note that we aren't validating if it's greater than this image's last index.
            painter.drawImageFrame(equipImage, x + 3, y + 3, 16, 16, 0, slotIndex, 0);
            return;
        }
        
        if(type == 1 && occupant == null)
        {//Empty equipment slot: draw the placeholder for slotIndex.
            painter.drawImageFrame(equipImage, x + 3, y + 3, 16, 16, 0, slotIndex, 0);
            return;
        }
        
        if(occupant == null) //Nothing to draw.
            return;
        
        if(state == 1) //Blink the icon: hidden for half a second, then shown.
        {
            if(System.currentTimeMillis() - lastTime > 500)
            {
                occupant.draw(painter, x, y, notchWidth);

                // Restarting the timer after a full second repeats the hide and show cycle.
                if(System.currentTimeMillis() - lastTime > 1000)
                    lastTime = System.currentTimeMillis();
            }
        }
        else //Otherwise just draw it once, normally.
            occupant.draw(painter, x, y, notchWidth);
    }
    
    public final void setState(byte state)
    {
        this.state = state;
        // Restarting the timer means a blink begins with the hidden half.
        lastTime = System.currentTimeMillis();
    }
}
