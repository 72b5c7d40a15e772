/*
 * Holds a bag of 56 slots, each an Icon whose occupant is an Item, plus an EffectList called
 * overflow, and keeps one static catalogue of Items shared by every instance. load reads the
 * catalogue from a URL and returns a new Inventory; findById, findRange, filterItems and refill
 * read that catalogue, so load must have run before any of them. save and readSlots use the same
 * per-slot layout: a boolean flag, followed by an Item record when the slot is filled. addItem
 * offers an item to each slot in index order until one accepts it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Inventory {
    // Fixed-size bag of 56 slots.
    private final Icon[] slots = new Icon[56];
    public final EffectList overflow = new EffectList();

    /**
     * Fills every slot with an Icon up front, so the methods below can read slots[i].occupant
     * without checking slots[i] for null.
     */
    private Inventory() {
        for (int i = 0; i < 56; i++) {
            slots[i] = new Icon((byte) 0);
        }
    }

    /**
     * Static, so each call to load replaces the catalogue for all inventories and all static
     * lookups.
     */
    private static Item[] items;

    /**
     * Reads the catalogue only and fills no slots. On IOException it prints the trace and returns
     * null.
     */
    public static final Inventory load(String url) {
        try {
            Inventory ret = new Inventory();

            DataInputStream dis = Utils.openStream(Utils.readBytes(url, false));
            // Stream layout: a short giving the count, then that many Item records read by
            // Item.readFields.
            items = new Item[dis.readShort()];
            for(int i = 0 ; i < items.length ; i++) {
                items[i] = new Item();
                items[i].readFields(dis);
            }

            dis.close();

            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes 56 entries in slot order, either true plus an Item record or false alone, which is
     * the layout readSlots reads back.
     */
    public final void save(DataOutputStream dos) throws IOException {
        for (int i = 0; i < 56; i++) {
            if (slots[i].occupant != null) {
                dos.writeBoolean(true);
                Item.write(slots[i].occupant, dos);
            } else {
                dos.writeBoolean(false);
            }
        }
    }

    /**
     * A false flag leaves that slot's current occupant in place, so call clear first to get an
     * exact copy of what save wrote.
     */
    public final void readSlots(DataInputStream dis) throws IOException {

        for (int i = 0; i < 56; i++) {
            if (dis.readBoolean()) {
                slots[i].occupant = Item.read(dis);
            }
        }
    }

    public final void clear() {
        for( int i=0; i<56; i++ ) {
            slots[i].occupant = null;
        }

        overflow.clear();
    }

    // Adds an item; returns true if some slot accepted it.
    public final boolean addItem(Item item) {
        // A null item is refused. Otherwise the first slot, in index order, whose tryPlace accepts
        // it wins.
        if (item == null) {
            return false;
        }

        for( int i=0; i<56; i++ ) {
            if (slots[i].tryPlace(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Places found.copy() rather than the catalogue entry itself. It returns false when the id is
     * unknown or no slot accepts. The amount is set only when level > 0; a non-positive amount
     * becomes 1, and the byte cast wraps large values, e.g. 300 becomes 44.
     */
    public final boolean refill(int id, int amount) {
        Item found = Inventory.findById(id);
        Item item = found == null ? null : found.copy();
        if (amount <= 0) {
            amount = 1;
        }

        if (item == null) {
            return false;
        }

        if( item.level > 0 ) {
            item.amount = (byte)amount;
        }

        return addItem(item);
    }

    // Removes count from a slot's stack, clearing the slot when it runs out.
    public final void consume(int containerIndex, int count) {
        // containerIndex must be in 0..55. A count of 0 or less counts as 1. A stacked item (level
        // > 0) with amount 5 and count 2 keeps 3; with count 5 it reaches 0 and the slot is
        // cleared. An item with level <= 0 is cleared whatever the count.
        Icon icon = slots[containerIndex];
        if (count <= 0) {
            count = 1;
        }

        Item item = icon.occupant;
        if (item != null) {
            if( item.level > 0 ) {
                item.amount -= count;
                if( item.amount > 0 ) {
                    return;
                }
            }

            icon.occupant = null;
        }
    }

    public final void consumeOne(int containerIndex){
        consume( containerIndex, 1);
    }

    /**
     * Returns the live array, so changes a caller makes to it or its Icons change this inventory.
     */
    public final Icon[] getSlots() {
        return slots;
    }

    public final Icon getSlot(int i) {
        return slots[i];
    }

    // Collects the filled slots whose item matches the class mask, optionally preceded by an extra icon.
    public final Icon[] collectSlots(int cls, boolean pagination) {

        // weight is tested as a bitmask against cls, so cls 6 matches a weight with bit 2 or bit 4
        // set.
        EffectList sublist = new EffectList();
        for( int i=0; i<56; i++ ) {
            if (slots[i].occupant != null && (slots[i].occupant.weight & cls) != 0) {
                sublist.add(slots[i]);
            }
        }

        // With pagination, a new Icon of type 3 takes index 0 and each match moves up by one. The
        // other entries are this inventory's own Icon objects.
        int offset = pagination ? 1 : 0;
        Icon[] ret = new Icon[sublist.size() + offset];
        if( pagination ) {
            ret[0] = new Icon((byte) 3);
        }

        for( int i=offset; i<ret.length; i++ ) {
            ret[i] = (Icon)sublist.get(i - offset);
        }

        return ret;
    }

    public final int countEmpty() {
        int ret = 0;
        for( int i=0; i<56; i++ ) {
            if (slots[i].occupant == null) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Lowest empty index, or -1 when all 56 slots are filled.
     */
    public final int findEmpty() {
        for( int i=0; i<56; i++ ) {
            if (slots[i].occupant == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The id is compared with getCount(). The first match in catalogue order is returned; null
     * when none matches.
     */
    public static final Item findById(int id) {
        for(int i = 0 ; i < items.length ; i++ ) {
            if(items[i].getCount() == id ){
                return items[i];
            }
        }
        return null;
    }

    /**
     * The catalogue items with ids from first to last; null, not an empty array, when none.
     */
    public static final Item[] findRange(int first, int last) {
        // Both bounds are inclusive: first 10 and last 12 take ids 10, 11 and 12. If first > last,
        // nothing matches and the result is null.
        EffectList sublist = new EffectList();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getCount() >= first && items[i].getCount() <= last) {
                sublist.add(items[i]);
            }
        }
        if (sublist.size() == 0) {
            return null;
        }
        Item[] ret = new Item[sublist.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (Item) sublist.get(i);
        }
        return ret;
    }

    public static final Item[] filterItems(int cls, int type) {

        EffectList sublist = new EffectList();
        Item item;
        for(int i = 0 ; i < items.length ; i++ ) {
            item = items[i];
            // An item is kept only if weight shares a bit with cls and typeId shares a bit with
            // type. The result is null, not an empty array, when nothing matches.
            if ((item.weight & cls) != 0 && (item.typeId & type) != 0 ) {
                sublist.add(item);
            }
        }

        if( sublist.size() > 0 ) {
            Item[] ret = new Item[sublist.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = (Item) sublist.get(i);
            }

            return ret;
        }

        return null;
    }
}
