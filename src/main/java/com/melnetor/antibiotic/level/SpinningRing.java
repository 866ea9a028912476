/*
 * Builds a level with a curved outer wall that is open at the top and a small ring inside it, then
 * spawns one ball at the middle every 300 ms up to 105 balls. The spawned count is carried through
 * saveState and restoreState in a HazardSnapshot. Idle checks turn on once all 105 balls have
 * appeared. Every score adds straight to progress.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class SpinningRing extends BaseLevel {
	
	final float centerX = 4.32f;
	int spawned;

	public SpinningRing(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}
	
	private void spawnRing() {
		// The same limit of 105 decides isIdleCheckActive.
		if (spawned < 105) {
			spawned++;
			// A ±0.01 jitter in x keeps successive balls from sharing one exact x.
			game.createBall(game.worldWidth / 2 + com.badlogic.gdx.math.MathUtils.random(-0.01f, 0.01f), game.worldHeight
					+ (getBallRadius() * 3), getBallRadius(), pickCount(3));
		}
	}
	
	@Override
	public void restoreState(GameSnapshot saved) {
		super.restoreState(saved);
		// The cast needs a HazardSnapshot, which saveState makes.
		spawned = ((HazardSnapshot)saved).value;
	}

	@Override
	public void load(GameScreen screen) {
		super.load(screen);
		
		float radius = 0.58064514f;
		float midX = 1.8f;
		float border = 0.59999996f;
		float shoulderY = 4.2000003f;
		
		// With radius 0.581: left ≈ 0.619, right ≈ 2.981, top ≈ 3.039 and bottom ≈ 1.877. The wall
		// runs from (1.2, 9.6) down the left side through arcs around these centres, passes under
		// a bottom arc centred at (1.8, 0.716), and goes back up to (2.4, 9.6).
		float left = midX - border - radius;
		float right = border + midX + radius;
		float top = shoulderY - (2 * radius);
		float bottom = top - (2 * radius);
		
		List<Vector2> outer = new ArrayList<Vector2>();
		outer.add(new Vector2(left + (radius), 9.6f));
		outer.addAll(arcPoints(left,  shoulderY,
				radius, 90f, 180f, 10));
		outer.addAll(arcPoints(left,  top,
				radius, 360f, 180f, 20));
		outer.addAll(arcPoints(left,  bottom,
				radius, 0f, 90f, 10));
		outer.addAll(arcPoints(midX,  bottom - (2 * radius),
				radius, 270f, 90f, 20));
		outer.addAll(arcPoints(right,  bottom,
				radius, 270f, 360f, 10));
		outer.addAll(arcPoints(right,  top,
				radius, 180f, 0f, 20));
		outer.addAll(arcPoints(right,  shoulderY,
				radius, 180f, 270f, 10));
		outer.add(new Vector2(right - radius, 9.6f));
		createChainBody(outer);
		
		// A full 40-point circle of half that radius around (1.8, top) forms the ring.
		List<Vector2> inner = arcPoints(midX,  top,
				radius * 0.5f, 0f, 360f, 40);
		createChainBody(inner);
	}

	@Override
	public void buildHud(StringBuilder left, StringBuilder right) {
		buildProgressLine(left, right);
	}

	@Override
	public void addScore(int score) {
		progress += score;
		refreshText();
	}

	@Override
	public void tick() {
		if (!game.isRunning()) {
			return;
		}
		// elapsedTime 0 spawns on the first running tick, then one ball every 300 ms.
		if (elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - 300) {
			elapsedTime = System.currentTimeMillis();
			spawnRing();
		}
	}

	@Override
	public boolean isIdleCheckActive() {
		return spawned >= 105;
	}

	@Override
	public GameSnapshot saveState() {
		return new HazardSnapshot(this);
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
		switch(difficulty) {
		case EASY:
			return 70;
		case MEDIUM:
			return 80;
		case HARD:
			return 90;
		case INSANE:
			return 100;
		default:
			return 0;
		}
	}

	@Override
	public String[] getHints() {
		return game.listener.getClearObjective(getTargetScore());
	}

}
