/*
 * Holds one unit's stats, level, experience, hp and mp, equipment slots, level-gated skills and
 * active effects. loadMapState must run first. It reads the unit's template: class-specific base
 * values, stat growth, the slot or skill-level table and the level-gated skills. load and setLevel
 * then read the mapTriggers and slots arrays it creates. load and save carry only the level,
 * experience and slot items, in the same order. getStat serves level, hp, mp and experience from
 * fields and every other key from the Stat list filled from Catalog. setLevel, apply and unapply
 * change those stats, and refillStats resets hp and mp to the results.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.GameManager;

public class Character {
    /**
     * The Stat list filled from Catalog in the constructor; findStat scans it by type, and getStat
     * reads every catalog key from it.
     */
    private final EffectList buffs;

    public short baseHp;
    public short baseMp;
    public short baseAtk;
    public short baseDef;
    public byte rank;
    public byte aura;
    public byte target;
    /**
     * Experience needed for the next level, recomputed by setLevel and returned by getStat("exp");
     * totalExp is the amount collected toward it.
     */
    private int exp;
    private int totalExp;
    private byte level;
    private int hp;
    private int mp;
    /**
     * Equipment and skill slots built by loadMapState; null until then and again after release.
     */
    private Icon[] slots;
    public byte classType;
    /**
     * Effects added through addEffect; broadcast and getEffectsOfType walk this list.
     */
    private final EffectList activeEffects;
    /**
     * Skills fired by setLevel from mapTriggers; release removes their effects and empties the
     * list.
     */
    private final EffectList triggers;
    /**
     * One entry per level-gated skill: {skill id, level at which it fires, 0 until fired and 1
     * after}.
     */
    private short[][] mapTriggers;
    /**
     * Built only for class id 2; each entry starts with its type, types 0 and 4 carry three more
     * shorts and other types two.
     */
    public short[][] skillLevels;
    public byte str;
    public byte agi;
    public byte intel;
    public byte vit;
    public byte wis;
    public byte luck;
    public byte crit;
    /** template id, model (display entry) id, name-table id and 1-based portrait/name frame */
    public short id;
    public short modelId;
    public short nameId;
    public byte nameIndex;
    /** the map sprite's type and name variant */
    public short typeId;
    public short variant;
    /** effects of type 8 held */
    public byte passiveCount;
    public byte auraCount;
    /** disabling states: a slot and the turns it lasts */
    public byte slotA;
    public byte energyA;
    public byte slotB;
    public byte energyB;

    /**
     * target starts at -1 and level at 1. Catalog.copyInto fills buffs before any findStat can
     * run, and findStat returns null for a type missing from it.
     */
    public Character() {
        this.buffs = new EffectList();
        this.activeEffects = new EffectList();
        this.triggers = new EffectList();
        this.target = -1;
        this.level = 1;
        // Populate stat list from catalog.
        Catalog.copyInto(this.buffs);
    }

    /**
     * Reads what save writes: a level byte, a totalExp int, then for each slot a presence flag
     * and, if set, the item. The slot count is whatever loadMapState built, so both sides must use
     * the same template. setLevel refills hp and mp before the items are read; the closing
     * refillStats refills them again after apply has added each item's bonuses.
     */
    public final void load(DataInputStream stream) throws IOException {
        this.level = stream.readByte();
        this.totalExp = stream.readInt();

        setLevel(this.level);

        // Read equipment slots.
        for (int slotIndex = 0; slotIndex < this.slots.length; slotIndex++) {
            boolean hasItem = stream.readBoolean();

            if (hasItem) {
                Item item = Item.read(stream);
                this.slots[slotIndex].occupant = item;

                apply(item);
            }
        }

        refillStats();
    }

    /**
     * Item stat bonuses are not written, since load reapplies them from the items themselves.
     */
    public final void save(DataOutputStream stream) throws IOException {
        stream.writeByte(this.level);
        stream.writeInt(this.totalExp);

        for (int slotIndex = 0; slotIndex < this.slots.length; slotIndex++) {
            if (this.slots[slotIndex].occupant != null) {
                stream.writeBoolean(true);
                Item.write(this.slots[slotIndex].occupant, stream);
            } else {
                stream.writeBoolean(false);
            }
        }
    }

    /**
     * Reads the template in this order: a class id, rank, then class-specific values (class 0:
     * attack, defence, aura, target; class 1: defence, aura, target; class 2: defence and base mp;
     * any other id: none). Then come classType, a counted list of stat entries, a counted list of
     * slot or skill-level entries, and a counted list of level-gated skills. The class id only
     * picks the layout and is not kept; classType is the separate byte that setMp, getMaxMp and
     * refillStats switch on.
     */
    public final void loadMapState(DataInputStream stream) throws IOException {
        byte classId = stream.readByte();

        this.rank = stream.readByte();

        switch (classId) {
            case 0:
                this.baseAtk = stream.readShort();
                this.baseDef = stream.readShort();
                this.aura = stream.readByte();
                this.target = stream.readByte();
                break;
            case 1:
                this.baseDef = stream.readShort();
                this.aura = stream.readByte();
                this.target = stream.readByte();
                break;
            case 2:
                this.baseDef = stream.readShort();
                this.baseMp = stream.readShort();
        }

        this.classType = stream.readByte();

        byte statCount;
        int statIndex;
        // Each stat entry is a type byte, an int base and a per-level byte; the type must already
        // be in buffs because the Stat is looked up, not created.
        if ((statCount = stream.readByte()) > 0) {
            for (statIndex = 0; statIndex < statCount; statIndex++) {
                int statType = stream.readByte();
                Stat stat = findStat(statType);
                stat.reset();
                int baseValue = stream.readInt();
                stat.setBaseRaw(baseValue);
                byte levelAdd = stream.readByte();
                stat.setPerLevel(levelAdd);
            }
        }

        byte skillInfoCount;
        // A zero or negative count builds neither table, so slots or skillLevels keep their
        // earlier value.
        if ((skillInfoCount = stream.readByte()) > 0) {
            switch (classId) {
                case 2:
                    this.skillLevels = new short[skillInfoCount][];
                    for (statIndex = 0; statIndex < skillInfoCount; statIndex++) {
                        byte skillType = stream.readByte();

                        switch (skillType) {
                            case 0:
                            case 4:
                                this.skillLevels[statIndex] = new short[4];
                                this.skillLevels[statIndex][0] = (short) skillType;
                                this.skillLevels[statIndex][1] = stream.readShort();
                                this.skillLevels[statIndex][2] = stream.readShort();
                                this.skillLevels[statIndex][3] = stream.readShort();
                                break;
                            default:
                                this.skillLevels[statIndex] = new short[3];
                                this.skillLevels[statIndex][0] = (short) skillType;
                                this.skillLevels[statIndex][1] = stream.readShort();
                                this.skillLevels[statIndex][2] = stream.readShort();
                        }
                    }
                    break;
                default:
                    // Three extra slots follow the ones read. With six read, slots has nine
                    // entries and the appended ones sit at indexes 6 to 8, the range release and
                    // removeEquipment work on.
                    this.slots = new Icon[skillInfoCount + 3];

                    for (statIndex = 0; statIndex < skillInfoCount; statIndex++) {
                        this.slots[statIndex] = new LinkedSlot(this, stream.readShort(), stream.readByte());
                    }

                    this.slots[skillInfoCount] = new LinkedSlot(this, 2, 6);
                    this.slots[skillInfoCount + 1] = new LinkedSlot(this, 2, 6);
                    this.slots[skillInfoCount + 2] = new LinkedSlot(this, 2, 6);
            }
        }

        byte mapTriggerCount = stream.readByte();
        // Created even for a count of zero, so setLevel can read its length once this method has
        // run.
        this.mapTriggers = new short[mapTriggerCount][];

        if (mapTriggerCount > 0) {
            for (statIndex = 0; statIndex < mapTriggerCount; statIndex++) {
                // The level byte is widened to a short; the third element starts at 0 so setLevel
                // fires the skill just once.
                this.mapTriggers[statIndex] = new short[] { stream.readShort(), stream.readByte(), 0
                        /* triggered flag */ };
            }
        }

        // Fires any level-gated skill the current level already meets, recomputes the experience
        // requirement and refills hp and mp.
        setLevel(this.level);
    }

    /**
     * Returns a new list on each call holding the active effects whose kind equals effectType,
     * empty when none match.
     */
    public final EffectList getEffectsOfType(byte effectType) {
        int effectCount = this.activeEffects.size();

        EffectList effects = new EffectList(3, 1);

        for (int effectLoop = 0; effectLoop < effectCount; effectLoop++) {
            Effect effect = (Effect) this.activeEffects.get(effectLoop);

            if (effect.kind == effectType) {
                effects.add(effect);
            }
        }

        return effects;
    }

    /**
     * The owner is set before the effect runs with event 1, so the trigger acts on this character;
     * the effect joins the list only after that first run, so a broadcast from inside it does not
     * reach it.
     */
    public final void addEffect(Effect effect) {
        effect.setOwner(this);
        effect.trigger((byte) 1);
        this.activeEffects.add(effect);
    }

    /**
     * Undoes in the reverse of addEffect: owner set, effect undone, removed from the list, and its
     * state cleared to null.
     */
    public final void removeEffect(Effect effect) {
        effect.setOwner(this);
        effect.undo();
        this.activeEffects.remove(effect);
        effect.setState(null);
    }

    public final void broadcast(byte event, Hero hero) {
        int effectCount = this.activeEffects.size();

        // The size is read once before the loop, so effects added while it runs are not reached
        // this round. Each effect's state is set to the hero before it runs, so it sees the caller
        // of this event.
        for (int loop = 0; loop < effectCount; loop++) {
            Effect effect = (Effect) this.activeEffects.get(loop);
            // Link effect to the events caller.
            effect.setState(hero);
            effect.trigger(event);
        }
    }

    /**
     * Five keys come from fields: level, chp (hp), cmp (mp), cexp (totalExp) and exp (the
     * next-level requirement). Any other key is a catalog stat and returns its value plus its
     * total; a value of 40 with a total of 15 gives 55.
     */
    public final int getStat(String statKey) {
        if ("level".equals(statKey)) {
            return this.level;
        }

        if ("chp".equals(statKey)) {
            return this.hp;
        }

        if ("cmp".equals(statKey)) {
            return this.mp;
        }

        if ("cexp".equals(statKey)) {
            return this.totalExp;
        }

        if ("exp".equals(statKey)) {
            return this.exp;
        }

        Stat stat = findStatByName(statKey);
        int baseValue = stat.getValue();

        int bonus = stat.getTotal();

        return baseValue + bonus;
    }

    public final int getStatById(int typeId) {
        return getStat(Catalog.keyOf(typeId));
    }

    /**
     * cexp adds the value to totalExp through addExp and can level up. level writes the byte
     * without setLevel's skill triggers, requirement or refill. exp has no case here and falls
     * through to the catalog stat. Other keys set the Stat base.
     */
    public final void setStat(String statKey, int value) {
        if ("level".equals(statKey)) {
            this.level = (byte) value;
        } else if ("chp".equals(statKey)) {
            setHp(value);
        } else if ("cmp".equals(statKey)) {
            setMp(value);
        } else if ("cexp".equals(statKey)) {
            addExp(value, true);
        } else {
            Stat stat = findStatByName(statKey);
            stat.setBase(value);
        }
    }

    private Stat findStatByName(String statKey) {
        int typeId = Catalog.idOf(statKey);
        return findStat(typeId);
    }

    /**
     * Linear scan of buffs by type; returns null when no stat has that type.
     */
    public final Stat findStat(int typeId) {
        Stat stat;

        for (int statLoop = 0; statLoop < this.buffs.size(); statLoop++) {
            stat = (Stat) this.buffs.get(statLoop);

            if (stat.type == typeId) {
                return stat;
            }
        }

        return null;
    }

    public final int getHp() {
        return this.hp;
    }

    public final int getTotalExp() {
        return this.totalExp;
    }

    public final int getExp() {
        return getStat("exp");
    }

    public final int getMiss() {
        return getStat("miss");
    }

    public final int getHuomian() {
        return getStat("huomian");
    }

    /**
     * Goes through setHp so the sum is clamped to 0 and the current max hp.
     */
    public final void addHp(int amount) {
        this.hp += amount;
        setHp(this.hp);
    }

    /**
     * Clamps to the range 0 to getStat("hp"): with a max of 120, 150 becomes 120 and -5 becomes 0.
     */
    public final void setHp(int newHp) {
        this.hp = newHp;

        if (this.hp < getStat("hp")) {
            if (this.hp <= 0) {
                this.hp = 0;
            }
        } else {
            this.hp = getStat("hp");
        }
    }

    /**
     * The cap depends on classType: -1 forces zero, 0 and 2 cap at 100, and 1 caps at
     * getStat("mp"). No case raises a negative value to 0, and any other classType leaves mp
     * unchanged.
     */
    private void setMp(int newMp) {
        switch (this.classType) {
            case -1:
                this.mp = 0;
                break;
            case 0:
            case 2:
                this.mp = newMp;

                if (this.mp > 100) {
                    this.mp = 100;
                }
                break;
            case 1:
                this.mp = newMp;

                if (this.mp >= getStat("mp")) {
                    this.mp = getStat("mp");
                }
        }
    }

    public final int getMp() {
        return this.mp;
    }

    /**
     * Matches setMp: only classType 1 reads the stat, and every other type, including -1, reports
     * 100.
     */
    public final int getMaxMp() {
        switch (this.classType) {
            case 1:
                return getStat("mp");
            default:
                return 100;
        }
    }

    public final void addMp(int amount) {
        this.mp += amount;
        setMp(this.mp);
    }

    /**
     * hp is set directly, not through setHp. Class 0 starts at 20 and class 2 at 50 of their 100
     * cap, class 1 starts full, and any other class keeps its mp.
     */
    public final void refillStats() {
        this.hp = getStat("hp");

        switch (this.classType) {
            case 0:
                setMp(20);
                break;
            case 1:
                setMp(getStat("mp"));
                break;
            case 2:
                setMp(50);
        }
    }

    public final int getMaxHp() {
        return getStat("hp");
    }

    /**
     * Each gated skill whose level is at or below the new level and has not fired is fetched as a
     * copy, given this owner, executed if not passive, kept in triggers and marked fired. A skill
     * gated at level 5 fires on setLevel(7) and not again on setLevel(8). Lowering the level does
     * not undo fired skills. Needs mapTriggers from loadMapState.
     */
    public final void setLevel(int value) {
        this.level = (byte) value;

        int skillCount = this.mapTriggers.length;

        for (int triggerLoop = 0; triggerLoop < skillCount; triggerLoop++) {
            if (this.mapTriggers[triggerLoop][1] <= value && this.mapTriggers[triggerLoop][2] == 0) {
                Skill skill = GameManager.findSkillCopy(this.mapTriggers[triggerLoop][0]);

                skill.setOwner(this);

                // Auto-run active skills.
                if (!skill.isPassive()) {
                    skill.execute();
                }

                this.triggers.add(skill);

                this.mapTriggers[triggerLoop][2] = 1;
            }
        }

        // Calculate experience needed to level up.
        int expRequirement = Utils.power(value, 2) * GameState2.getConfigInt("exptimefactor")
                + GameState2.getConfigInt("exprefactor");

        // Both config values are read on every call; the result is stored in exp, which
        // getStat("exp") and addExp read back.
        this.exp = expRequirement;

        // Recalculate growth for all stats.
        for (int statLoop = 0; statLoop < this.buffs.size(); statLoop++) {
            Stat stat = (Stat) this.buffs.get(statLoop);
            stat.setLevel(value);
        }

        // Every level change, including the one in load and each level gained in addExp, refills
        // hp and mp.
        refillStats();
    }

    /**
     * totalExp gains the amount whatever applyEffects is, but only with it set are requirements
     * paid off in a loop. Take a requirement of 100 that becomes 200 after the level-up: 30 held
     * plus 250 gained is 280, paying 100 leaves 180, below 200, so 1 is returned. At maxlevel the
     * leftover is pinned at the requirement and the loop stops.
     */
    public final int addExp(int amount, boolean applyEffects) {
        this.totalExp += amount;

        int levelsGained = 0;

        if (applyEffects) {
            while (this.totalExp >= getStat("exp")) {
                this.totalExp -= getStat("exp");

                if (this.level < GameState2.getConfigInt("maxlevel")) {
                    levelsGained++;
                    setLevel(this.level + 1);
                } else {
                    this.totalExp = getStat("exp");
                    break;
                }
            }
        }

        return levelsGained;
    }

    public final int gainExp(int amount) {
        return addExp(amount, true);
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Strips the bonuses of the items in slots 6 to 8 and the effects of fired skills, then drops
     * the slot and trigger arrays; setLevel and load need loadMapState to run again before use.
     */
    public final void release() {
        Item head = this.slots[6].occupant;
        Item body = this.slots[7].occupant;
        Item foot = this.slots[8].occupant;

        unapply(head);
        unapply(body);
        unapply(foot);

        for (int loop = 0; loop < this.triggers.size(); loop++) {
            Skill skill = (Skill) this.triggers.get(loop);
            skill.removeEffects();
        }

        this.triggers.clear();

        this.mapTriggers = null;
        this.slots = null;

        System.gc();
    }

    /**
     * Only fired skills whose isPassive() is true; active ones ran once in setLevel and are left
     * out.
     */
    public final EffectList getActiveTriggers() {
        EffectList result = new EffectList();

        for (int triggerLoop = 0; triggerLoop < this.triggers.size(); triggerLoop++) {
            Skill skill = (Skill) this.triggers.get(triggerLoop);

            if (skill.isPassive()) {
                result.add(skill);
            }
        }

        return result;
    }

    /**
     * Lists every level-gated skill, fired or not, from GameManager.findSkill; stateTurns carries
     * 0 for a fired skill and otherwise the level that fires it.
     */
    public final Skill[] getMapTriggers() {
        Skill[] skills = new Skill[this.mapTriggers.length];

        for (int triggerLoop = 0; triggerLoop < this.mapTriggers.length; triggerLoop++) {
            Skill skill = GameManager.findSkill(this.mapTriggers[triggerLoop][0]);

            if (this.mapTriggers[triggerLoop][2] == 1) {
                skill.stateTurns = 0;
            } else {
                skill.stateTurns = (byte) this.mapTriggers[triggerLoop][1];
            }

            skills[triggerLoop] = skill;
        }

        return skills;
    }

    /**
     * Null slots after release give an empty list; empty slots and items with a null recipe are
     * skipped.
     */
    public final EffectList getEquipmentList() {
        int slotCount = this.slots != null ? this.slots.length : 0;
        EffectList items = new EffectList();

        for (int loop = 0; loop < slotCount; loop++) {
            Item item = this.slots[loop].occupant;

            if (item != null && item.recipe != null) {
                items.add(item);
            }
        }

        items.compact();

        return items;
    }

    /**
     * Searches from index 6 and clears only the first slot holding an equal item; the item's stat
     * bonuses stay until unapplyItem is called.
     */
    public final void removeEquipment(Item item) {
        for (int slotLoop = 6; slotLoop < this.slots.length; slotLoop++) {
            Item slotItem = this.slots[slotLoop].occupant;

            if (slotItem != null && slotItem.equals(item)) {
                this.slots[slotLoop].occupant = null;
                break;
            }
        }
    }

    public final Icon[] getSlots() {
        return this.slots;
    }

    /**
     * Each bonusStats entry yields a stat type through Item.getRequirementSkill and an amount
     * through Item.getRequirementLevel. unapply subtracts what apply added, so the pair must see
     * the same bonusStats.
     */
    private final void unapply(Item item) {
        if (item == null) {
            return;
        }

        item.unlink();

        if (item.bonusStats != null) {
            for (int statLoop = 0; statLoop < item.bonusStats.length; statLoop++) {
                int type = Item.getRequirementSkill(item.bonusStats[statLoop]);
                int bonus = Item.getRequirementLevel(item.bonusStats[statLoop]);

                Stat stat = findStat(type);
                stat.addBonus(-bonus);
            }
        }
    }

    private final void apply(Item item) {
        if (item == null) {
            return;
        }

        item.resolve(this);

        if (item.bonusStats != null) {
            for (int statLoop = 0; statLoop < item.bonusStats.length; statLoop++) {
                int type = Item.getRequirementSkill(item.bonusStats[statLoop]);
                int bonus = Item.getRequirementLevel(item.bonusStats[statLoop]);

                Stat stat = findStat(type);
                stat.addBonus(bonus);
            }
        }
    }

    // Package-level access to the private apply/unapply helpers.
    static void applyItem(Character character, Item item) {
        character.apply(item);
    }

    static void unapplyItem(Character character, Item item) {
        character.unapply(item);
    }
}
