package com.melnetor.antibiotic;

import android.view.View;

import com.melnetor.antibiotic.level.Difficulty;

/**
 * Click handler bound to one difficulty that opens level selection for it, reading the game mode
 * from the skill screen at click time.
 */
public class SkillClickListener implements View.OnClickListener {
	final SelectSkillActivity activity;
	private Difficulty skill;

	public SkillClickListener(SelectSkillActivity activity, Difficulty skill) {
		this.activity = activity;
		this.skill = skill;
	}
	@Override
	public void onClick(View v) {
		SelectLevelActivity.start(activity, activity.getMode(), skill);
	}
}
