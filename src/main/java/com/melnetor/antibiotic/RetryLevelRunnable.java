package com.melnetor.antibiotic;

/**
 * Replays the current level: finishes the game activity, then starts the same level number, mode
 * and skill from it.
 */
final class RetryLevelRunnable implements Runnable {
	final AndroidGameUiConnector owner;

	RetryLevelRunnable(AndroidGameUiConnector owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.finish();
		GameActivity.startLevel(owner.activity, owner.activity.getDialogHolder(), owner.activity.getLevelMode(), owner.activity.getLevelNumber(), owner.activity.getLevelSkill());
	}
}
