/*
 * Level-select screen for one game mode and difficulty, both read back from the launching intent.
 * onCreate binds twelve image buttons, each with a click listener for its level, and
 * refreshLevelButtons then redraws every icon as the level picture plus a checkmark layer when
 * solved and a lock layer when not playable. Icons are refreshed in onCreate, onStart, onResume
 * and whenever the PREFS file changes, since this activity listens to it from onCreate to
 * onDestroy. On Google builds a purchase callback is registered with BillingDispatcher from
 * onStart to onStop.
 */
package com.melnetor.antibiotic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.TextView;

import com.melnetor.antibiotic.billing.BillingDispatcher;
import com.melnetor.antibiotic.full.R;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

public class SelectLevelActivity extends BaseActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	LoadingDialogHandler loadingHandler;

	private SharedPreferences preferences;
	/**
	 * Slot 0 is never filled; levels use indices 1 to 12, and the refresh loop starts at 1 to
	 * match.
	 */
	private LevelButton[] levelButtons = new LevelButton[13];
	private SelectLevelPurchaseCallback settingsObserver;

	/**
	 * Maps a mode and a 1-based level index to its picture. DOJO yields null, and any mode not
	 * listed goes straight to the dummy drawable. For example ARCADE 5 gives level_a_5, while
	 * ARCADE 13 falls into the BRAIN switch, matches nothing and breaks out to the dummy.
	 */
	private Drawable getLevelDrawable(GameMode mode, int index) {
		switch (mode) {
		case DOJO: {
			return null;
		}
		case ARCADE: {
			switch (index) {
			case 1: {
				return getResources().getDrawable(R.drawable.level_a_1);
			}
			case 2: {
				return getResources().getDrawable(R.drawable.level_a_2);
			}
			case 3: {
				return getResources().getDrawable(R.drawable.level_a_3);
			}
			case 4: {
				return getResources().getDrawable(R.drawable.level_a_4);
			}
			case 5: {
				return getResources().getDrawable(R.drawable.level_a_5);
			}
			case 6: {
				return getResources().getDrawable(R.drawable.level_a_6);
			}
			case 7: {
				return getResources().getDrawable(R.drawable.level_a_7);
			}
			case 8: {
				return getResources().getDrawable(R.drawable.level_a_8);
			}
			case 9: {
				return getResources().getDrawable(R.drawable.level_a_9);
			}
			case 10: {
				return getResources().getDrawable(R.drawable.level_a_10);
			}
			case 11: {
				return getResources().getDrawable(R.drawable.level_a_11);
			}
			case 12: {
				return getResources().getDrawable(R.drawable.level_a_12);
			}
			}
		}
		// an arcade index without its own drawable falls through to the brain drawables
		case BRAIN: {
			switch (index) {
			case 1: {
				return getResources().getDrawable(R.drawable.level_r_1);
			}
			case 2: {
				return getResources().getDrawable(R.drawable.level_r_2);
			}
			case 3: {
				return getResources().getDrawable(R.drawable.level_r_3);
			}
			case 4: {
				return getResources().getDrawable(R.drawable.level_r_4);
			}
			case 5: {
				return getResources().getDrawable(R.drawable.level_r_5);
			}
			case 6: {
				return getResources().getDrawable(R.drawable.level_r_6);
			}
			case 7: {
				return getResources().getDrawable(R.drawable.level_r_7);
			}
			case 8: {
				return getResources().getDrawable(R.drawable.level_r_8);
			}
			case 9: {
				return getResources().getDrawable(R.drawable.level_r_9);
			}
			case 10: {
				return getResources().getDrawable(R.drawable.level_r_10);
			}
			case 11: {
				return getResources().getDrawable(R.drawable.level_r_11);
			}
			case 12: {
				return getResources().getDrawable(R.drawable.level_r_12);
			}
			}
			break;
		}
		default: {
			return getResources().getDrawable(R.drawable.lvl_dummy);
		}
		}

		return getResources().getDrawable(R.drawable.lvl_dummy);
	}

	/**
	 * LayerDrawable draws its array first to last, so the checkmark sits above the level picture
	 * and the lock above both. The base picture is fetched with getMode(), the intent's mode.
	 */
	private Drawable getLayeredLevelDrawable(GameMode mode, int index,
			boolean solved, boolean locked) {
		Drawable[] layers;
		if (!solved && !locked) {
			layers = new Drawable[] { this.getLevelDrawable(getMode(), index) };
		} else if (solved && !locked) {
			Drawable solvedDrawable = getResources().getDrawable(
					R.drawable.checkmark);
			layers = new Drawable[] { this.getLevelDrawable(getMode(), index),
					solvedDrawable };
		} else if (!solved && locked) {
			Drawable lockedDrawable = getResources().getDrawable(
					R.drawable.lock);
			layers = new Drawable[] { this.getLevelDrawable(getMode(), index),
					lockedDrawable };
		} else {
			Drawable solvedDrawable = getResources().getDrawable(
					R.drawable.checkmark);
			Drawable lockedDrawable = getResources().getDrawable(
					R.drawable.lock);
			layers = new Drawable[] { this.getLevelDrawable(getMode(), index),
					solvedDrawable, lockedDrawable };
		}

		return new LayerDrawable(layers);
	}

	/**
	 * The button's current drawable must be a LayerDrawable or the cast throws; its
	 * x_level_drawable layer gets an unsolved, unlocked icon, which refreshLevelButtons later
	 * replaces as a whole through setImageDrawable.
	 */
	private LevelButton bindLevelButton(int index, int autoDetectId) {
		LevelButton btn = (LevelButton) findViewById(autoDetectId);
		btn.setOnClickListener(new LevelClickListener(this, index));

		LayerDrawable icon = (LayerDrawable) btn.getDrawable();
		Drawable levelDrawable = getLayeredLevelDrawable(getMode(), index,
				false, false);
		icon.setDrawableByLayerId(R.id.x_level_drawable, levelDrawable);

		return btn;
	}

	/**
	 * Mode and skill travel as serializable extras under EXTRA_MODE and EXTRA_SKILL, which getMode
	 * and getSkill read back; both return null if the extras are missing.
	 */
	public static void start(Context context, GameMode mode, Difficulty skill) {
		Intent intent = new Intent();
		intent.setClass(context, SelectLevelActivity.class);
		intent.putExtra("EXTRA_SKILL", skill);
		intent.putExtra("EXTRA_MODE", mode);
		context.startActivity(intent);
	}

	final void refreshLevelButtons() {
		Difficulty skill = getSkill();
		GameMode mode = getMode();

		// Solved state depends on mode, skill and level, while locked state comes from
		// canPlayLevel with only the level number, so it is the same for every mode and skill.
		for (int i = 1; i < levelButtons.length; i++) {
			boolean solved = AndroidGameUiConnector.isLevelSolved(preferences,
					mode, skill, i);
			boolean locked = !AndroidGameUiConnector.canPlayLevel(app, i);

			Drawable d = getLayeredLevelDrawable(mode, i, solved, locked);

			levelButtons[i].setImageDrawable(d);
			levelButtons[i].invalidate();
		}

	}

	public Difficulty getSkill() {
		return (Difficulty) getIntent().getSerializableExtra("EXTRA_SKILL");
	}

	public GameMode getMode() {
		return (GameMode) getIntent().getSerializableExtra("EXTRA_MODE");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.loadingHandler = new LoadingDialogHandler(this);
		preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
		// Registered here and removed in onDestroy, so preference writes made while the screen is
		// stopped still trigger a refresh.
		preferences.registerOnSharedPreferenceChangeListener(this);

		this.setContentView(R.layout.selectlevel);
		TextView tv = (TextView) findViewById(R.id.selectlevel_lbl1);
		tv.setTypeface(app.getTypeface());

		levelButtons[1] = bindLevelButton(1, R.id.selectlevel_1);
		levelButtons[2] = bindLevelButton(2, R.id.selectlevel_2);
		levelButtons[3] = bindLevelButton(3, R.id.selectlevel_3);
		levelButtons[4] = bindLevelButton(4, R.id.selectlevel_4);

		levelButtons[5] = bindLevelButton(5, R.id.selectlevel_5);
		levelButtons[6] = bindLevelButton(6, R.id.selectlevel_6);
		levelButtons[7] = bindLevelButton(7, R.id.selectlevel_7);
		levelButtons[8] = bindLevelButton(8, R.id.selectlevel_8);

		levelButtons[9] = bindLevelButton(9, R.id.selectlevel_9);
		levelButtons[10] = bindLevelButton(10, R.id.selectlevel_10);
		levelButtons[11] = bindLevelButton(11, R.id.selectlevel_11);
		levelButtons[12] = bindLevelButton(12, R.id.selectlevel_12);

		refreshLevelButtons();
		bindButton(R.id.level_back, new SelectLevelCloseListener(this));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Opens settings instead of a menu, then returns false so no options menu is shown.
		PrefsActivity.start(this);
		return false;
	}

	@Override
	protected void onResume() {
		refreshLevelButtons();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		refreshLevelButtons();
	}

	@Override
	protected void onStart() {
		this.refreshLevelButtons();

		// The callback is created fresh on each start with a Handler on the main thread, and the
		// same StoreFlavor check in onStop clears it, keeping set and clear paired.
		if (StoreFlavor.isGoogleStore()) {
			this.settingsObserver = new SelectLevelPurchaseCallback(this, this,
					new Handler());
			BillingDispatcher.setObserver(this.settingsObserver);
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Closing any loading dialog here keeps it from outliving the visible screen.
		this.loadingHandler.dismissDialog();

		if (StoreFlavor.isGoogleStore()) {
			BillingDispatcher.clearObserver(this.settingsObserver);
		}
	}
}
