/*
 * Builds a feed channel that leads down into a spiral wall, starts with 85 balls queued in the
 * channel, and feeds balls back in as chains are scored. addScore adds each score to pending, and
 * each running tick drops one ball while pending is above 0. progress jumps to the target once a
 * single score reaches it. onChainChanged keeps shown, the current chain length, for the HUD line
 * built by buildHud.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class Spiral extends BaseLevel {

	private float startX;
	private int shown;
	private int pending;
	final float originX = 1.8f;
	final float originY = 2.4f;

	public Spiral(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	@Override
	public void load(GameScreen screen) {
		super.load(screen);

		List<Vector2> coord = new ArrayList<Vector2>();

		float rad = 1.6363635f;
		float w = getBallRadius() * 4.4f;
		float turns = 360f;
		float segs = 260f;
		float arc = 3f;
		// With w = 0.66, depth = 0.66 / 360 × 3 = 0.0055, the radius lost per step.
		float depth = w / turns * 3f;

		coord.add(new Vector2(originX + rad - (w / 2f), 48f));
		coord.add(new Vector2(originX + rad - (w / 2f), originY));
		createChainBody(coord);

		coord.clear();
		coord.add(new Vector2(originX + rad, 48f));

		// The two chains from y 48 form a channel between x ≈ 3.106 and 3.436, and startX ≈ 3.256
		// lies inside it, so fed balls drop into that channel.
		startX = originX + rad - (getBallRadius() * 1.2f);
		float sweep = 90f;
		
		// k runs from 0 to 260, giving 261 points, and only the start point of each segment is
		// kept. Step k sits at angle 90 + 6k degrees, because sweep and last each grow by 3 per
		// step. Its radius is 1.636 − 0.0055k, ending about 0.21 from the origin.
		for (int k = 0; k <= segs; k++) {
			float last = arc * k;
			float next = arc * (k + 1);

			float[] point = arcPoints(originX, originY, rad, rad
					- depth, sweep + last, sweep + next);
			coord.add(new Vector2(point[0], point[1]));

			rad = rad - depth;
			sweep += arc;
		}
		createChainBody(coord);
	}

	@Override
	public void buildHud(StringBuilder left, StringBuilder right) {
		left.setLength(0);
		left.append(localizedText(20));
		right.setLength(0);
		right.append(shown);
		right.append("/");
		right.append(getTargetScore());
	}

	// Start and end points of one spiral segment whose radius goes from a to b.
	public float[] arcPoints(float ox, float oy, float a, float b,
			float s, float e) {
		float rs = MathUtils.degreesToRadians * s;
		float re = MathUtils.degreesToRadians * e;
		return new float[] {
				(float) (Math.sin(rs) * a) + ox,
				(float) (Math.cos(rs) * a) + oy,
				(float) (Math.sin(re) * b) + ox,
				(float) (Math.cos(re) * b) + oy };
	}

	@Override
	public void onChainChanged(int points) {
		shown = points <= 1 ? 0 : points;
		refreshText();
	}

	@Override
	public void addScore(int score) {
		// A single score at or above the target sets progress to the target; for example, 22 on
		// EASY sets it to 20. Smaller scores leave progress unchanged.
		if (score >= getTargetScore()) {
			progress = getTargetScore();
		}
		pending = pending + score;
	}

	@Override
	public void tick() {
		if (!game.isRunning()) {
			return;
		}
		if (pending > 0) {
			pending--;
			game.createBall(startX, game.worldHeight + (getBallRadius() * 2),
					getBallRadius(), pickCount(3));
		}
	}

	@Override
	public boolean isIdleCheckActive() {
		return false;
	}

	@Override
	public void onStart() {
		for (int i = 0; i < 85; i++) {
			game.createBall(
					startX,
					game.worldHeight + (i * getBallRadius() * 2),
					getBallRadius(),
					pickCount(3));
		}
	}

	@Override
	public boolean isTimed() {
		return false;
	}

	@Override
	public float getChainRadius() {
		return getBallRadius() * 2 * 1.7f;
	}

	@Override
	public float getFriction() {
		return 0.01f;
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
			return 20;
		case MEDIUM:
			return 25;
		case HARD:
			return 30;
		case INSANE:
			return 35;
		default:
			return 0;
		}
	}

	@Override
	public String[] getHints() {
		return game.listener.getOneChainObjective(getTargetScore());
	}
}
