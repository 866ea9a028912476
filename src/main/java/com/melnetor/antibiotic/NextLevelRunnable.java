/*
 * Finishes the game activity and starts the next level number with the same mode and skill, still
 * using the finished activity as the starting context.
 */
package com.melnetor.antibiotic;

final class NextLevelRunnable implements Runnable {
	final AndroidGameUiConnector owner;

	NextLevelRunnable(AndroidGameUiConnector owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.finish();
		int levelNumber = owner.activity.getLevelNumber() + 1;
		GameActivity.startLevel(owner.activity, owner.activity.getDialogHolder(), owner.activity.getLevelMode(), levelNumber, owner.activity.getLevelSkill());
	}
}
