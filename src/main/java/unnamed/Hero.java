/*
 * Models one combat unit on the battle screen: its position, team, character data, animation cell
 * and attached visual effects. place binds the unit to an animation cell and must run before
 * anything that touches the cell, the character data or the animator. stepTurn advances a per-turn
 * phase counter. setState drives the animation states, and savedParam records which state finish
 * or deactivate re-enters next. On a defending hero, performAttack applies the outcome that the
 * attacker stored in pendingOutcome, hp and its own knockback fields. Many fields are reached
 * through the package-level static accessors at the end, and some effect layers and highlights are
 * shared BattleScreen statics.
 */
package unnamed;

import com.GameCanvas;
import com.GameManager;
import java.util.Vector;

public final class Hero implements Stateful, Updatable, AnimationListener {
    public short x;
    public short y;
    
    /**
     * Identifies the hero in log output, and filterMessages keeps only messages whose third byte
     * equals it.
     */
    public byte camp;
    public byte level;
    public Character unitData;
    
    /**
     * When above zero during a hit, this is passed to GameCanvas.startShake; performAttack sets it
     * back to 0 after every outcome.
     */
    public short effectId;
    
    /**
     * When false, render draws nothing at all for this hero, not even its effects.
     */
    private boolean active; 
    public byte team;   // 阵营
    
    /**
     * Shared by every Hero: the HP and MP bars are drawn only while this is set.
     */
    static boolean showHealthBar;
    
    /**
     * The state that finish and deactivate feed back into setState. Each state records its
     * successor: 1 stores 6, 3 stores 4, 5 stores 7, and 0, 6 and 7 store 0.
     */
    private byte savedParam; 
    /**
     * getStatusCode yields 3 when HP is at or below zero and 0 otherwise; the other values are
     * entered through setState.
     */
    private byte state;
    /**
     * Set when the first target is on this hero's own team and the cell was flipped; other classes
     * read and clear it through the static accessors.
     */
    private boolean attackPending; 
    /**
     * A negative value makes canAct return true. Phase 4 sets it to -1, but reset sets it to 0.
     */
    private byte skillSlot;  
    /**
     * Marks that queueMove loaded nextCell. The switch to that cell is deferred until the next
     * performAttack.
     */
    private boolean skillQueued; 
    private boolean auraActive;
    /**
     * A true value here or in hasActed makes phase 2 of stepTurn skip straight to the end of the
     * turn.
     */
    public boolean isDead;
    
    public boolean hasActed; 
    /**
     * Guards state 6 so its SetupThread starts at most once per turn; it is cleared when stepTurn
     * reaches phase 4.
     */
    private boolean inCounterAttack;  
    
    /**
     * Filled through setTargetsOf. State 1 reads entry 0 for radius-1 skills, and tickTarget calls
     * performAttack on every entry.
     */
    private Hero[] targets;
    public EffectList2 animator;
    private AnimationPlayer currentCell;
    private AnimationPlayer nextCell;
    /**
     * The cell given to place, used by moveToNextCell when no other cell is queued.
     */
    private AnimationPlayer homeCell;
    /**
     * Set to this hero by place. It is passed as the source or follow target of created effects,
     * and its auraCount gates hasMatchingEffect.
     */
    private Hero owner;
    /**
     * Loaded once in the static initializer. It replaces a null skill in setSkill and is restored
     * by reset, so currentSkill is not left null by these paths.
     */
    private static final Skill defaultSkill;
    private Skill currentSkill;
    
    Vector messages;
    EffectList skillList;
    EffectList effectList;
    
    int selectedIndex = -1;
    /**
     * Copied from BattleScreen.field when the hero is constructed, so that field must already be
     * assigned.
     */
    private Battlefield turnController;
    /**
     * The stepTurn phase counter, 0 to 4. Phase 3 has no case, so stepTurn keeps returning false
     * until finishAction(true) or setStatusOf moves it to 4.
     */
    private byte phase; 

    /**
     * Read on the attacker: a value above 1 makes the defender show its damage as kind 2. Each
     * performAttack puts it back to 1.
     */
    public byte hitCount; 
    /**
     * On a defending hero, this holds the attacker. performAttack reads that attacker's skill and
     * hit extras, and state 7 applies this hero's knockback back to it.
     */
    public Hero target;  
    /**
     * A signed HP amount. On the attacker it is added to its own HP when a hit lands; on the
     * defender, state 7 subtracts it from the attacker.
     */
    public int knockback;  
    public int extraEffectId;
    /**
     * -1 means no outcome. Otherwise it selects the branch of performAttack: 0 hit, 1 and 2 kind-3
     * numbers, 3 plain HP change, 5 and 6 MP gain.
     */
    private byte pendingOutcome; 
    /**
     * The signed amount for the pending outcome, added to the unit's HP or MP by performAttack.
     * For a hit it is first scaled by a difficulty percentage.
     */
    public int hp;
    
    /**
     * Layers owned by this hero: render paints backEffects before the sprite and frontEffects
     * after it.
     */
    private final LayerManager frontEffects; 
    private final LayerManager backEffects; 
    /**
     * -1 hides the overlay; any value of 0 or more draws the shared overlayRenderer over the
     * sprite.
     */
    private int overlayEffectId; 
    
    /**
     * One instance shared by all heroes, so its frame and position are those set by the most
     * recent call.
     */
    private static final Menu overlayRenderer;

    /**
     * These defaults match the values performAttack restores after every hit.
     */
    public Hero() {
        this.hitCount = 1;
        this.pendingOutcome = -1;
        this.active = true;
        
        this.frontEffects = new LayerManager();
        this.backEffects = new LayerManager();
        this.overlayEffectId = -1;
        
        this.turnController = BattleScreen.field;
        this.currentSkill = defaultSkill;
    }

    public static Skill getDefaultSkill() {
        return defaultSkill;
    }

    /**
     * team must be set before this call, because attachTo chooses the facing from it. attachTo
     * runs before animator is created, which works only because states 0 and 3 do not use the
     * animator.
     */
    public final void place(AnimationPlayer cell, Character character, int posX, int posY) {
        this.x = (short)posX;
        this.y = (short)posY;
        this.unitData = character;
        this.skillList = this.unitData.getActiveTriggers();

        this.effectList = this.unitData.getEquipmentList();
        this.attachTo(cell, true);
        this.homeCell = cell;
        this.animator = new EffectList2(this);
        this.owner = this;
    }

    private void attachTo(AnimationPlayer cell, boolean initial) {
        cell.setListener(this);
        // Team 2 expects speed 1 and every other team expects 2. For example, a team-1 hero on a
        // cell whose speed is 1 gets flipped.
        int expectedSpeed = this.team == 2 ? 1 : 2;
        if (cell.speed != expectedSpeed) {
            cell.flip();
        }

        cell.step((byte)0);
        cell.applyOffset(this);
        this.currentCell = cell;
        // The initial attach derives the state from HP. A later attach re-enters savedParam only
        // when the hero is its own attacker, so target must be non-null here.
        if (initial) {
            this.setState(this.getStatusCode());
        } else if (this.target.equals(this)) {
            this.setState(this.savedParam);
        }

        // Moves the attached effects onto the new cell's coordinates.
        this.updateEffects();
    }

    /**
     * The frame is fetched now, but currentCell does not change until performAttack sees
     * skillQueued.
     */
    public final void queueMove(int animationId) {
        this.nextCell = GameManager.modeLib.getFrame(animationId);
        this.skillQueued = true;
    }

    public final void moveToNextCell() {
        if (this.nextCell != null) {
            this.currentCell = this.nextCell;
            this.nextCell = null;
        } else {
            this.currentCell = this.homeCell;
        }

        // The state is recomputed from HP, so a hero with zero HP lands in the death state on the
        // new cell.
        this.setState(this.getStatusCode());
        this.updateEffects();
    }

    public final boolean isAttackable(Building building) {
        return this.animator.addEffect(building);
    }

    public final void startAnimation(int type) {
        this.animator.removeByType(type);
    }

    public final void startEffectAnimation(int flags) {
        this.animator.removeByFlags(flags);
    }

    public final void setPosition(int posX, int posY) {
        this.x = (short)posX;
        this.y = (short)posY;
        this.currentCell.applyOffset(this);
    }

    /**
     * Every skill and item recipe loses one turn and is clamped at zero: 2 becomes 1, and 0
     * becomes -1 and then 0. skillList and effectList must already have been set by place.
     */
    public final void decrementCooldowns() {
        int i;
        Skill skill;
        for(i = 0; i < this.skillList.size(); ++i) { 
            skill = (Skill)this.skillList.get(i);
            --skill.cooldownTurns;
            if (skill.cooldownTurns <= 0) {
                skill.cooldownTurns = 0;
            }
        }

        for(i = 0; i < this.effectList.size(); ++i) {
            skill = ((Item)this.effectList.get(i)).recipe;
            --skill.cooldownTurns;
            if (skill.cooldownTurns <= 0) {
                skill.cooldownTurns = 0;
            }
        }

        this.animator.tickTimers();
    }

    public final void resetCooldowns() {
        int i;
        Skill skill;
        for(i = 0; i < this.skillList.size(); ++i) {
            skill = (Skill)this.skillList.get(i);
            skill.cooldownTurns = 0;
        }

        for(i = 0; i < this.effectList.size(); ++i) {
            skill = ((Item)this.effectList.get(i)).recipe;
            skill.cooldownTurns = 0;
        }

    }

    /**
     * The highlight is one shared BattleScreen object, so enabling aura on a second hero moves it
     * there. Disabling only clears the flag and leaves the image and position untouched.
     */
    public final void setAura(boolean enabled) {
        this.auraActive = enabled;
        if (enabled) {
            if (this.team == 2) {
                BattleScreen.selectHighlight.setImage(BattleScreen.selectWindow);
            } else {
                BattleScreen.selectHighlight.setImage(BattleScreen.levelWindow);
            }

            // The highlight is placed five pixels above the cell's top.
            BattleScreen.selectHighlight.setPosition(this.currentCell.getX(), this.currentCell.getY() - 5);
        }
    }

    public final void setSkill(int slot, Skill skill) {
        this.skillSlot = (byte)slot;
        if (skill == null) {
            this.currentSkill = defaultSkill;
        } else {
            this.currentSkill = skill;
        }

    }

    public final void reset() {
        this.skillSlot = 0;
        this.phase = 0;
        this.pendingOutcome = -1;
        this.currentSkill = defaultSkill;
        this.isDead = false;
        this.hasActed = false;
    }

    /**
     * The vector is reused between calls. Every element of source must be a byte array with at
     * least three entries.
     */
    final void filterMessages(Vector source) {
        if (this.messages == null) {
            this.messages = new Vector(2, 1);
        } else {
            this.messages.removeAllElements();
        }

        for(int i = 0; i < source.size(); ++i) {
            byte[] message;
            if ((message = (byte[])source.elementAt(i))[2] == this.camp) {
                this.messages.addElement(message);
            }
        }
    }

    public final void setEnabled(boolean enabled) {
        this.active = enabled;
    }

    /**
     * Returns true only on the call that completes phase 4. Starting from 0, the first two calls
     * just advance; the third evaluates the action and either sets 4, so the fourth call returns
     * true, or starts an AttackThread and stays at 3.
     */
    public final boolean stepTurn() {
        // A dead hero jumps straight to phase 4, so its turn ends on this call.
        if (this.state == 3) {
            this.phase = 4;
        }

        switch(this.phase) {
        case 0:
            ++this.phase;
            return false;
        case 1:
            ++this.phase;
            return false;
        case 2:
            ++this.phase;
            // Checks run in order: already acted or dead; no counter attack yet and able to act;
            // then the skill's duration and radius against the energy checks. Only if none apply
            // is the attack thread started.
            if (!this.hasActed && !this.isDead) {
                if (!this.inCounterAttack && this.canAct()) {
                    this.phase = 4;
                } else if (this.matchesType2(this.currentSkill.getDuration())) {
                    this.phase = 4;
                } else if (this.matchesType1(this.currentSkill.getRadius())) {
                    this.phase = 4;
                } else {
                    new AttackThread(this).start();
                }
            } else {
                this.phase = 4;
            }

            return false;
        case 4:
            this.inCounterAttack = false;
            this.skillSlot = -1;
            this.phase = 0;
            System.out.println("(英雄" + this.camp + "):结束战斗！");
            return true;
        default:
            return false;
        }
    }

    /**
     * The argument is ignored. A hero that is in state 3 returns to state 0 when its max HP is
     * positive.
     */
    public final void restoreHealth(boolean unused) {
        this.unitData.setHp(this.unitData.getMaxHp());
        this.setState(this.getStatusCode());
    }

    public final void setHp(int amount) {
        this.applyHp(amount, false);
    }

    /**
     * Only classType 1 units respond: the amount is shown as kind 4 and added to MP. Other classes
     * ignore the call.
     */
    public final void takeDamage(int amount) {
        if (this.unitData.classType == 1) {
            this.notifyBattle(amount, 4);
            this.unitData.addMp(amount);
        }

    }

    /**
     * The display kind is 2 for a multi-hit regardless of sign, 1 for a negative amount and 0
     * otherwise. For example, -12 on a single hit shows kind 1, and 0 shows kind 0.
     */
    private void applyHp(int amount, boolean multiHit) {
        if (multiHit) {
            this.notifyBattle(amount, 2);
        } else if (amount < 0) {
            this.notifyBattle(amount, 1);
        } else {
            this.notifyBattle(amount, 0);
        }

        this.unitData.addHp(amount);
    }

    public final int getProgress() {
        return this.currentCell.getX();
    }

    /**
     * Vertical midpoint of the cell: with y 100 and getSize(1) 40, the result is 100 + 20 = 120.
     */
    public final int getTarget() {
        AnimationPlayer cell;
        return (cell = this.currentCell).getY() + cell.getSize(1) / 2;
    }

    private int getBottomY() {
        return this.currentCell.getY() + this.currentCell.getSize(1);
    }

    private byte getStatusCode() {
        int currentHp = this.unitData.getHp();
        if (currentHp <= 0) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Team 1 maps to 2, team 2 maps to 1, and every other team maps to 0.
     */
    public final byte getKind() {
        if (this.team == 1) {
            return 2;
        } else {
            return (byte)(this.team == 2 ? 1 : 0);
        }
    }

    public final boolean isAlive() {
        return this.unitData.getHp() > 0;
    }

    public final int getSpeed() {
        return this.unitData.getStat("sudu");
    }

    /**
     * Returns the first active trigger whose getCount equals the id. It returns null if nothing
     * matches or if place has not yet set skillList.
     */
    public final Skill findSkillById(int skillId) {
        if (this.skillList == null) {
            return null;
        } else {
            for(int i = 0; i < this.skillList.size(); ++i) {
                Skill skill;
                if ((skill = (Skill)this.skillList.get(i)).getCount() == skillId) {
                    return skill;
                }
            }

            return null;
        }
    }

    /**
     * The loop exists so that state 6 can fall through into state 0 within the same call. Every
     * other branch returns after one pass.
     */
    public final void setState(byte newState) {
        while (true) {
            this.state = newState;
            
            switch(this.state) {
            case 0:
                this.currentCell.step((byte)0);
                this.savedParam = 0;
                return;
                
            case 1:
                // A radius-1 skill hides both effect layers, registers with the turn controller
                // and moves the cell onto the first target. targets must therefore hold at least
                // one hero.
                if (this.currentSkill.getRadius() == 1) {
                    this.frontEffects.setEnabled(false);
                    this.backEffects.setEnabled(false);
                    
                    this.turnController.registerHero(this);
                    if (this.targets[0].team == this.team) {
                        this.currentCell.flip();
                        this.attackPending = true;
                    }
                    
                    this.currentCell.applyOffset(this.targets[0]);
                }
                this.savedParam = 6;
                byte skillSpeed = this.currentSkill.getSpeed();
                if (this.currentCell.step(skillSpeed) == -1) {
                    // 根据技能范围选择备用动作
                    int fallbackStep = this.currentSkill.getRadius() == 2 ? 5 : 4;
                    this.currentCell.step((byte)fallbackStep);
                    return;
                }
                break;

            case 3: // 死亡状态
                this.unitData.setHp(0);
                this.savedParam = 4;
                this.currentCell.seekFrame((byte)2, (byte)3);
                return;

            // State 4 is stored as 3 and only clears the animator, leaving the death animation
            // already on the cell alone.
            case 4:
                this.state = 3;
                this.animator.clear();
                return;

            case 5: // 受击阶段
                this.savedParam = 7;
                this.currentCell.step((byte)1);
                return;
                
            // When a counter attack is already running, the state stays 6. Otherwise a SetupThread
            // starts and the loop re-enters as state 0.
            case 6:
                this.savedParam = 0;
                if (this.inCounterAttack) {
                    return;
                }
                this.inCounterAttack = true;
                new SetupThread(this).start();

                newState = 0;
                continue;

            case 7:
                this.savedParam = 0;
                
                // Knockback is reflected only when the attacker's skill has radius 1 and the HUD's
                // target is this hero. target is cleared afterwards, so it is not reached again
                // until it is reassigned.
                if (this.target.currentSkill.getRadius() == 1 && BattleScreen.hud.target.equals(this)) {
                    this.unitData.broadcast((byte)3, this);
                    if (this.knockback > 0) {
                        this.target.applyHp(-this.knockback, false);
                        if (this.extraEffectId > 0) {
                            MoveController effect;
                            (effect = createEffect(this.extraEffectId, 1, this.owner, this.target)).disableUpdate(false);
                            this.target.addBackEffect(effect);
                            this.target.currentCell.step((byte)1);
                        }

                        this.knockback = 0;
                    }
                }

                this.finishAction(false);
                this.target = null;
                return;

            default:
                break;
            }
            return;
        }

    }

    public final byte getState() {
        return this.state;
    }

    /**
     * Passing true also forces stepTurn into its final phase.
     */
    final void finishAction(boolean endTurn) {
        this.setState(this.getStatusCode());
        if (endTurn) {
            this.phase = 4;
        }

    }

    /**
     * Only effects of type 8 are searched, and a value of -1 matches any requested type.
     */
    public final boolean hasEffectOfType(int type) {
        if (this.unitData.passiveCount > 0) {
            EffectList effects = this.unitData.getEffectsOfType((byte)8);

            for(int i = 0; i < effects.size(); ++i) {
                Effect effect = (Effect)effects.get(i);
                boolean matches = effect.value == -1 ? true : effect.value == type;
                if (matches) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Matching is by bitwise overlap: an effect duration of 6 (binary 110) matches a building hp
     * of 2 (binary 010), but does not match 1.
     */
    public final boolean hasMatchingEffect(Building building) {
        if (this.owner.unitData.auraCount > 0) {
            EffectList effects = this.unitData.getEffectsOfType((byte)8);

            for(int i = 0; i < effects.size(); ++i) {
                Effect effect = (Effect)effects.get(i);
                boolean matches = (effect.duration & building.hp) != 0;
                if (matches) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With a slot selected, the hero can act when slot A and energy A are both positive, or when
     * slot B and energy B are both positive.
     */
    public final boolean canAct() {
        if (this.skillSlot < 0) {
            return true;
        } else {
            byte slotA = this.unitData.slotA;
            byte energyA = this.unitData.energyA;
            byte slotB = this.unitData.slotB;
            byte energyB = this.unitData.energyB;
            return slotA > 0 && energyA > 0 || slotB > 0 && energyB > 0;
        }
    }

    public final boolean matchesType1(int type) {
        return this.unitData.energyB > 0 && type == 1;
    }

    public final boolean matchesType2(int type) {
        byte energyA = this.unitData.energyA;
        return energyA > 0 && type == 2;
    }

    /**
     * When the skill's power is zero or below and the hero is in state 1, each target resolves its
     * outcome at once. When power is positive, the shared title and world layers are shown
     * instead, and each of their layers must be a MoveController.
     */
    public final void tickTarget() {
        System.out.println("触发施法或攻击行为！当前技能特效ID为：" + this.currentSkill.power);
        int i;
        if (this.state == 1 && this.currentSkill.power <= 0) {
            for(i = 0; i < this.targets.length; ++i) {
                this.targets[i].performAttack();
            }
        }

        if (this.currentSkill.power > 0) {
            for(i = 0; i < BattleScreen.titleLayer.getLayerCount(); ++i) {
                MoveController effect;
                (effect = (MoveController)BattleScreen.titleLayer.getLayer(i)).setDrawEnabled(true);
            }

            for(i = 0; i < BattleScreen.worldLayer.getLayerCount(); ++i) {
                MoveController overlay;
                (overlay = (MoveController)BattleScreen.worldLayer.getLayer(i)).setDrawEnabled(true);
            }
        }

    }

    /**
     * Runs on the defender, with target pointing at the attacker. A queued cell is attached first
     * so the reaction plays on it.
     */
    private final void performAttack() {
        Skill attackerSkill = this.target.currentSkill;
        System.out.println("(英雄" + this.target.camp + ")使用技能ID：" + attackerSkill.getCount() + " 攻击(英雄" + this.camp + ")");
        if (this.skillQueued) {
            this.attachTo(this.nextCell, false);
            this.nextCell = null;
            this.skillQueued = false;
        }

        this.animator.relinkAll();
        switch(this.pendingOutcome) {
        case 0: // 命中
            if (this.target.team == 1) {
                switch(GameManager.saveState) {
                case 0:
                    // Integer percentage scaling that truncates: hp 40 with a config value of 150
                    // gives 60. A saveState outside 0 to 2 leaves hp unscaled. Attacks from team 1
                    // use the Hurt keys; all others use the ByHurt keys.
                    this.hp = this.hp * GameState2.getConfigInt("simpHurt") / 100;
                    break;
                case 1:
                    this.hp = this.hp * GameState2.getConfigInt("normalHurt") / 100;
                    break;
                case 2:
                    this.hp = this.hp * GameState2.getConfigInt("hardHurt") / 100;
                }
            } else {
                switch(GameManager.saveState) {
                case 0:
                    this.hp = this.hp * GameState2.getConfigInt("simpByHurt") / 100;
                    break;
                case 1:
                    this.hp = this.hp * GameState2.getConfigInt("normalByHurt") / 100;
                    break;
                case 2:
                    this.hp = this.hp * GameState2.getConfigInt("hardByHurt") / 100;
                }
            }

            this.applyHp(this.hp, this.target.hitCount > 1);
            if (this.effectId > 0) {
                GameCanvas.startShake(true, this.effectId);
            }

            // The attacker's knockback is added to the attacker's own HP, and its extra effect
            // attaches to this hero's shared layers.
            if (this.target.knockback > 0) {
                this.target.applyHp(this.target.knockback, false);
                MoveController effect;
                if (this.target.extraEffectId > 0) {
                    (effect = createEffect(this.target.extraEffectId, 1, this.target, this.owner)).disableUpdate(false);
                    this.addBackEffect(effect);
                }
            }

            if (this.target.unitData.classType == 0) {
                this.target.unitData.addMp(10);
            }

            if (this.unitData.classType == 0) {
                this.unitData.addMp(10);
            }

            this.animator.tickDurations();
            this.setState((byte)5);
            break;
        case 1:
            if (this.unitData.classType == 2) {
                this.unitData.addMp(15);
            }

            this.notifyBattle(1, 3);
            break;
        case 2:
            this.notifyBattle(0, 3);
            break;
        case 3:
            // A plain HP change with no state change; the action is finished unless the hero
            // targeted itself.
            this.applyHp(this.hp, false);
            if (!this.target.equals(this)) {
                this.finishAction(false);
            }
            break;
        case 5:
            this.takeDamage(this.hp);
            break;
        case 6:
            if (this.unitData.classType == 0 || this.unitData.classType == 2) {
                this.notifyBattle(this.hp, 4);
                this.unitData.addMp(this.hp);
            }
            break;
        default:
            break;
        }

        // Clears both sides' per-hit data so the next attack starts from the constructor defaults.
        this.effectId = 0;
        this.pendingOutcome = -1;
        this.target.pendingOutcome = -1;
        this.target.hitCount = 1;
        this.target.knockback = 0;
        this.target.extraEffectId = 0;
    }

    /**
     * Both finish and deactivate advance to the successor state that setState recorded.
     */
    public final void finish() {
        this.setState(this.savedParam);
    }

    public final void deactivate() {
        this.setState(this.savedParam);
    }

    public final void activate() {
        this.performAttack();
    }

    /**
     * The effect starts at the source cell's x plus its offset 0 and at the source's vertical
     * midpoint, then follows followTarget.
     */
    public static final MoveController createEffect(int effectId, int animState, Hero source, Stateful followTarget) {
        MoveController effect;
        (effect = GameManager.modeLib.getAnimation(effectId)).setAnimState(animState);
        int offset = source.currentCell.getOffset(0);
        effect.updateFollow(source.currentCell.getX() + offset, source.getTarget());
        effect.setTarget(followTarget);
        return effect;
    }

    /**
     * Repositions by slot: front slot 1 goes to the bottom, 2 to the midpoint and 4 to the top,
     * while 3 and others stay put; back slot 3 goes to the midpoint and 5 to the top.
     */
    private void updateEffects() {
        if (this.state == 3) {
            // 死亡状态下不更新附加效果的位置
        } else {
            int i;
            MoveController effect;
            int effectX;
            for(i = 0; i < this.frontEffects.getLayerCount(); ++i) {

                switch((effect = (MoveController)this.frontEffects.getLayer(i)).slot) {
                    case 1:
                        effect.moveTo(this.getProgress(), this.getBottomY());
                        break;
                    case 2:
                        effect.moveTo(this.getProgress(), this.getTarget());
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        effectX = this.getProgress();
                        effect.moveTo(effectX, this.currentCell.getY());
                }
            }

            for(i = 0; i < this.backEffects.getLayerCount(); ++i) {
                switch((effect = (MoveController)this.backEffects.getLayer(i)).slot) {
                    case 3:
                        effect.moveTo(this.getProgress(), this.getTarget());
                }

                switch(effect.slot) {
                    case 5:
                        effectX = this.getProgress();
                        effect.moveTo(effectX, this.currentCell.getY());
                }
            }

        }
    }

    private void notifyBattle(int value, int kind) {
        // The number appears at the hero's horizontal anchor and bottom edge, with a flag telling
        // whether the hero is on team 1.
        BattleScreen.addFloatingNumber(value, this.getProgress(), this.getBottomY(), this.team == 1, kind);
    }

    public final void addFrontEffect(MoveController effect) {
        this.addEffect(this.frontEffects, this.backEffects, effect);
    }

    /**
     * Routes into the shared BattleScreen layers rather than this hero's own, and tickTarget makes
     * those visible.
     */
    public final void addBackEffect(MoveController effect) {
        this.addEffect(BattleScreen.titleLayer, BattleScreen.worldLayer, effect);
    }

    /**
     * Slots 3 and 5 go to the back layer and all others to the front; unknown slots are placed at
     * the top like slot 4.
     */
    private final void addEffect(LayerManager frontLayers, LayerManager backLayers, MoveController effect) {
        int effectX;
        switch(effect.slot) {
        case 1:
            effect.moveTo(this.getProgress(), this.getBottomY());
            frontLayers.addLayer(effect);
            break;
        case 2:
            effect.moveTo(this.getProgress(), this.getTarget());
            frontLayers.addLayer(effect);
            break;
        case 3:
            effect.moveTo(this.getProgress(), this.getTarget());
            backLayers.addLayer(effect);
            break;
        case 4:
            effectX = this.getProgress();
            effect.moveTo(effectX, this.currentCell.getY());
            frontLayers.addLayer(effect);
            break;
        case 5:
            effectX = this.getProgress();
            effect.moveTo(effectX, this.currentCell.getY());
            backLayers.addLayer(effect);
            break;
        default:
            effectX = this.getProgress();
            effect.moveTo(effectX, this.currentCell.getY());
            frontLayers.addLayer(effect);
        }

    }

    public final void render(Painter painter) {
        int barWidth;
        // Drawing order: bars and back effects, then the sprite, overlay and highlight, then front
        // effects. Bars and back effects are skipped while backEffects is disabled, as state 1
        // does for radius-1 skills.
        if (this.active) {
            if (this.backEffects.isEnabled()) {
                if (showHealthBar && this.state != 3) {
                    // A 30-pixel bar centred on the cell's x, from x - 15, drawn above the bottom
                    // edge; the MP bar for classType 1 sits two pixels lower.
                    barWidth = Utils.barWidth(30, this.unitData.getMaxHp(), this.unitData.getHp());
                    painter.setColor(5309187);
                    painter.drawRect(this.getProgress() - 15, this.getBottomY() - 7, 30, 1);
                    painter.setColor(16711680);
                    painter.drawRect(this.getProgress() - 15, this.getBottomY() - 7, barWidth, 1);
                    painter.setColor(0);
                    painter.drawRect(this.getProgress() - 15, this.getBottomY() - 8, 30, 3);
                    if (this.unitData.classType == 1) {
                        barWidth = Utils.barWidth(30, this.unitData.getMaxMp(), this.unitData.getMp());
                        painter.setColor(5309187);
                        painter.drawRect(this.getProgress() - 15, this.getBottomY() - 5, 30, 1);
                        painter.setColor(255);
                        painter.drawRect(this.getProgress() - 15, this.getBottomY() - 5, barWidth, 1);
                        painter.setColor(0);
                        painter.drawRect(this.getProgress() - 15, this.getBottomY() - 6, 30, 3);
                    }
                }

                this.backEffects.paint(painter);
            }

            this.currentCell.draw(painter);
            if (this.overlayEffectId >= 0) {
                overlayRenderer.setPosition(this.currentCell.getX(), this.currentCell.getOverlayY(this.currentCell.getFrameIndex(0)));
                overlayRenderer.draw(painter);
            }

            if (this.auraActive) {
                BattleScreen.selectHighlight.draw(painter);
            }

            this.frontEffects.paint(painter);
        }
    }

    /**
     * The renderer is shared, so the last call for any hero decides the frame all overlays show.
     */
    public final void setOverlayEffect(int overlayId) {
        this.overlayEffectId = overlayId;
        if (this.overlayEffectId == -1) {
            overlayRenderer.setFrame(0);
        } else {
            overlayRenderer.setFrame(this.overlayEffectId);
        }

    }

    static Skill getDefaultSkillStatic() {
        return defaultSkill;
    }


    static Skill getSkillOf(Hero particle) {
        return particle.currentSkill;
    }

    static Hero getOwnerOf(Hero particle) {
        return particle.owner;
    }

    /**
     * The status argument is ignored; the phase is always forced to 4, which is also returned.
     */
    static byte setStatusOf(Hero particle, byte status) {
        particle.phase = 4;
        return 4;
    }

    static Hero[] setTargetsOf(Hero particle, Hero[] targets) {
        particle.targets = targets;
        return targets;
    }

    static byte getActionOf(Hero particle) {
        return particle.skillSlot;
    }

    static Hero[] getTargetsOf(Hero particle) {
        return particle.targets;
    }

    static byte setPendingOutcomeOf(Hero particle, byte outcome) {
        particle.pendingOutcome = outcome;
        return outcome;
    }

    static boolean isAttackPendingOf(Hero particle) {
        return particle.attackPending;
    }

    /**
     * The argument is ignored; the flag is always cleared and false returned.
     */
    static boolean clearAttackPending(Hero particle, boolean v) {
        particle.attackPending = false;
        return false;
    }

    static AnimationPlayer getCellOf(Hero particle) {
        return particle.currentCell;
    }

    static Battlefield getControllerOf(Hero particle) {
        return particle.turnController;
    }

    static LayerManager getFrontEffectsOf(Hero particle) {
        return particle.frontEffects;
    }

    static LayerManager getBackEffectsOf(Hero particle) {
        return particle.backEffects;
    }

    static {
        // Runs once when the class initializes. Both objects are shared by every Hero.
        defaultSkill = GameManager.findSkillCopy(1);
        overlayRenderer = new Menu(GameState2.loadBytes("fh", (byte)1), GameState2.loadImage("fh"));
    }
}
