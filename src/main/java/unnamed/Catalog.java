/*
 * Loads a binary resource into a static table of id, description and key records, plus a static
 * list of template entries, and then serves lookups and copies from them. load must run before
 * keyOf, idOf, descriptionOf or copyInto, because those methods read the static fields that load
 * fills. Each template is either an Observers group with Sprite2 children or a standalone Sprite2.
 * copyInto rebuilds fresh objects from the templates into an EffectList.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Catalog {
    private static final Vector entries = new Vector(6, 1);
    private static Catalog[] records;
    private byte id;
    private String description;
    private String key;

    private Catalog() {
    }

    public static final void load(String resource) {
        try {
            int size;
            DataInputStream in = Utils.openStream(Utils.readBytes(resource, false));
            // Record and entry counts are read as signed bytes, so each section holds at most 127
            // items.
            records = new Catalog[in.readByte()];
            for (int i = 0; i < records.length; ++i) {
                Catalog r = new Catalog();
                r.id = in.readByte();
                r.description = in.readUTF();
                r.key = in.readUTF();
                Catalog.records[i] = r;
            }
            size = in.readByte();
            for (int i = 0; i < size; ++i) {
                byte childCount;
                Sprite2 sObs;
                // A true flag marks a group, stored as its type byte, a child count, and then a
                // type byte and a short scale for each child. Each child is built with the group
                // as its constructor argument and is not added to entries itself.
                if (in.readBoolean()) {
                    Observers obs = new Observers();
                    obs.type = in.readByte();
                    if ((childCount = in.readByte()) > 0) {
                        for (int j = 0; j < childCount; ++j) {
                            sObs = new Sprite2(obs);
                            sObs.type = in.readByte();
                            sObs.scale = in.readShort();
                        }
                    }
                    entries.addElement(obs);
                    continue;
                }
                sObs = new Sprite2();
                sObs.type = in.readByte();
                entries.addElement(sObs);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final String keyOf(int recordId) {
        for (int i = 0; i < records.length; ++i) {
            if (records[i].id != recordId) continue;
            return records[i].key;
        }
        return null;
    }

    /**
     * Returns 0 when no key matches, and if keys repeat, the first match wins.
     */
    public static final int idOf(String key) {
        for (int i = 0; i < records.length; ++i) {
            if (!records[i].key.equals(key)) continue;
            return records[i].id;
        }
        return 0;
    }

    public static final String descriptionOf(int recordId) {
        for (int i = 0; i < records.length; ++i) {
            if (records[i].id != recordId) continue;
            return records[i].description;
        }
        return null;
    }

    /**
     * Each group is added before its children, and the fresh children are built with the new group
     * as their parent. out therefore receives the entries in template order and shares no template
     * object.
     */
    public static final void copyInto(EffectList out) {
        for (int i = 0; i < entries.size(); ++i) {
            Stat e = (Stat)entries.elementAt(i);
            if (e instanceof Observers) {
                Observers oTpl = (Observers)e;
                Observers obs = new Observers();
                obs.type = oTpl.type;
                out.add(obs);
                Vector obsList = oTpl.getItems();

                for (int j2 = 0; j2 < obsList.size(); ++j2) {
                    Sprite2 sObs = (Sprite2)obsList.elementAt(j2);
                    Sprite2 sav = new Sprite2(obs);
                    sav.type = sObs.type;
                    sav.scale = sObs.scale;
                    out.add(sav);
                }
                continue;
            }
            Sprite2 sTpl = (Sprite2)e;
            Sprite2 s = new Sprite2();
            s.type = sTpl.type;
            out.add(s);
        }
        return;
    }
}
