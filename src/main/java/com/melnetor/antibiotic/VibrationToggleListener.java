package com.melnetor.antibiotic;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Writes a vibration switch's checked state to IS_VIBRATE and commits at once; a connector
 * registered on the same preferences updates its vibration flag from it.
 */
final class VibrationToggleListener implements CompoundButton.OnCheckedChangeListener {
	final PrefsActivity activity;
	final SharedPreferences preferences;

	VibrationToggleListener(PrefsActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_VIBRATE", isChecked);
		edit.commit();
	}
}
