package com.melnetor.antibiotic;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Writes a sound switch's checked state to IS_SOUND and commits at once; a connector registered on
 * the same preferences passes the change to its sound listener.
 */
final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
	final PrefsActivity activity;
	final SharedPreferences preferences;

	SoundToggleListener(PrefsActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_SOUND", isChecked);
		edit.commit();
	}
}
