/*
 * Plain data holder; slots starts as four zeroed shorts.
 */
package unnamed;

public final class Stats {
   public short level;
   public short rate;
   public byte kind;
   public short[] slots;
   public short bonus;

   public Stats() {
      this.slots = new short[4];
   }
}
