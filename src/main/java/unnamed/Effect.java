package unnamed;

/**
 * A passive modifier on a character. Kind 8 makes the holder immune: to the attack type in
 * value (-1 any) and to the buffs whose mask meets duration.
 */
public class Effect {
   public byte kind;
   public int value;
   public int duration;
   public int stackMode;
   public short turns;
   protected Character holder;
   protected Hero source;

   public final void setOwner(Character holder) {
      this.holder = holder;
   }

   /** The hero the last event came from. */
   public final void setState(Hero source) {
      this.source = source;
   }

   /** Event 1 attaches the effect; 2 and 3 are attacks taken and made. */
   public void trigger(byte event) {
      // Only kind 8 changes the counters. undo must mirror this step exactly so that passiveCount
      // and auraCount return to their earlier values.
      if (event == 1 && this.kind == 8) {
         this.holder.passiveCount++;
         this.holder.auraCount++;
      }
   }

   public void undo() {
      if (this.kind == 8) {
         this.holder.passiveCount--;
         this.holder.auraCount--;
      }
   }
}
