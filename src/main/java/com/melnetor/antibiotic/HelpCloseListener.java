/*
 * Closes the help screen on a click and swaps the default exit animation for a fade-in and
 * fade-out pair.
 */
package com.melnetor.antibiotic;

import android.view.View;

import com.melnetor.antibiotic.full.R;

final class HelpCloseListener implements View.OnClickListener {
	final HelpActivity helpActivity;

	HelpCloseListener(HelpActivity pHelpActivity) {
		super();
		helpActivity = pHelpActivity;
	}

	@Override
	public void onClick(View v) {
		helpActivity.finish();
		// Called right after finish so the fade applies to this exit.
		helpActivity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
