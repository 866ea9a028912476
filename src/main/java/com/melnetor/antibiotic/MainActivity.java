/*
 * Builds the main menu from the main layout, binding each button to its own click listener, and
 * keeps a loading dialog handler whose dialog is dismissed when the activity stops.
 */
package com.melnetor.antibiotic;

import android.os.Bundle;
import android.view.Menu;

import com.melnetor.antibiotic.full.R;

/**
 * Main menu and launcher: arcade, brain, dojo, help, options and check-in.
 */
public class MainActivity extends BaseActivity {
	LoadingDialogHandler loadingHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.loadingHolder = new LoadingDialogHandler(this);

		this.setContentView(R.layout.main);

		bindButton(R.id.main_arcade, new ArcadeClickListener(this));
		bindButton(R.id.main_brain, new BrainClickListener(this));
		bindButton(R.id.main_dojo, new DojoClickListener(this));
		bindButton(R.id.main_help, new HelpClickListener(this));
		bindButton(R.id.main_prefs, new PrefsClickListener(this));
		bindButton(R.id.main_checkin, new CheckinClickListener(this));
	}

	/**
	 * Opens the preferences screen in place of an options menu; returning false keeps Android from
	 * showing any menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		PrefsActivity.start(this);
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		this.loadingHolder.dismissDialog();
	}
}
