/*
 * Polls every 200 ms until BattleScreen reports idle, then restores the owner once. It flips the
 * cell if an attack was pending, resets the controller and facing if there were targets, relinks
 * the animation, re-enables both effect layers and finishes the action.
 */
package unnamed;

/**
 * 恢复线程
 */
final class SetupThread extends Thread {
	private final Hero owner;

	SetupThread(Hero hero) {
		owner = hero;
	}

	public final void run() {
		try {
			while (true) {
				sleep(200);
				// 判断攻击是否结束
				if (BattleScreen.isIdle()) {
					if (Hero.isAttackPendingOf(owner)) {
						Hero.getCellOf(owner).flip();
						Hero.clearAttackPending(owner, false);
					}
					// 恢复别人的状态
					if (Hero.getTargetsOf(owner) != null) {
						// 我攻击别人
						Hero.getControllerOf(owner).reset();
						// 目视目标
						Hero.getCellOf(owner).applyOffset(Hero.getOwnerOf(owner));
					}
					owner.animator.relinkAll();
					Hero.getFrontEffectsOf(owner).setEnabled(true);
					Hero.getBackEffectsOf(owner).setEnabled(true);
					// 恢复状态
					owner.finishAction(true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
        }
	}
}
