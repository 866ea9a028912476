/*
 * Builds a bowl split into ten slots by vertical dividers and keeps the slots topped up. Once a
 * second, tick runs probe, which asks the physics world whether anything sits at a fixed point in
 * each slot and drops a ball into the slot when nothing does. BumperQuery reports back by setting
 * the shared hit field, which probe clears before each query and reads after it. Every point
 * scored adds to progress.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class Bumper extends BaseLevel {

	final int slotCount = 10;
	/**
	 * Centre x of each slot, filled in by load; probe reads it, so load must come first.
	 */
	final float[] slotX = new float[slotCount];
	final float baseY = 4.32f;
	boolean hit;
	private QueryCallback queryCallback = new BumperQuery(this);
	float probeX = 0f;
	float probeY = 0f;

	public Bumper(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	// Drops a new ball into every slot that has nothing resting at its bottom.
	private void probe() {
		for (int i = 0; i < slotCount; i++) {
			hit = false;
			probeX = slotX[i];
			// The probe point is a single spot 1.5 ball radii below baseY: 4.32 − 0.225 = 4.095.
			probeY = baseY - (getBallRadius() * 1.5f);
			game.getWorld().QueryAABB(queryCallback, probeX, probeY, probeX,
					probeY);
			if (!hit) {
				game.createBall(slotX[i], game.worldHeight + getBallRadius() * 2.0f,
						getBallRadius(), pickCount(3));
			}
		}
	}

	@Override
	public void load(GameScreen screen) {
		super.load(screen);
		float shelfRadius = getBallRadius();
		float slotGap = getBallRadius() * 2.2f;
		List<Vector2> wall = new ArrayList<Vector2>();

		wall.add(new Vector2(shelfRadius, baseY));
		// Slots are slotGap = 0.33 wide and start after the 0.15 margin, so slot 0 is centred at
		// 0.315 and each later centre is 0.33 further right.
		slotX[0] = shelfRadius + (slotGap / 2f);

		float x = shelfRadius + slotGap;
		float shelfY = baseY - 1.9200001f;
		float highTide = 3.3600001f;
		float depth = (highTide - 1.9200001f) / 11f;
		float y = (shelfY - depth);
		// Divider heights rise towards the middle and fall again.
		for (int piece = 1; piece < slotCount; piece++) {
			createSegmentBody(x, baseY, x, y);
			slotX[piece] = (slotGap / 2f) + x;
			// Divider lower ends drop by one depth (≈0.131) from divider 1 to divider 5, going
			// from about 2.269 down to 1.745, then rise again for dividers 6 to 9.
			int mult = piece < slotCount / 2 ? 1 : -1;
			y = y - (mult * depth);
			x += slotGap;
		}

		// After the loop x is 0.48 + 9 × 0.33 = 3.45, the right edge; three 7-point arcs form the
		// bottom between the two ends.
		float swirl = slotGap * 1.3f;
		float peak = slotGap * 1.5f;
		wall.addAll(arcPoints(shelfRadius + peak, shelfY - swirl
				+ slotGap, peak, 270f, 210f, 7));
		wall.addAll(arcPoints(shelfRadius + 5 * slotGap, shelfY - swirl
				+ slotGap, peak * 2, 210f, 150f, 7));
		wall.addAll(arcPoints(x - peak, shelfY - swirl + slotGap,
				peak, 150f, 90f, 7));
		wall.add(new Vector2(x, baseY));
		createChainBody(wall);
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
		// elapsedTime 0 means no probe has run yet, so the first running tick probes at once;
		// after that it probes at most once a second.
		if (elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - 1000) {
			elapsedTime = System.currentTimeMillis();
			probe();
		}
	}

	@Override
	public boolean isIdleCheckActive() {
		return false;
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
		switch (difficulty) {
		case EASY:
			return 50;
		case MEDIUM:
			return 100;
		case HARD:
			return 150;
		case INSANE:
			return 200;
		default:
			return 0;
		}
	}

	@Override
	public String[] getHints() {
		return game.listener.getClearObjective(getTargetScore());
	}

}
