package com.melnetor.antibiotic;

/**
 * Finishes the game activity, then starts the same level number again with the same mode, skill
 * and dialog holder.
 */
final class RestartLevelRunnable implements Runnable {
	final AndroidGameUiConnector owner;

	RestartLevelRunnable(AndroidGameUiConnector owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.finish();
		GameActivity.startLevel(owner.activity, owner.activity.getDialogHolder(), owner.activity.getLevelMode(), owner.activity.getLevelNumber(), owner.activity.getLevelSkill());
	}
}
