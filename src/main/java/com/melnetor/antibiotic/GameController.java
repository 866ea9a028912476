package com.melnetor.antibiotic;

import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

/**
 * Contract for a running game. Level numbers passed to saveHighScore, onLevelEnded and
 * checkinLevelWon only map to a level in GameFactory.createGame for 1 to 12 in ARCADE and BRAIN.
 */
public interface GameController {
	
	void onGameStarted();
	
	boolean showsCheckinButton();

	void onChainLengthChanged(int chainLength);
	
	void saveHighScore(GameMode mode, Difficulty skill, int levelNumber, int score);
	
	void onLevelEnded(GameMode mode, Difficulty skill, int levelNumber, int seconds, Score score);

	void onPhaseChanged(PhaseState state);

	void onChainReleased(boolean cleared);

	String[] getChainsObjective(int chainCount, int minLength);

	int getBestScore(GameMode mode, Difficulty skill, int levelNumber);

	String getText(int index);

	void pause();

	void checkinLevelWon(GameMode mode, Difficulty skill, int levelNumber, int seconds, Score score);

	void resume();

	String[] getNoEscapeObjective(int count);
	
	void startNextLevel();

	String[] getClearObjective(int count);

	void restartLevel();

	String[] getOneChainObjective(int minLength);

	void quitLevel();

	String[] getBigVirusObjective(int count);

	void retryLevel();

	void onChainBroken();

	void openOptions();

	String[] getDojoObjective();

	String[] getClearAllObjective();
	
	String[] getTrapObjective();
}
