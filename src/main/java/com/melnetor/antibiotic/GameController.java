package com.melnetor.antibiotic;

import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

/**
 * Contract for a running game. Level numbers passed to setLevel, startGame and restartGame only
 * map to a level in GameFactory.createGame for 1 to 12 in ARCADE and BRAIN.
 */
public interface GameController {
	
	void start();
	
	boolean isGameOver();

	void setLevel(int i);
	
	void startGame(GameMode gameMode, Difficulty difficulty, int level, int numLives);
	
	void startGameWithOptions(GameMode arcade, Difficulty medium, int i, int milliSeconds, Score score);

	void setResultListener(PhaseState gameController);

	void setPaused(boolean paused);

	String[] getRange(int i, int j);

	int getBestScore(GameMode arcade, Difficulty medium, int i);

	String getName(int levelToGo);

	void pause();

	void restartGame(GameMode gameMode, Difficulty difficulty, int level, int numLives, Score score);

	void resume();

	String[] getEntries(int direction);
	
	void stop();

	String[] getLabels(int direction);

	void exit();

	String[] getNames(int direction);

	void saveProgress();

	String[] getValues(int direction);

	void update();

	void render();

	void dispose();

	String[] getTitles();

	String[] getHints();
	
	String[] getStatus();
}
