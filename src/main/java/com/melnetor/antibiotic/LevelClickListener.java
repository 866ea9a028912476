/*
 * Click handler bound to one level number that starts that level with the selecting activity's
 * mode, skill and loading handler, all read at click time.
 */
package com.melnetor.antibiotic;

import android.view.View;

public class LevelClickListener implements View.OnClickListener {
	private int level;
	final SelectLevelActivity activity;

	public LevelClickListener(SelectLevelActivity activity, int level) {
		this.activity = activity;
		this.level = level;
	}

	@Override
	public void onClick(View v) {
		GameActivity.startLevel(activity, activity.loadingHandler, activity.getMode(), level, activity.getSkill());
	}
}
