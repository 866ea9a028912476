/*
 * Builds a level with a floor of three stepped half-circle dips and feeds in a ball every 50 ms
 * until a difficulty-based total has spawned. The level is won once no ball bodies remain.
 * progress goes up by one per spawn and down by each score, so it follows the balls still in play.
 * spawned is carried through saveState and restoreState by ChainState, and idle checks start only
 * after the last spawn.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class Chain extends BaseLevel {
	
	private float step;
	int spawned;

	public Chain(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	/**
	 * spawnLink passes 4 minus this to pickCount, giving 1 on EASY and MEDIUM, 2 on HARD and 3 on
	 * INSANE.
	 */
	private int getSides() {
		switch (difficulty) {
		case EASY:
		case MEDIUM:
			return 3;
		case HARD:
			return 2;
		case INSANE:
			return 1;
		default:
			return 0;
		}
	}

	private int getTarget() {
		switch (difficulty) {
		case EASY:
			return 40;
		case MEDIUM:
		case HARD:
		case INSANE:
			return 90;
		default:
			return 0;
		}
	}

	private void spawnLink() {
		// spawned survives save and restore, so a restored level continues the count instead of
		// starting over.
		if (spawned < getTarget()) {
			spawned++;
			// With step 0.514 and ball radius 0.15, x lies within ±(1.543 − 0.45) = ±1.093 of the
			// world centre.
			float maxSpawnPos = (step * 3) - (getBallRadius() * 3);
			float minSpawnPos = -(step * 3) + (getBallRadius() * 3);
			float x = game.worldWidth / 2
					+ com.badlogic.gdx.math.MathUtils.random(minSpawnPos, maxSpawnPos);
			game.createBall(x, game.worldHeight + (getBallRadius() * 3),
					getBallRadius(), pickCount(4 - getSides()));
			// Progress counts up with each spawn, and addScore subtracts from it.
			progress++;
			refreshText();
		}
	}

	@Override
	public void restoreState(GameSnapshot saved) {
		super.restoreState(saved);
		// The cast needs a ChainState, which saveState produces.
		spawned = ((ChainState) saved).count;
	}

	@Override
	public void load(GameScreen screen) {
		super.load(screen);

		float centerX = 1.8f;
		float centerY = 4.8f - 4 * getBallRadius();
		step = 0.5142857f;
		// The side walls stand arm ≈ 1.543 either side of centerX 1.8 and run down by dip 2.4 from
		// centerY = 4.2; each of the three arcs sits one step lower than the one to its left.
		float arm = (step * 3);
		float dip = 2.4f;
		
		List<Vector2> inner = new ArrayList<Vector2>();
		inner.add(new Vector2(centerX - arm, centerY));
		inner.add(new Vector2(centerX - arm, centerY - dip));
		inner.addAll(arcPoints(centerX - step * 2, centerY - dip, step,
				270f, 90f, 20));
		inner.add(new Vector2(centerX - step, (centerY - dip - step)));
		inner.addAll(arcPoints(centerX, centerY - dip - step, step,
				270f, 90f, 20));
		inner.add(new Vector2(centerX + step, (centerY - dip - 2 * step)));
		inner.addAll(arcPoints(centerX + step * 2, centerY - dip - 2 * step, step,
				270f, 90f, 20));
		inner.add(new Vector2(centerX + arm, centerY));
		createChainBody(inner);
	}

	@Override
	public void buildHud(StringBuilder left, StringBuilder right) {
		buildStatusLine(left, right);
	}

	@Override
	public boolean isWon() {
		return game.getBallBodies().size() == 0;
	}

	@Override
	public void addScore(int score) {
		progress = progress - score;
		refreshText();
	}

	@Override
	public void tick() {
		// elapsedTime 0 spawns on the first running tick; later spawns are at least 50 ms apart.
		if (game.isRunning()
				&& (elapsedTime == 0 || elapsedTime < System
						.currentTimeMillis() - 50)) {
			elapsedTime = System.currentTimeMillis();
			spawnLink();
		}
	}
	
	@Override
	public GameSnapshot saveState() {
		return new ChainState(this);
	}

	@Override
	public float getChainRadius() {
		return getBallRadius() * 2 * 1.7f;
	}

	@Override
	public int getIdleLimit() {
		return 30;
	}

	@Override
	public Vector2 getGravity() {
		return gravity;
	}

	@Override
	public float getBallRadius() {
		return 0.15f;
	}

	@Override
	public int getTargetScore() {
		return -1;
	}

	@Override
	public String[] getHints() {
		return game.listener.getClearAllObjective();
	}

	@Override
	public boolean isIdleCheckActive() {
		return spawned >= getTarget();
	}

}
