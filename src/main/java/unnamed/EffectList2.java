/*
 * Keeps a growable list of Building effects applied to one Hero and merges, stacks, times out and
 * removes them. It also keeps their MoveController visuals in step. stats[5] acts as the effect
 * type and hp as a flag mask. icon is a remaining-tick count in which -1 means no expiry and 0
 * marks an effect being removed, and level is a stack count. addEffect merges or appends, and the
 * tick and remove methods shrink the list through removeAt. removeAt calls linkGroup to choose
 * which controller stays drawn among the effects whose controllers share a slot.
 */
package unnamed;

public class EffectList2 {
    private Hero owner;
    private Building[] effects;
    private int count;

    public EffectList2(Hero hero) {
        this.effects = new Building[5];
        this.owner = hero;
    }

    public final void removeByType(int effectType) {
        for (int i = 0; i < this.count; ++i) {
            Building effect = this.effects[i];
            if (effect.stats[5] != effectType) continue;
            this.removeAt(i);
            // Removal shifts later entries left, so the index steps back to test the entry that
            // moved into slot i.
            --i;
        }
    }

    public final void removeByFlags(int flags) {
        // A zero mask can never match an hp bit, so the method returns early.
        if (flags == 0) {
            return;
        }
        for (int i = 0; i < this.count; ++i) {
            Building effect;
            if (((effect = this.effects[i]).hp & flags) != 0) {
                this.removeAt(i);
                --i;
            }
        }
    }

    // Hides every controller sharing this building's slot, then shows the one chosen from that group.
    private final void linkGroup(Building building) {
        MoveController controller2;
        MoveController controller = building.owner;
        if (controller == null) {
            return;
        }
        // A zeroed icon means the building is being removed, so its controller is finished and
        // dropped. The local controller still holds it, so its slot can still be matched below.
        if (controller != null && building.icon == 0) {
            controller.finish();
            building.owner = null;
        }
        // The group is collected into an array as long as the list.
        int n = 0;
        Building[] buildingArray = new Building[this.count];
        for (int i = 0; i < this.count; ++i) {
            // Every controller in the same slot is hidden first. The removed building no longer
            // has an owner, so it is not collected.
            if ((controller2 = this.effects[i].owner) == null) continue;
            if (controller2.slot != controller.slot) continue;
            controller2.setDrawEnabled(false);
            buildingArray[n] = this.effects[i];
            ++n;
        }
        if (n == 0) {
            return;
        }
        // A building with no expiry keeps its own controller shown.
        if (building.icon == -1) {
            controller.setDrawEnabled(true);
            return;
        }
        // Moves the entry with the largest remaining tick count to the front and skips -1 entries
        // both as pivots and as candidates. For example, icons 5, -1, 9 become 9, -1, 5, so the
        // controller of the 9 is drawn. If the first collected entry is -1, it stays first and is
        // drawn.
        for (int i = 0; i < n; ++i) {
            int n2;
            if (buildingArray[i].icon == -1) continue;
            for (n2 = n - 1; n2 > i; --n2) {
                if (buildingArray[n2].icon == -1 || buildingArray[n2].icon < buildingArray[i].icon) continue;
                Building building2 = buildingArray[n2];
                buildingArray[n2] = buildingArray[i];
                buildingArray[i] = building2;
            }
        }
        buildingArray[0].owner.setDrawEnabled(true);
    }

    public final void tickDurations() {
        for (int i = 0; i < this.count; ++i) {
            Building building2 = this.effects[i];
            // Only effects with a positive stats[4] count down, using level. At level 1 or below
            // they are removed instead of being decremented.
            if (building2.stats[4] <= 0) continue;
            if (building2.level > 1) {
                Building building3 = building2;
                building3.level = (byte)(building3.level - 1);
                continue;
            }
            this.removeAt(i);
            --i;
        }
    }

    public final boolean containsType(int type) {
        for (int i = 0; i < this.count; ++i) {
            Building building;
            if ((building = this.effects[i]).stats[5] != type) continue;
            return true;
        }
        return false;
    }

    public final boolean containsFlags(int flags) {
        for (int i = 0; i < this.count; ++i) {
            Building building;
            if (((building = this.effects[i]).hp & flags) == 0) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns false only when another active effect of a different type is present and the new one
     * is also active. Every other path returns true, including the silent no-ops for icon 0 and
     * for an effect the hero already matches.
     */
    public final boolean addEffect(Building building) {
        if (building.icon == 0) {
            return true;
        }
        if (this.owner.hasMatchingEffect(building)) {
            return true;
        }
        Building building2 = null;
        for (int i = 0; i < this.count; ++i) {
            Building building3 = this.effects[i];
            if (!building3.isActive()) continue;
            building2 = building3;
            break;
        }
        // Two active effects of the same type merge into the existing one's timer. The result is
        // -1 if either never expires; otherwise it is the larger count.
        if (building2 != null && building.isActive()) {
            if (building2.stats[5] != building.stats[5]) {
                return false;
            }
            if (building.icon == -1 || building2.icon == -1) {
                building2.icon = -1;
                return true;
            }
            building2.icon = (short)Math.max((int)building2.icon, (int)building.icon);
            return true;
        }
        building.attachTo(this.owner);
        boolean bl = false;
        // A non-negative stats[1] lets the effect stack onto an existing one of the same type,
        // with stats[1] as the level cap. For example, with cap 3, existing level 1 and incoming
        // value 10, the result is level 2 and value 20. At the cap, the larger value is kept
        // instead.
        if ((byte)building.stats[1] >= 0) {
            for (int i = 0; i < this.count; ++i) {
                Building existing = this.effects[i];
                if (existing.stats[5] != building.stats[5]) continue;
                // The incoming effect takes over the existing controller, and icon is synced in
                // both directions so that both carry the merged timer.
                building.owner = existing.owner;
                existing.onDetached();
                if ((byte)building.stats[1] > 0) {
                    if (existing.level < (byte)existing.stats[1]) {
                        existing.level = (byte)(existing.level + 1);
                        existing.value = building.value * existing.level;
                    } else {
                        existing.value = Math.max(existing.value, building.value);
                    }
                } else {
                    existing.value = Math.max(existing.value, building.value);
                }
                bl = true;
                existing.icon = (short)Math.max((int)existing.icon, (int)building.icon);
                if (building.icon < 0) {
                    existing.icon = -1;
                }
                building.icon = existing.icon;
                existing.setActiveState((byte)1);
                break;
            }
            // Kind 8 also drops every listed effect that the hero now reports as matching.
            if (building.kind == 8) {
                for (int i = 0; i < this.count; ++i) {
                    if (!this.owner.hasMatchingEffect(this.effects[i])) continue;
                    this.removeAt(i);
                    --i;
                }
            }
        }
        if (!bl) {
            // When the array is full, capacity grows by one slot at a time.
            if (this.count == this.effects.length) {
                Building[] newArr = new Building[this.count + 1];
                System.arraycopy(this.effects, 0, newArr, 0, this.count);
                this.effects = newArr;
            }
            this.owner.unitData.addEffect(building);
            this.effects[this.count] = building;
            ++this.count;
            // For these kinds, a hidden, non-updating controller is created and added to the
            // hero's front effects. linkGroup later decides which controller is drawn.
            if ((building.kind == 1 || building.kind == 7 || building.kind == 8 || building.kind == 5 || building.kind == 9) && building.owner == null && (building.id > 0)) {
                MoveController controller = Hero.createEffect(building.id, building.stats[2], this.owner, this.owner);
                controller.setDrawEnabled(false);
                controller.disableUpdate(false);
                this.owner.addFrontEffect(controller);
                building.owner = controller;
            }
        }
        return true;
    }

    public final void relinkAll() {
        for (int i = 0; i < this.count; ++i) {
            Building building;
            if ((building = this.effects[i]).id <= 0) continue;
            this.linkGroup(building);
        }
    }

    public final void tickTimers() {
        for (int i = 0; i < this.count; ++i) {
            Building b;
            // Permanent effects are skipped. Every other effect loses one tick and is removed once
            // its count reaches 0, so icon 1 becomes 0 and the effect goes.
            if ((b = this.effects[i]).icon == -1) continue;
            b.icon = (short)(b.icon - 1);
            if (b.icon > 0) continue;
            this.removeAt(i);
            --i;
        }
    }

    public final int size() {
        return this.count;
    }

    public final Building get(int i) {
        return this.effects[i];
    }

    public final void clear() {
        for (int i = 0; i < this.count; ++i) {
            Building b;
            // Unlike removeAt, clear finishes controllers directly without relinking, because
            // every entry is removed.
            if ((b = this.effects[i]).id > 0 && b.owner != null) {
                b.owner.finish();
                b.owner = null;
            }
            this.owner.unitData.removeEffect(b);
            this.effects[i] = null;
        }
        this.count = 0;
    }

    private boolean removeAt(int index) {
        if (this.count <= 0 || index >= this.count) {
            return false;
        }
        Building[] buildingArray = this.effects;
        Building building = buildingArray[index];
        // Zeroing icon before calling linkGroup makes linkGroup finish this effect's controller
        // and reselect which controller in the slot is drawn.
        building.icon = 0;
        if (building.id > 0) {
            this.linkGroup(building);
        }
        this.owner.unitData.removeEffect(building);
        // Entries after index shift left by one place and the freed last slot is nulled, which
        // keeps the array dense up to count.
        if (this.count > 1) {
            for (int i = index; i < this.count; ++i) {
                if (i >= this.count - 1) continue;
                buildingArray[i] = buildingArray[i + 1];
            }
        }
        --this.count;
        buildingArray[this.count] = null;
        return true;
    }

    /**
     * Leaves owner and the array null, so the list methods need the Hero constructor.
     */
    public EffectList2() {
    }

    // XORs each char with the repeating key and writes each code as a zero-padded 4-digit number.
    public static String xorEncode(String text, String key) {
        String tmp = "";
        int[] codes = new int[text.length()];
        String output = "";
        int j = 0;
        int i = 0;
        while (i < text.length()) {
            if (j == key.length()) {
                j = 0;
            }
            // The key index wraps to 0 when it reaches the key length. For example, text "A" with
            // key "B" gives 65 XOR 66 = 3, which is written as "0003".
            codes[i] = text.charAt(i) ^ key.charAt(j);
            ++i;
            ++j;
        }
        for (i = 0; i < text.length(); ++i) {
            if (codes[i] < 10) {
                tmp = new StringBuffer("000").append(codes[i]).toString();
            } else if (codes[i] < 100) {
                tmp = new StringBuffer("00").append(codes[i]).toString();
            } else if (codes[i] < 1000) {
                tmp = new StringBuffer("0").append(codes[i]).toString();
            }
            output = new StringBuffer(String.valueOf(output)).append(tmp).toString();
        }
        return output;
    }
}
