/*
 * Builds preference keys from the mode and skill ordinals plus the level number, such as
 * "LEVEL_SOLVED_1_0_5"; reordering either enum would detach stored results.
 */
package com.melnetor.antibiotic;

import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

public final class LevelKeys {

	public static String solvedKey(GameMode mode, Difficulty skill, int levelNumber) {
		return "LEVEL_SOLVED_" + mode.ordinal() + "_" + skill.ordinal() + "_" + levelNumber;
	}

	public static String highScoreKey(GameMode mode, Difficulty skill, int levelNumber) {
		return "LEVEL_HIGHSCORE_" + mode.ordinal() + "_" + skill.ordinal() + "_" + levelNumber;
	}

}
