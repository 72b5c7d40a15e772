/*
 * Keeps a stat's base value, a level-derived part and an additive bonus. getValue sums the base
 * and level parts, and getTotal starts from bonus. Each setter calls onChanged afterwards, so
 * subclasses can react to any change.
 */
package unnamed;

public abstract class Stat {
    public byte type;
    private int  base, bonus, extra, levelBonus;
    private byte perLevel;

    Stat() {}

    public final void setPerLevel(byte add) {
        perLevel = add;
    }

    public int getValue() {
        return base + levelBonus;
    }

    public int getTotal() {
        return bonus + FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(getValue()), FixedMath.divide(FixedMath.fromInt(0), FixedMath.fromInt(100))));
    }

    public final void setBase(int value) {
        base = value;
        onChanged();
    }

    public final void setLevel(int value) {
        // Level 1 adds nothing; with perLevel 3, level 5 gives (5 - 1) * 3 = 12. perLevel must be
        // set first, because changing it later does not recompute this.
        levelBonus = (value - 1) * perLevel;
        onChanged();
    }

    public final void setBaseRaw(int value) {
        base = value;
        onChanged();
    }

    public final void addBonus(int value) {
        bonus += value;
        onChanged();
    }

    void onChanged() {}

    public final void reset() {
        // levelBonus and perLevel are kept, so after a reset getValue still returns the level
        // part.
        base = bonus = extra = 0;
        onChanged();
    }
}
