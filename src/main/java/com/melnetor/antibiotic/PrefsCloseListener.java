package com.melnetor.antibiotic;

import android.view.View;

import com.melnetor.antibiotic.full.R;

/**
 * Closes the preferences screen on click and replaces the default exit animation with a fade-in
 * and a fade-out.
 */
final class PrefsCloseListener implements View.OnClickListener {
	final PrefsActivity activity;
	PrefsCloseListener(PrefsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
