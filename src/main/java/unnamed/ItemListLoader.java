/*
 * Builds an EffectList of items from a resource stream. The stream holds a header byte, then two
 * shorts naming a range looked up in Inventory, then four groups, each with a signed count byte
 * followed by item ids. In groups 1 to 3, when the header is positive, copies get a favor of group
 * × 1000 and a favorType of header - 1. For example, group 2 with header 3 gives favor 2000 and
 * type 2, cleared to 0 if GameManager.cooldowns[2] is already at least 2000. Read errors are
 * printed and null is returned.
 */
package unnamed;

import com.GameManager;
import java.io.DataInputStream;
import java.io.IOException;

public final class ItemListLoader extends ResourcePack {
    public final EffectList loadItems(int id) {
        try {
            EffectList list = new EffectList();
            DataInputStream stream;
            byte id3 = (stream = this.openStream(id)).readByte();

            Item[] items;
            // Java evaluates arguments left to right, so the first short read becomes findRange's
            // first argument.
            if ((items = Inventory.findRange(stream.readShort(), stream.readShort())) != null) {
                for (int i = 0; i < items.length; ++i) {
                    list.add(items[i]);
                }
            }

            for (int rankLevel = 0; rankLevel < 4; ++rankLevel) {
                byte size;
                // A count byte above 127 reads as negative and the group is skipped.
                if ((size = stream.readByte()) > 0) {
                    for (int i2 = 0; i2 < size; ++i2) {
                        Item item;
                        // Ids that Inventory.findById does not resolve are skipped.
                        if ((item = Inventory.findById(stream.readShort())) != null) {
                            if (rankLevel > 0 && id3 > 0) {
                                Item copy = item.copy();
                                copy.favor = rankLevel * 1000;
                                copy.favorType = (byte) (id3 - 1);
                                if (GameManager.cooldowns[id3 - 1] >= copy.favor) {
                                    copy.favor = 0;
                                }
                                list.add(copy);
                            } else {
                                list.add(item);
                            }
                        }
                    }
                }
            }

            stream.close();
            return list;
        } catch (IOException e) {
            IOException ex = e;
            ex.printStackTrace();
            return null;
        }
    }
}
