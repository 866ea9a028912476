/*
 * Click handler that passes the activity and its heyzap_main_checkin string resource to
 * com.heyzap.sdk.p.a on each click.
 */
package com.melnetor.antibiotic;

import android.view.View;

import com.melnetor.antibiotic.full.R;

final class CheckinClickListener implements View.OnClickListener {
	final MainActivity activity;

	CheckinClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        com.heyzap.sdk.p.a(activity, activity.getString(R.string.heyzap_main_checkin));
	}
}
