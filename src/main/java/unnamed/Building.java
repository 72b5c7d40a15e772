package unnamed;

/**
 * One buff on a battle hero, made from a "buff" record. stats: 0 its icon (0 none), 1 the stack
 * limit, 2 the animation of its visual, 3 whether it has one, 4 whether hits wear it off, 5 its
 * type. icon counts the turns left (-1 for ever), level the stacks, hp is its mask.
 */
public final class Building extends Effect {
   public short[] stats = new short[6];
   /** the visual's effect id */
   public short id;
   public short icon;
   public int ownerId;
   public short hp;
   public byte level = 1;
   /** the visual */
   public MoveController owner;

   public final void setStat(byte index, short value) {
      this.stats[index] = value;
   }

   /** A buff with a visual of its own: a hero holds one at a time. */
   public final boolean isActive() {
      // Whether stats[3] is not 0.
      return this.stats[3] != 0;
   }

   public final void attachTo(Hero hero) {
      this.setState(hero);
   }

   /** Another buff of the type has been merged into this one. */
   public final void onDetached() {
      this.setState(null);
   }

   /** Plays the visual again in state. */
   public final void setActiveState(byte state) {
      if (this.owner != null) {
         this.owner.setAnimState(state);
      }
   }

   public final void paint(Painter g, int x, int y, int size) {
      // stats[0] is 1-based, so icon 1 draws frame 0 of the icon image.
      g.drawImageFrame(ItemBase.iconImage, x, y, size, size, 0, this.stats[0] - 1, 20);
   }
}
