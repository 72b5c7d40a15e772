/*
 * Runs one hero's attack away from the main loop. If a non-default skill is used, it first uses up
 * the selected effect item. It then binds the skill to the hero's stats and either runs a script
 * skill or picks targets and runs the skill once per target, storing each outcome and queuing a
 * hit effect. On success it sets the skill's cooldown, charges MP, stretches the whole step to at
 * least 300 ms and sets the owner's state to 1. The early exits set status 4 and return, so they
 * skip the cooldown, the MP cost, the delay and the state change.
 */
package unnamed;

/**
 * 攻击线程
 */
final class AttackThread extends Thread {

	/**
	 * Hero this thread acts for; every static Hero accessor below is keyed by it.
	 */
	private final Hero owner;

	AttackThread(Hero hero) {
		owner = hero;
	}

	public final void run() {
            try {
                //----------------------------运算用时
                long start=System.currentTimeMillis();
                // 如果我不是使用空技能
                if (!Hero.getSkillOf(owner).equals(Hero.getDefaultSkillStatic())) {
                        // 如果我将使用效果
                        if (owner.selectedIndex >= 0) {
                                // 扣除使用效果
                                Item effect = (Item) owner.effectList.get(owner.selectedIndex);
                                // One use is spent per attack. Only kind 1 items are dropped, from
                                // both the effect list and the equipment, once the amount reaches
                                // zero or below; other kinds stay at zero.
                                effect.amount--;
                                if (effect.getKind() == 1 && effect.amount <= 0) {
                                        owner.effectList.remove(effect);
                                        owner.unitData.removeEquipment(effect);
                                }
                        }
                        // Clears the selection so the next attack does not spend the same effect
                        // again; the default skill leaves it as it is.
                        owner.selectedIndex = -1;
                }
                // The skill works with the stats of the hero using it; the shared default attack
                // has no owner of its own.
                Hero.getSkillOf(owner).setOwner(owner.unitData);
                // 判断用哪种计算
                if (Hero.getSkillOf(owner).getKind() == -1) {
                        // A kind -1 skill runs against the hero returned by getOwnerOf rather than
                        // picked targets; a result of 4 aborts the attack before cooldown, MP cost
                        // and the final state change.
                        Hero.getSkillOf(owner).setCallback(Hero.getOwnerOf(owner));
                        // 运算脚本技能
                        if (Hero.getSkillOf(owner).execute() == 4) {
                                // 不发动攻击
                                Hero.setStatusOf(owner, (byte) 4);
                                return;
                        }
                } else {
                        // 决定攻击目标
                        if (Hero.getSkillOf(owner).targetType == 4) {
                                // Target type 4 skips picking: the only target is the hero
                                // returned by getOwnerOf.
                                Hero[] targets = { Hero.getOwnerOf(owner) };
                                Hero.setTargetsOf(owner, targets);
                        } else {
                                // Targets are cleared before the field picks new ones, so the
                                // array from an earlier action is not kept while pickTargets runs.
                                Hero.setTargetsOf(owner, null);
                                Hero.setTargetsOf(owner,
                                                BattleScreen.field.pickTargets(Hero.getOwnerOf(owner),
                                                                Hero.getSkillOf(owner).targetType, Hero.getActionOf(owner), Hero.getSkillOf(owner).getHitCount()));
                        }
                        // A null result from pickTargets means nothing matched; status 4 is set
                        // and the attack ends without cooldown or MP cost.
                        if (Hero.getTargetsOf(owner) == null) {
                                Hero.setStatusOf(owner, (byte) 4);// 没有对应目标，不计算
                                return;
                        }
                        // Only the first target is checked for state 3, and only that target's
                        // status is changed.
                        if (Hero.getTargetsOf(owner)[0].getState() == 3) {
                            Hero.setStatusOf(Hero.getTargetsOf(owner)[0], (byte) 4);
                        }
                        // 将司令部目标指向第一个目标
                        BattleScreen.hud.target = Hero.getTargetsOf(owner)[0];
                        // Radius 1 skills broadcast code 2 for the acting hero before any target
                        // is hit.
                        if (Hero.getSkillOf(owner).getRadius() == 1) {
                                owner.unitData.broadcast((byte) 2, Hero.getOwnerOf(owner));
                        }
                        // For each target the skill callback is set before execute, so each result
                        // is computed against that target; the target is linked back to the
                        // attacker and receives its own pending outcome, cast to a byte.
                        for (int sp = 0; sp < Hero.getTargetsOf(owner).length; sp++) {
                                Hero target = Hero.getTargetsOf(owner)[sp];
                                Hero.getSkillOf(owner).setCallback(target);
                                target.target = Hero.getOwnerOf(owner);
                                // 运算结果
                                Hero.setPendingOutcomeOf(target, (byte) Hero.getSkillOf(owner).execute());
                                // 创建攻击效果
                                if (Hero.getSkillOf(owner).power > 0) {
                                        // The hit effect starts with drawing turned off and sits
                                        // on the target's back effect layer; skills with power 0
                                        // or less create none.
                                        MoveController effect = Hero.createEffect(Hero.getSkillOf(owner).power, 1, Hero.getOwnerOf(owner), target);
                                        effect.setDrawEnabled(false);
                                        target.addBackEffect(effect);
                                }
                        }
                }
                // Cooldown is the skill type plus one, for example type 0 gives 1 and type 2 gives
                // 3.
                Hero.getSkillOf(owner).cooldownTurns = (byte) (Hero.getSkillOf(owner).getType() + 1);
                // MP is charged after the skill has run, as a negative change: cost 5 becomes
                // addMp(-5).
                owner.unitData.addMp(-Hero.getSkillOf(owner).cost);
                //----------------------------经过用时
                long end=System.currentTimeMillis();
                System.out.println("攻击流程运算耗时:"+(end-start)+"毫秒");
                
                // Pads the step to 300 ms: if the work took 120 ms the thread sleeps 180 ms, and
                // at 300 ms or more it does not sleep.
                if(end-start<300) {
                    sleep(300-(end-start));
                }
                
                // Only the successful path reaches this; an interrupt during the sleep goes to the
                // catch and leaves the state unchanged.
                owner.setState((byte) 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
	}
}
