/*
 * Loads quest records by id from a resource file and caches each one it decodes. It writes the
 * progress of started quests to a save stream. A separate list of active quests receives item
 * events, and other items are refilled through the item library. loadObject must be called before
 * a quest can be saved, because save only walks the cached list.
 */
package com;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.GameState2;
import unnamed.ColoredText;
import unnamed.Inventory;
import unnamed.Item;
import unnamed.Objective;
import unnamed.Quest;
import unnamed.ResourcePack;

public final class ObjectStore extends ResourcePack {
    /**
     * Quests added with addItem; duplicates are allowed and removeItem removes one occurrence.
     */
    private final Vector pending = new Vector(); // objects added via addItem

    /**
     * Cache of decoded quests, searched linearly by id.
     */
    private final Vector loaded = new Vector();

    ObjectStore(String name) {
        super.loadResourceFile(name, false);
    }

    public final void clearObjects() {
        this.loaded.removeAllElements();
        this.pending.removeAllElements();
    }

    public final Quest loadObject(int id) {
        try {
            Quest obj;
            int len;
            int i;

            // A cached quest is returned as is, so any progress already made on it is kept.
            for (i = 0; i < this.loaded.size(); ++i) {
                obj = (Quest) this.loaded.elementAt(i);

                if (obj.level == id) {
                    return obj;
                }
            }

            DataInputStream in = super.openStream(id);
            obj = new Quest(in.readUTF());
            obj.level = (short) id;
            obj.successTriggerId = in.readShort();
            obj.startTriggerId = in.readShort();
            obj.progressTriggerId = in.readShort();
            obj.completeTriggerId = in.readShort();
            obj.notice = new ColoredText(in.readUTF());
            obj.rewardGold = in.readShort();
            obj.priority = in.readShort();
            obj.rewardSwitch = in.readShort();

            // Counts are signed bytes, so a count above 127 reads as negative and leaves the array
            // null, just like a count of 0.
            if ((len = in.readByte()) > 0) {
                obj.itemRewards = new Item[len];

                for (i = 0; i < len; ++i) {
                    obj.itemRewards[i] = Inventory.findById(in.readShort());
                }
            }

            if ((len = in.readByte()) > 0) {
                obj.steps = new Objective[len];

                for (i = 0; i < len; ++i) {
                    Objective step = new Objective(obj);
                    step.readState(in);
                    obj.steps[i] = step;
                }
            }

            obj.missTriggerId = in.readShort();
            if ((len = in.readByte()) > 0) {
                obj.stageFlags = new short[len][3];

                for (i = 0; i < len; ++i) {
                    obj.stageFlags[i] = new short[]{in.readShort(), in.readShort(), in.readShort()};
                }
            }

            // A leading boolean says whether the optional triple of stage indexes follows.
            if (in.readBoolean()) {
                obj.stageIndexes = new short[]{in.readShort(), in.readShort(), in.readShort()};
            }

            this.loaded.addElement(obj);
            return obj;
        } catch (IOException e) {
            IOException exception = e;
            e.printStackTrace();
            return null;
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        // Makes two passes: the first counts quests whose status is not 0 so the count can precede
        // the records, and the second writes each as id, status and, for status 2 or 3, every
        // step's state. A loader must read them back in this same order.
        int count = 0;

        int i;
        Quest quest;
        for (i = 0; i < this.loaded.size(); ++i) {
            quest = (Quest) this.loaded.elementAt(i);
            if (quest.status != 0) {
                ++count;
            }
        }

        out.writeShort(count);

        for (i = 0; i < this.loaded.size(); ++i) {
            quest = (Quest) this.loaded.elementAt(i);
            if (quest.status != 0) {
                out.writeShort(quest.level);
                out.writeByte(quest.status);
                switch (quest.status) {
                    case 2:
                    case 3:
                        for (int step = 0; step < quest.steps.length; ++step) {
                            quest.steps[step].writeState(out);
                        }
                }
            }
        }
    }

    public final void addItem(Quest obj) {
        if (obj != null) {
            this.pending.addElement(obj);
        }
    }

    public final void removeItem(Quest obj) {
        if (obj != null) {
            this.pending.removeElement(obj);
        }
    }

    public final Vector getItems() {
        // When the flag is off, callers get a fresh empty Vector, so changes they make to it are
        // lost.
        return GameState2.soundEnabled ? this.pending : new Vector();
    }

    public final void applyAt(int itemId, int amount) {
        Item item;
        // Items of kind 3 are sent to every active quest as a "id|amount" key, e.g. item 12 with
        // amount 3 gives "12|3". Any other item is refilled in the item library instead.
        if ((item = Inventory.findById(itemId)).getKind() == 3) {
            String key = itemId + "|" + amount;

            for (int i = 0; i < this.pending.size(); ++i) {
                ((Quest) this.pending.elementAt(i)).onEvent(key);
            }

        } else {
            GameManager.itemLib.refill(itemId, amount);
        }
    }

    public final void applyAll(int[] aItemIds) {
        for (int i = 0; i < this.pending.size(); ++i) {
            ((Quest) this.pending.elementAt(i)).onEvent(aItemIds);
        }
    }

}
