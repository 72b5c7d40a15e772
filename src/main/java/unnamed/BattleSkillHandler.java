/*
 * Runs the effect statements of one skill use in battle and collects their outcome. The
 * constructor registers this object on its own Interpreter. init resets the result fields and runs
 * the skill's actions from index 0, and handle then receives each effect code that matches accepts
 * (19 to 31 and 209). Every case pops its arguments from the end of the argument vector, so it
 * reads them in reverse of the order the script lists them. Results build up in actionState and
 * pendingDamage across statements: a recorded miss (actionState 1) makes codes 23, 29, 30 and 31
 * skip their effect, and code 23 turns pendingDamage into knockback.
 */
package unnamed;

import com.GameManager;

import java.util.Vector;

public final class BattleSkillHandler implements Handler {

    private final Interpreter interpreter = new Interpreter();
    private Skill fighter;
    /**
     * init sets -1 before any statement runs. Besides the listed values, code 21 sets 3 and codes
     * 30 and 31 set 5 and 6, and the last statement to write it wins.
     */
    public int actionState;     // 0=hit, 1=miss, 2=immune, 4=summon-fail
    /**
     * Signed: code 20 stores damage as a negative number, while codes 21, 30 and 31 store positive
     * amounts; code 23 reads it back for scaled knockback.
     */
    public int pendingDamage;
    private int skipFlag; // 0-not checked, 1-passed, -1-ineffective

    /**
     * Registers once per instance, so repeated init calls reuse the same Interpreter and
     * registration.
     */
    BattleSkillHandler() {
        interpreter.addHandler(this);
    }

    /**
     * Clears the three result fields so nothing carries over from an earlier skill, and sets
     * fighter before running because every handle case reads it.
     */
    final void init(Skill skill, EffectList effects) {
        actionState = -1;
        skipFlag = 0;
        pendingDamage = 0;
        fighter = skill;
        interpreter.runStatements(effects, skill.actions, 0);
    }

    public final boolean matches(int effectCode) {
        if (effectCode == 209) return true;
        return effectCode >= 19 && effectCode <= 31;
    }

    public final Object handle(Vector args, int effectCode) {
        switch (effectCode) {
            case 19: { // load stat
                // The popped argument's text is the stat key looked up on fighter.owner2. Wrapping
                // the value in a StatEffect lets later statements take it as an argument.
                String key = Interpreter.popLast(args).toString();
                return new StatEffect(fighter.owner2.getStat(key));
            }
            case 20: { // deal damage
                boolean selfDamage = ((StatEffect) Interpreter.popLast(args)).asBoolean();
                int baseDamage = ((StatEffect) Interpreter.popLast(args)).asInt();
                boolean forceRawDamage = ((StatEffect) Interpreter.popLast(args)).asBoolean();
                // getDuration doubles as the damage kind (1 physical, 2 magical). When the
                // caster's callback already holds an effect of that kind the action is immune and
                // pendingDamage is left unchanged.
                byte ownerType = fighter.getDuration();
                if (fighter.callback.hasEffectOfType(ownerType)) {
                    actionState = 2; // immune
                    break;
                }

                int finalDamage = baseDamage;
                Character attacker = fighter.callback.unitData;
                Character target = fighter.callback.target.unitData;

                // Any kind other than 1 or 2 skips both branches and keeps finalDamage equal to
                // baseDamage.
                switch (fighter.getDuration()) {
                    case 1: { // physical
                        if (!forceRawDamage) {
                            // A successful roll records a miss and returns before any damage is
                            // set. Example: getMiss 5 and target mingzhong 3 give 8 + 5 - 3 = 10
                            // for Utils.chance. forceRawDamage skips the roll.
                            int hitChance = 8 + attacker.getMiss() - target.getStat("mingzhong");
                            System.out.println("物理命中几率：" + hitChance); // 调试输出击中率
                            if (Utils.chance(hitChance)) {
                                actionState = 1;
                                return null;
                            }
                        }
                        if (selfDamage) {
                            int armorFlat = target.getStat("act");
                            int attackerDef = attacker.getStat("def");
                            int weight = GameState2.getConfigInt("hurtfactor");
                            int armorPen = GameState2.getConfigInt("deffactor");
                            int signedArmor = armorFlat * armorPen / 100;
                            int den = weight + Math.abs(attackerDef);
                            // Multiplication runs before the integer division. Example: act 50 and
                            // deffactor 40 give signedArmor 20; def 10 and hurtfactor 90 give den
                            // 100, so finalDamage = base + 50 - 200 / 100 = base + 48. den must be
                            // nonzero.
                            finalDamage = baseDamage + armorFlat - signedArmor * attackerDef / den;
                        }
                        break;
                    }
                    case 2: { // magical
                        if (!forceRawDamage) {
                            // Same miss rule as the physical branch, using getHuomian and the
                            // target's chuantou stat.
                            int hitChance = 8 + attacker.getHuomian() - target.getStat("chuantou");
                            System.out.println("法术命中几率：" + hitChance); // 调试输出击中率
                            if (Utils.chance(hitChance)) {
                                actionState = 1;
                                return null;
                            }
                        }
                        if (selfDamage) {
                            int armorFlat = target.getStat("hurt");
                            int beilv = target.getStat("beilv");
                            int magicPen = attacker.getStat("kangxing");
                            // Example: hurt 30 and getType() 2 add 30 * 3 / 3 = 30 to baseDamage.
                            int base = baseDamage + armorFlat * (fighter.getType() + 1) / 3;
                            // A percentage multiplier: beilv 20 and kangxing 10 give 110, so a
                            // base of 100 becomes about 110 after the fixed-point multiply.
                            int penPct = 100 + beilv - magicPen;
                            // Fixed-point multiply: base * (penPct/100)
                            int baseFixed = FixedMath.fromInt(base);
                            int penFixed = FixedMath.fromInt(penPct);
                            int scaleFixed = FixedMath.divide(penFixed, FixedMath.fromInt(100));
                            finalDamage = FixedMath.toInt(FixedMath.multiply(baseFixed, scaleFixed));
                        }
                        break;
                    }
                }
                // A baseDamage of -1 records no damage: pendingDamage and actionState keep their
                // current values.
                if (baseDamage != -1) {
                    if (fighter.callback.isDead) {
                        // Shifting before dividing keeps precision: 90 becomes 180 / 3 = 60.
                        finalDamage = (finalDamage << 1) / 3;
                    }
                    // Multiplies by the target's hitCount, so a code 22 statement must run earlier
                    // to raise the number of hits.
                    pendingDamage = -(Utils.scaleDamage(finalDamage) * fighter.callback.target.hitCount);
                    actionState = 0;
                }
                break;
            }
            case 21: { // add health
                int amount = ((StatEffect) Interpreter.popLast(args)).asInt();
                boolean selfScaled = ((StatEffect) Interpreter.popLast(args)).asBoolean();
                boolean percent = ((StatEffect) Interpreter.popLast(args)).asBoolean();
                Character target2 = fighter.callback.target.unitData;
                // The percentage is taken of the caster's max HP, not the target's: 500 max HP and
                // amount 20 give 100.
                if (percent) {
                    Character attacker = fighter.callback.unitData;
                    pendingDamage = attacker.getMaxHp() * amount / 100;
                } else {
                    pendingDamage = amount;
                    // Only this scaled path applies the target's hurt and beilv stats and
                    // Utils.scaleDamage; it has no kangxing term.
                    if (selfScaled) {
                        int armorFlat = target2.getStat("hurt");
                        int beilv = target2.getStat("beilv");
                        int base = amount + armorFlat * (fighter.getType() + 1) / 3;
                        int penPct = 100 + beilv;
                        // Fixed-point multiply: base * (penPct/100)
                        int baseFixed = FixedMath.fromInt(base);
                        int penFixed = FixedMath.fromInt(penPct);
                        int scaleFixed = FixedMath.divide(penFixed, FixedMath.fromInt(100));
                        pendingDamage = Utils.scaleDamage(FixedMath.toInt(FixedMath.multiply(baseFixed, scaleFixed)));
                    }
                }
                // Set even when an earlier statement recorded a miss.
                actionState = 3;
                break;
            }
            case 22: { // set hit count
                int hits = ((StatEffect) Interpreter.popLast(args)).asInt();
                int playerAttack = ((StatEffect) Interpreter.popLast(args)).asInt();
                // Only raises hitCount, never lowers it; the byte cast keeps only the low 8 bits
                // of hits.
                if (Utils.chance(playerAttack) && hits > fighter.callback.target.hitCount) {
                    fighter.callback.target.hitCount = (byte) hits;
                }
                break;
            }
            case 23: { // knockback
                int distance = ((StatEffect) Interpreter.popLast(args)).asInt();
                boolean scaled = ((StatEffect) Interpreter.popLast(args)).asBoolean();
                if (actionState != 1) {
                    if (scaled) {
                        // Replaces any earlier knockback rather than adding. pendingDamage from
                        // code 20 is negative, so -200 with distance 10 gives 20.
                        fighter.callback.target.knockback = -(pendingDamage * distance / 100);
                    } else {
                        fighter.callback.target.knockback += distance;
                    }
                }
                break;
            }
            case 24: { // animation list
                applyTagList(args);
                break;
            }
            case 25: {
                fighter.callback.resetCooldowns();
                break;
            }
            case 26: { // animation index
                int animIndex = ((StatEffect) Interpreter.popLast(args)).asInt();
                fighter.callback.startEffectAnimation(animIndex);
                break;
            }
            case 27: { // apply effect
                // Once the skill has executed, none of the five arguments are popped and they stay
                // in args.
                if (!fighter.executed) {
                    int effectType = ((StatEffect) Interpreter.popLast(args)).asInt();
                    int strength = ((StatEffect) Interpreter.popLast(args)).asInt();
                    int duration = ((StatEffect) Interpreter.popLast(args)).asInt();
                    int stackMode = ((StatEffect) Interpreter.popLast(args)).asInt();
                    StatEffect turnsArg = (StatEffect) Interpreter.popLast(args);
                    // The fifth argument is optional; a null pop gives 0 turns.
                    int turns = turnsArg == null ? 0 : turnsArg.asInt();
                    Effect abnormal = new Effect();
                    abnormal.kind = (byte) effectType;
                    abnormal.value = strength;
                    abnormal.duration = duration;
                    abnormal.stackMode = stackMode;
                    abnormal.turns = (short) turns;
                    fighter.addEffect(abnormal);
                }
                break;
            }
            case 28: { // summon
                int levelOffset = ((StatEffect) Interpreter.popLast(args)).asInt();
                StatEffect typeArg = (StatEffect) Interpreter.popLast(args);
                int summonType = typeArg == null ? 0 : typeArg.asInt();
                Hero summon = GameManager.heroLib.createHero(fighter.callback.team, levelOffset, summonType, false);
                if (summon != null) {
                    // The spawn animation is built only when power is positive. It starts with
                    // drawing disabled and is queued as a back effect on the summon, with an
                    // ElementAction tied to this handler.
                    if (fighter.power > 0) {
                        ElementAction action = new ElementAction(this, summon);
                        MoveController spawnFx = Hero.createEffect(fighter.power, 1, fighter.callback, action);
                        spawnFx.setDrawEnabled(false);
                        summon.addBackEffect(spawnFx);
                    }
                } else {
                    actionState = 4; // summon-fail
                    return null;
                }
                break;
            }
            case 29: {
                // skipFlag caches the first resistance roll for the whole run. Once set to -1 (a
                // failed roll or a refused buff), every later code 29 does nothing, and once set
                // to 1 the check is not rolled again.
                if (skipFlag == -1 || actionState == 1) {
                    break; // missed or ineffective
                }
                if (skipFlag == 0) {
                    if (!fighter.isSingleTarget()) {
                        skipFlag = 1;
                    } else {
                        // The caster's yizhi stat lowers the pass chance, which is clamped at 0:
                        // yizhi 30 gives 70, and 120 gives 0.
                        int chance = 100 - fighter.callback.unitData.getStat("yizhi");
                        if (chance <= 0) chance = 0;
                        if (Utils.chance(chance)) {
                            skipFlag = 1;
                        } else {
                            // The arguments are left unpopped.
                            skipFlag = -1;
                            break;
                        }
                    }
                }
                // When the bias roll fails, the five remaining arguments stay in args and skipFlag
                // stays 1, so a later code 29 rolls bias again.
                int bias = ((StatEffect) Interpreter.popLast(args)).asInt();
                if (!Utils.chance(bias)) {
                    break;
                }
                int tier = ((StatEffect) Interpreter.popLast(args)).asInt();
                int energy = ((StatEffect) Interpreter.popLast(args)).asInt();
                boolean cover = ((StatEffect) Interpreter.popLast(args)).asBoolean();
                int height = ((StatEffect) Interpreter.popLast(args)).asInt();
                int width = ((StatEffect) Interpreter.popLast(args)).asInt();
                Building clone = GameManager.cloneBuff(tier, height, width, energy, cover);
                // A buff that the callback reports as not attackable blocks every later code 29 in
                // this run.
                if (!fighter.callback.isAttackable(clone)) {
                    skipFlag = -1;
                }
                break;
            }
            case 30:
                // Code 30 (status 5) also reads a percent flag; code 31 (status 6) reads only the
                // magnitude.
                applySetStatus(args, 5);
                break;
            case 31:
                applySetStatus(args, 6);
                break;
            case 209: { // icon style
                int icon = ((StatEffect) Interpreter.popLast(args)).asInt();
                // Stored as a short, so only the low 16 bits are kept.
                fighter.callback.effectId = (short) icon;
                break;
            }
        }
        return null;
    }

    /**
     * Arguments are popped before the miss check, so they are consumed even when nothing is
     * applied. The percent form uses the caster's max HP: 400 with magnitude 25 gives 100.
     */
    private final void applySetStatus(Vector args, int status) {
        boolean percent = false;
        int magnitude = ((StatEffect) Interpreter.popLast(args)).asInt();
        if (status == 5) {
            percent = ((StatEffect) Interpreter.popLast(args)).asBoolean();
        }
        if (actionState == 1) {
            return; // missed
        }
        if (percent) {
            pendingDamage = fighter.callback.unitData.getMaxHp() * magnitude / 100;
        } else {
            pendingDamage = magnitude;
        }
        actionState = status;
    }
    private final void applyTagList(Vector args) {
        // The argument is a comma-separated list of integers, and each is started in order: "3,7"
        // starts animation 3 and then 7.
        String tags = ((StatEffect) Interpreter.popLast(args)).toString();
        String[] parts = Utils.split(tags, ',');
        for (int i = 0; i < parts.length; i++) {
            fighter.callback.startAnimation(Utils.parseInt(parts[i]));
        }
    }
}
