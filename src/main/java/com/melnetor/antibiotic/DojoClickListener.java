/*
 * Click handler that starts a DOJO game directly through GameActivity.startLevel, with level
 * number 0 and HARD difficulty fixed and the activity's loadingHolder passed along.
 */
package com.melnetor.antibiotic;

import android.view.View;

import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

final class DojoClickListener implements View.OnClickListener  {
	final MainActivity activity;

	DojoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    GameActivity.startLevel(activity, activity.loadingHolder, GameMode.DOJO, 0, Difficulty.HARD);
	}
}
