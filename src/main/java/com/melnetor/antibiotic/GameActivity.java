package com.melnetor.antibiotic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

/**
 * Plays one level. Mode, level number and skill come in the intent; the level's state is kept
 * across the activity being recreated.
 */
public class GameActivity extends AndroidApplication {
	/**
	 * The handler that showed the loading dialog, kept so that the next game can dismiss it.
	 */
	private static LoadingDialogHandler loadingHandler;

	private LoadingDialogHandler dialogHolder;
	private SoundPlayer soundPlayer;
	/**
	 * Kept here because the preferences hold their listeners only weakly.
	 */
	private AndroidGameUiConnector connector;
	private GameScreen screen;

	/**
	 * A level that canPlayLevel refuses opens the upgrade screen instead of the game.
	 */
	public static void startLevel(Activity activity, LoadingDialogHandler handler,
			GameMode mode, int level, Difficulty skill) {
		if (!AndroidGameUiConnector.canPlayLevel(activity, level)) {
			UpgradeActivity.start(activity);
			return;
		}

		loadingHandler = handler;
		handler.sendEmptyMessage(7);

		Intent intent = new Intent();
		intent.setClass(activity, GameActivity.class);
		intent.putExtra("EXTRA_MODE", mode);
		intent.putExtra("EXTRA_SKILL", skill);
		intent.putExtra("EXTRA_LEVEL", level);
		activity.startActivity(intent);
	}

	public static void showLoadingDialog(Activity activity, LoadingDialogHandler handler,
			String message) {
		ToastDialog dialog = new ToastDialog(activity);
		dialog.setMessage(message);
		dialog.show();
		handler.dialog = dialog;
	}

	/**
	 * Called from the GL thread once the game is created. The stored handler dismisses the dialog
	 * on its own thread.
	 */
	public void hideLoadingMessage() {
		if (loadingHandler != null) {
			loadingHandler.sendEmptyMessage(4);
		}
	}

	public LoadingDialogHandler getDialogHolder() {
		return dialogHolder;
	}

	public GameMode getLevelMode() {
		return (GameMode) getIntent().getSerializableExtra("EXTRA_MODE");
	}

	public int getLevelNumber() {
		return getIntent().getIntExtra("EXTRA_LEVEL", 0);
	}

	public Difficulty getLevelSkill() {
		return (Difficulty) getIntent().getSerializableExtra("EXTRA_SKILL");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.dialogHolder = new LoadingDialogHandler(this);
		this.soundPlayer = new SoundPlayer(this);
		this.connector = new AndroidGameUiConnector(this, soundPlayer);

		Level level = null;
		if (savedInstanceState != null) {
			level = (Level) savedInstanceState.getSerializable("LEVEL_STATE");
		}
		if (level == null) {
			level = new Level(getLevelMode(), getLevelNumber(), getLevelSkill());
		}

		this.screen = new GameScreen(level, connector, soundPlayer);
		// false: OpenGL ES 1, the drawing code uses GL10.
		initialize(screen, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("LEVEL_STATE", screen.saveState());
	}

	@Override
	protected void onPause() {
		soundPlayer.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		soundPlayer.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// This keeps a loading dialog from staying attached to a stopped activity.
		this.dialogHolder.dismissDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPlayer.release();
	}
}
