/*
 * Difficulty picker for a mode passed in the launching intent. onCreate binds four buttons, one
 * per difficulty, each to a SkillClickListener carrying that difficulty, plus a back button, then
 * calls onReady.
 */
package com.melnetor.antibiotic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.melnetor.antibiotic.full.R;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

public class SelectSkillActivity extends BaseActivity {

	private Button bindSkillButton(Difficulty skill, int autoDetectId) {
		Button btn = findButton(autoDetectId);

		btn.setOnClickListener(new SkillClickListener(this, skill));

		return btn;
	}

	/**
	 * The mode goes in as a serializable EXTRA_MODE extra, which getMode reads back.
	 */
	public static void start(Context context, GameMode mode) {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MODE", mode);
		intent.setClass(context, SelectSkillActivity.class);
		context.startActivity(intent);
	}

	public GameMode getMode() {
		return (GameMode) getIntent().getSerializableExtra("EXTRA_MODE");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.selectskill);

		TextView tv = (TextView) findViewById(R.id.selectskill_lbl1);
		tv.setTypeface(app.getTypeface());

		bindSkillButton(Difficulty.EASY, R.id.skill_easy);
		bindSkillButton(Difficulty.MEDIUM, R.id.skill_medium);
		bindSkillButton(Difficulty.HARD, R.id.skill_hard);
		bindSkillButton(Difficulty.INSANE, R.id.skill_insane);
		bindButton(R.id.skill_back, new SelectSkillCloseListener(this));

		onReady();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Pressing the menu key opens settings; returning false keeps the options menu from
		// appearing.
		PrefsActivity.start(this);
		return false;
	}
}
