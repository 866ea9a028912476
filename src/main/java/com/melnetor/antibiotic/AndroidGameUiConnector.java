/*
 * Connects the game engine to the Android game activity. As a GameController it supplies localized
 * objective and label strings, handles retry, restart, next level, options and quit, and turns
 * chain and level events into vibration. Level results are stored in the "PREFS" preferences under
 * keys built by LevelKeys. The sound and vibration settings are read once in the constructor and
 * then kept current by the preference change listener. Level navigation is posted to the UI thread
 * as runnables that finish this activity and start a new one, and the paid status is cached in a
 * static field shared by all instances.
 */
package com.melnetor.antibiotic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Log;

import com.melnetor.antibiotic.full.R;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidGameUiConnector implements SharedPreferences.OnSharedPreferenceChangeListener, GameController {
	/**
	 * Vibrator timings in milliseconds that alternate off and on, starting with a zero delay;
	 * onChainBroken plays this once.
	 */
	private static final long[] loseVibrationPattern = {
		0, 70, 30, 90, 30, 110, 30
	};

	/**
	 * Played once when a chain is released with cleared set to true.
	 */
	private static final long[] winVibrationPattern = {
		0, 200, 70, 150, 70, 100, 70, 50
	};

	private GameStateListener soundController;
	private SharedPreferences preferences;
	private Vibrator vibrator;
	/**
	 * Mirrors IS_VIBRATE with a default of true; every vibrate call in this class checks it first.
	 */
	private boolean vibrationEnabled;

	GameActivity activity;
	/**
	 * Static, so it is shared by all connectors; only a stored true stops isPaidVersion from
	 * querying again.
	 */
	private static Boolean fullVersionCache = null;

	public AndroidGameUiConnector(GameActivity activity, GameStateListener soundController) {
		this.preferences = activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		this.soundController = soundController;
		// Pushes the stored sound setting once here; later changes arrive through
		// onSharedPreferenceChanged.
		soundController.onSoundEnabledChanged(preferences.getBoolean("IS_SOUND", true));

		vibrationEnabled = preferences.getBoolean("IS_VIBRATE", true);
		// Registered so that writes to IS_SOUND or IS_VIBRATE take effect while a level is
		// running.
		preferences.registerOnSharedPreferenceChangeListener(this);

		this.activity = activity;
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		// Pulse patterns of about 300 ms, the pulses getting shorter with each level
		vibrationPatterns = new ArrayList();
		// Builds 20 patterns indexed by chain length. Entry i uses a delay of 80 - 4i ms, which
		// falls to 4 at i = 19, and holds 300 / (2 * delay) off-on pairs after the leading zero.
		// For example, i = 0 gives {0, 80, 80}, i = 10 gives three pairs of 40 ms and i = 19 gives
		// 37 pairs of 4 ms. The list is static and is rebuilt by each constructor.
		for (int i = 0; i < 20; i++) {
			int delay = 80 - 4 * i;
			if (delay < 4) { delay = 4; }
			long[] pattern = new long[1 + 2 * (300 / (2 * delay))];
			for (int j = 1; j < pattern.length; j++) {
				pattern[j] = delay;
			}
			vibrationPatterns.add(pattern);
		}
	}

	/**
	 * Off store installs this returns false without a query. On a store install, a missing or
	 * false cached answer is queried again on every call, while a true answer stays in the static
	 * cache.
	 */
	public static boolean isPaidVersion(Context context) {
		boolean purchased = false;
		if (StoreFlavor.isStoreInstall()) {
			if (fullVersionCache == null || !fullVersionCache) {
				boolean result = com.melnetor.antibiotic.billing.PurchaseDatabase.hasPurchased(context, "");
				fullVersionCache = Boolean.valueOf(result);
			}
			purchased = fullVersionCache.booleanValue();
		}
		return purchased;
	}

	public static boolean canPlayLevel(Context context, int level) {
		// Levels up to 12, including 0 and negative numbers, are always playable; higher levels
		// need the paid check.
		if (level <= 12) { return true; }
		return isPaidVersion(context);
	}

	/**
	 * Reads the flag that saveLevelSolved writes; a level that was never solved reads as false.
	 */
	public static boolean isLevelSolved(SharedPreferences preferences, GameMode mode, Difficulty skill, int level) {
		return preferences.getBoolean(LevelKeys.solvedKey(mode, skill, level), false);
	}


	@Override
	public void onGameStarted() {
		activity.hideLoadingMessage();
	}

	@Override
	public void onPhaseChanged(PhaseState state) {
	}

	@Override
	public void retryLevel() {
		// Posted with runOnUiThread so the finish and the new start run on the UI thread, whatever
		// thread calls in.
		activity.runOnUiThread(new RetryLevelRunnable(this));
	}

	@Override
	public void openOptions() {
		PrefsActivity.start(activity);
	}

	@Override
	public void restartLevel() {
		activity.runOnUiThread(new RestartLevelRunnable(this));
	}

	@Override
	public void startNextLevel() {
		activity.runOnUiThread(new NextLevelRunnable(this));
	}

	@Override
	public void pause() {
		Log.d("AndroidUiConnector", "onPause!!!!!!!!!!!!!!");

		// A looping chain pattern repeats until it is cancelled, so pausing stops it here.
		vibrator.cancel();
	}

	@Override
	public void resume() {
		Log.d("AndroidUiConnector", "onResume!!!!!!!!!!!!!!");
	}

	@Override
	public void onChainReleased(boolean cleared) {
		// Plays the win pattern once (-1 means no repeat), and only when vibration is on and
		// cleared is true. Any other call stops vibration.
		if (vibrationEnabled && cleared) {
			vibrator.vibrate(cleared ? winVibrationPattern : loseVibrationPattern, -1);
		} else {
			vibrator.cancel();
		}
	}

	@Override
	public void onChainLengthChanged(int chainLength) {
		// Lengths below 2 stop vibration. Longer chains loop from index 1, which skips the zero
		// start delay. Lengths past 19 reuse the last and fastest pattern.
		if (!vibrationEnabled || chainLength < 2) {
			vibrator.cancel();
		} else {
			// Example: length 5 uses delay 60 ms, {0, 60, 60, 60, 60}, and repeats its four off-on
			// steps until another vibrate or cancel call replaces it.
			vibrator.vibrate((long[]) vibrationPatterns.get(Math.min(chainLength, vibrationPatterns.size() - 1)), 1);
		}
	}

	@Override
	public void saveHighScore(GameMode mode, Difficulty skill, int levelNumber, int score) {
		// Stores the score as given, replacing any earlier value under the same key; commit writes
		// synchronously before it returns.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(LevelKeys.highScoreKey(mode, skill, levelNumber), score);
		edit.commit();
	}

	/**
	 * Static list of long[] pulse patterns filled by the constructor; entries 0 and 1 are never
	 * played, because lengths below 2 cancel instead.
	 */
	private static List vibrationPatterns = null;

	@Override
	public void onChainBroken() {
		if (vibrationEnabled) {
			vibrator.vibrate(loseVibrationPattern, -1);
		}
	}

	@Override
	public boolean showsCheckinButton() {
		return false;
	}

	/**
	 * Writes only true; nothing in this class clears a solved flag.
	 */
	public void saveLevelSolved(GameMode mode, Difficulty skill, int levelNumber) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(LevelKeys.solvedKey(mode, skill, levelNumber), true);
		edit.commit();
	}

	@Override
	public void quitLevel() {
		activity.finish();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The defaults match the constructor's, so a removed key reads as enabled.
		if ("IS_SOUND".equals(key)) {
			soundController.onSoundEnabledChanged(sharedPreferences.getBoolean("IS_SOUND", true));
		} else if ("IS_VIBRATE".equals(key)) {
			vibrationEnabled = sharedPreferences.getBoolean("IS_VIBRATE", true);
		}
	}

	@Override
	public String[] getChainsObjective(int chainCount, int minLength) {
		// Each objective is an array of display lines with the counts formatted in; for example,
		// chainCount 3 and minLength 4 fill obj_make_n_chains and obj_with_length.
		return new String[] { activity.getString(R.string.obj_make_n_chains, chainCount), activity.getString(R.string.obj_with_length, minLength), activity.getString(R.string.obj_or_longer)};
	}

	@Override
	public String[] getNoEscapeObjective(int count) {
		return new String[] { activity.getString(R.string.obj_clear_n_viruses, count), activity.getString(R.string.obj_without_letting_escape_1), activity.getString(R.string.obj_without_letting_escape_2)};
	}

	@Override
	public String[] getClearObjective(int count) {
		return new String[] { activity.getString(R.string.obj_clear_n_viruses, count)};
	}

	@Override
	public String[] getBigVirusObjective(int count) {
		return new String[] { activity.getString(R.string.obj_clear_n_viruses, count), activity.getString(R.string.obj_endlevel_1), activity.getString(R.string.obj_endlevel_2), activity.getString(R.string.obj_endlevel_3) };
	}

	@Override
	public String[] getDojoObjective() {
		return new String[] { activity.getString(R.string.obj_dojo)};
	}

	@Override
	public String[] getClearAllObjective() {
		return new String[] { activity.getString(R.string.obj_clear_all_viruses)};
	}

	@Override
	public String[] getOneChainObjective(int minLength) {
		return new String[] { activity.getString(R.string.obj_make_one_chain), activity.getString(R.string.obj_with_length, minLength), activity.getString(R.string.obj_or_longer)};
	}

	@Override
	public String[] getTrapObjective() {
		return new String[] { activity.getString(R.string.obj_trap_two_big_1), activity.getString(R.string.obj_trap_two_big_2)};
	}

	@Override
	public void onLevelEnded(GameMode mode, Difficulty skill, int levelNumber,
			int seconds, Score score) {
		com.b.a.f.b("L_START");
		// Numbers are stored as decimal strings, with skill and mode as enum ordinals; for
		// example, level 7 on the first skill gives lvl "7" and skl "0".
		Map<String, String> data = new HashMap();
		data.put("lsv", "0");
		data.put("lvl", levelNumber +"");
		data.put("skl", skill.ordinal() + "");
		data.put("mod", mode.ordinal() + "");
		data.put("tim", seconds + "");

		// A non-null score marks the level as won. Null reports it as lost and saves
		// nothing.
		if (score != null) {
			data.put("tot", score.getScore() + "");
			data.put("lc", score.getLongestChain() + "");
			data.put("bc", score.getBallsCleared() + "");
		}
		com.b.a.f.a(score != null ? "L_WON" : "L_LOST", data);

		// Stops any looping chain pattern once the level is over.
		vibrator.cancel();

		if (score != null) {
			// The level marked solved is levelNumber, not the level stored in score.
			saveLevelSolved(mode, skill, levelNumber);
		}
	}

	@Override
	public int getBestScore(GameMode mode, Difficulty skill, int levelNumber) {
		return preferences.getInt(LevelKeys.highScoreKey(mode, skill, levelNumber), 0);
	}

	@Override
	public void checkinLevelWon(GameMode mode, Difficulty skill, int levelNumber,
			int seconds, Score score) {
		// score must not be null here.
		String modeName = activity.getString(mode == GameMode.ARCADE ? R.string.mode_arcade : R.string.mode_brain);
		// Indexes the skill string array by ordinal, so the array order must match the order of
		// the Difficulty constants.
		String skillName = activity.getResources().getStringArray(R.array.skill)[skill.ordinal()];
		com.heyzap.sdk.p.a(activity, activity.getString(R.string.heyzap_level_won, modeName, skillName, levelNumber, score.getBallsCleared(), score.getLongestChain(), score.seconds, score.getScore()));
	}

	@Override
	public String getText(int which) {
		// Maps numeric text ids to string resources; 5 and any id not listed fall through to the
		// id as text, so 5 returns "5".
		switch (which) {
		case 0:
			return activity.getString(R.string.level_complete);
		case 1:
			return activity.getString(R.string.score_time);
		case 2:
			return activity.getString(R.string.score_balls_cleared);
		case 3:
			return activity.getString(R.string.score_longest_chain);
		case 4:
			return activity.getString(R.string.score_total_score);
		case 6:
			return activity.getString(R.string.level_failed);
		case 7:
			return activity.getString(R.string.btn_next_level);
		case 8:
			return activity.getString(R.string.btn_play_again);
		case 9:
			return activity.getString(R.string.btn_quit);
		case 10:
			return activity.getString(R.string.btn_try_again);
		case 11:
			return activity.getString(R.string.btn_skip);
		case 12:
			return activity.getString(R.string.btn_restart);
		case 13:
			return activity.getString(R.string.btn_options);
		case 14:
			return activity.getString(R.string.new_highscore);
		case 15:
			return activity.getString(R.string.btn_resume);
		case 16:
			return activity.getString(R.string.btn_skip_lost_level);
		case 17:
			return activity.getString(R.string.runscore_left_colon);
		case 18:
			return activity.getString(R.string.runscore_cleared_colon);
		case 19:
			return activity.getString(R.string.runscore_chains_colon);
		case 20:
			return activity.getString(R.string.runscore_chain_colon);
		}
		return "" + which;
	}

}
