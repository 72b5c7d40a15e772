/*
 * Keeps a slot's item in step with its owner's stats. Each path that replaces the occupant removes
 * the old item's effect from the owner before the new one is applied. mergeWith removes the
 * current effect and leaves the rest to Icon.
 */
package unnamed;

final class LinkedSlot extends Icon {

    private Character owner;

    /**
     * A null item is refused: the method returns false and the slot and the owner stay unchanged.
     */
    public final boolean assign(Item item) {
        if (item != null) {
            if (this.occupant != null) {
                Character.unapplyItem(this.owner, this.occupant);
            }
            this.occupant = item;
            Character.applyItem(this.owner, this.occupant);
            return true;
        } else {
            return false;
        }
    }

    protected final void setOccupant(Item item) {
        if (this.occupant != null) {
            Character.unapplyItem(this.owner, this.occupant);
        }
        Character.applyItem(this.owner, item);
        super.setOccupant(item);
    }

    protected final void mergeWith(Icon itemContainer) {
        if (this.occupant != null) {
            Character.unapplyItem(this.owner, this.occupant);
        }
        super.mergeWith(itemContainer);
    }

    /**
     * n is stored as durability after a cast to short, and n2 goes to Icon together with type 1.
     */
    private LinkedSlot(Character character, int n, int n2, byte b) {
        super((byte) 1, n2);
        this.owner = character;
        this.durability = (short) n;
    }

    LinkedSlot(Character character, int n, int n2) {
        this(character, n, n2, (byte) 0);
    }
}
