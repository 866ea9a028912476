package com.melnetor.antibiotic;

import android.view.View;

import com.melnetor.antibiotic.full.R;

/**
 * Closes the upgrade screen on click and swaps the default exit animation for a fade-in and a
 * fade-out.
 */
final class UpgradeCloseListener implements View.OnClickListener {
	final UpgradeActivity activity;
	UpgradeCloseListener(UpgradeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
