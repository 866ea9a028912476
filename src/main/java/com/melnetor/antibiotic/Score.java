package com.melnetor.antibiotic;

import com.melnetor.antibiotic.level.Difficulty;

/**
 * Holds a finished level's time, cleared ball count and longest chain, and derives the total score
 * from them.
 */
public class Score {
	int seconds, ballsCleared, longestChain;
	private int level;
	private Difficulty skill;

	public Score(int level, Difficulty skill, int seconds, int ballscleared, int longestchain) {
		this.seconds = seconds;
		this.ballsCleared = ballscleared;
		this.longestChain = longestchain;
		this.level = level;
		this.skill = skill;
	}

	public int getBallsCleared() {
		return ballsCleared;
	}

	public int getLongestChain() {
		return longestChain;
	}

	/**
	 * 3000 minus seconds, plus 7 per ball and 20 per unit of longest chain, floored at 1; for
	 * example, 120 s, 50 balls and chain 8 give 3000 - 120 + 350 + 160 = 3390.
	 */
	public int getScore() {
		return Math.max(1, 3000 - seconds + ballsCleared * 7 + longestChain * 20);
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String toString() {
		return "Score [seconds=" + seconds + ", ballscleared=" + ballsCleared + ", longestchain="
				+ longestChain + "]";
	}

}
