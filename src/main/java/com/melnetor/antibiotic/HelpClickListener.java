/*
 * Click handler that calls HelpActivity.start with the stored main activity on each click.
 */
package com.melnetor.antibiotic;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {
	final MainActivity activity;

	HelpClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        HelpActivity.start(activity);
	}
}
