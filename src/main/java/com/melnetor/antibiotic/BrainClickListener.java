/*
 * Click handler that calls SelectSkillActivity.start with the stored main activity and
 * GameMode.BRAIN whenever the view is clicked.
 */
package com.melnetor.antibiotic;

import android.view.View;

import com.melnetor.antibiotic.level.GameMode;

final class BrainClickListener implements View.OnClickListener {
	final MainActivity activity;

	BrainClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        SelectSkillActivity.start(activity, GameMode.BRAIN);
	}
}
