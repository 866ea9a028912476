/*
 * Settings screen for sound and vibration. onCreate reads both flags from the private PREFS file,
 * defaulting each to true when absent, shows them in two check boxes, and hands the same
 * SharedPreferences to the toggle listeners; the back button gets its own close listener.
 */
package com.melnetor.antibiotic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnetor.antibiotic.full.R;

public class PrefsActivity extends BaseActivity {
	private Button backButton;
	private CheckBox soundCheckBox;
	private CheckBox vibrateCheckBox;

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, PrefsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same file name that SelectLevelActivity reads, so both screens see one store.
		SharedPreferences prefs = this.getSharedPreferences("PREFS",
				MODE_PRIVATE);
		boolean isSound = prefs.getBoolean("IS_SOUND", true);
		boolean isVibrate = prefs.getBoolean("IS_VIBRATE", true);

		this.setContentView(R.layout.prefs);
		this.backButton = (Button) this.findViewById(R.id.prefs_buttonBack);
		this.soundCheckBox = (CheckBox) this
				.findViewById(R.id.prefs_checkBoxSound);
		this.vibrateCheckBox = (CheckBox) this
				.findViewById(R.id.prefs_CheckBoxVibrate);

		// Initial state is set before the change listeners are attached, so restoring the saved
		// values does not fire them.
		this.soundCheckBox.setChecked(isSound);
		this.vibrateCheckBox.setChecked(isVibrate);

		TextView title = (TextView) this.findViewById(R.id.prefs_textViewHeader);
		title.setTypeface(app.getTypeface());
		this.backButton.setTypeface(app.getTypeface());
		this.soundCheckBox.setTypeface(app.getTypeface());
		this.vibrateCheckBox.setTypeface(app.getTypeface());

		this.soundCheckBox.setOnCheckedChangeListener(new SoundToggleListener(
				this, prefs));
		this.vibrateCheckBox.setOnCheckedChangeListener(new VibrationToggleListener(
				this, prefs));

		this.backButton.setOnClickListener(new PrefsCloseListener(this));
	}
}
