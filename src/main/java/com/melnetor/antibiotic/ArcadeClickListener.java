/*
 * Click handler that calls SelectSkillActivity.start with the stored main activity and
 * GameMode.ARCADE whenever the view is clicked.
 */
package com.melnetor.antibiotic;

import android.view.View;

import com.melnetor.antibiotic.level.GameMode;

final class ArcadeClickListener implements View.OnClickListener {
	final MainActivity activity;

	ArcadeClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        SelectSkillActivity.start(activity, GameMode.ARCADE);
	}
}
