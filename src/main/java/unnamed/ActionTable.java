/*
 * Loads a table of Stats records from a resource and looks entries up by their kind or bonus
 * field. load builds the instance and fills entries from a big-endian data stream. The two index
 * methods scan that array in order and return the first match or -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionTable {

    private Stats[] entries;

    private ActionTable() {
    }

    /**
     * Record layout: a short count, then for each record one byte kind, then shorts for level,
     * rate and bonus, then one short for each element of the slots array. On an IOException the
     * trace is printed and the table is returned as filled so far.
     */
    public static final ActionTable load(String string) {
        ActionTable actionTable = new ActionTable();
        DataInputStream dataInputStream = Utils.openStream(Utils.readBytes(string, false));
        try {
            short n = dataInputStream.readShort();
            actionTable.entries = new Stats[n];
            for (int i = 0; i < n; ++i) {
                Stats stats = new Stats();
                stats.kind = dataInputStream.readByte();
                stats.level = dataInputStream.readShort();
                stats.rate = dataInputStream.readShort();
                stats.bonus = dataInputStream.readShort();
                for (int j = 0; j < stats.slots.length; ++j) {
                    stats.slots[j] = dataInputStream.readShort();
                }
                actionTable.entries[i] = stats;
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return actionTable;
    }

    public final Stats[] getEntries() {
        return this.entries;
    }

    /**
     * Returns the position of the first entry whose kind equals n, or -1. kind is a byte, so an n
     * outside -128..127 never matches.
     */
    public final int indexOfKey(int n) {
        for (int i = 0; i < this.entries.length; ++i) {
            Stats stats = this.entries[i];
            if (stats.kind != n) continue;
            return i;
        }
        return -1;
    }

    public final int indexOfValue(int n) {
        for (int i = 0; i < this.entries.length; ++i) {
            Stats stats = this.entries[i];
            if (stats.bonus != n) continue;
            return i;
        }
        return -1;
    }
}
