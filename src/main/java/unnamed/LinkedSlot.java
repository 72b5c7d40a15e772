package unnamed;

/**
 * Slot bound to one owning character; every item placed or removed here is attached to or detached
 * from that owner.
 */
final class LinkedSlot extends Icon {

    private Character owner;

    public final boolean assign(Item item) {
        if (item != null) {
            this.item = item;
            Character.attach(this.owner, this.item);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Detaches the previous item from the owner before attaching the new one, so the owner never
     * holds both.
     */
    protected final void onAttach(Item item) {
        if (this.item != null) {
            Character.detach(this.owner, this.item);
        }
        Character.attach(this.owner, item);
        super.onAttach(item);
    }

    protected final void onDetach(Icon itemContainer) {
        if (this.item != null) {
            Character.detach(this.owner, this.item);
        }
        super.onDetach(itemContainer);
    }

    /**
     * The trailing byte is ignored; the public constructor passes zero.
     */
    private LinkedSlot(Character character, int n, int n2, byte b) {
        super((byte) 1, n2);
        this.owner = character;
        this.slot = (short) n;
    }

    LinkedSlot(Character character, int n, int n2) {
        this(character, n, n2, (byte) 0);
    }
}
