/*
 * Builds five nested arc chains and a vertical divider at x 1.8, then every 1.5 s while running
 * drops a ball above each of ten x positions, each half a spacing inside an arc end, skipping any
 * position where a point query at y 4.32 finds a body with user data. A single chain reaching the
 * per-difficulty target sets progress to that target.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class SpikeLevel extends BaseLevel {
	private int current;
	boolean blocked;
	int count = 10;
	/**
	 * Sized from count at construction (10); count must not grow beyond that.
	 */
	final float[] xPositions = new float[count];
	final float baseY = 4.32f;
	
	private QueryCallback queryCallback = new SpikeQueryCallback(this);
	
	public SpikeLevel(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	private void spawnHazards() {
		for(int i = 0; i < count; i++) {			
			// Reset before each query because the callback only ever sets it to true.
			blocked = false;
			
			// only spawn where no body with user data already sits
			game.getWorld().QueryAABB(queryCallback, xPositions[i], baseY, xPositions[i], baseY);
			
			if(!blocked) {
				// Spawns at y 4.8 + 0.3 = 5.1, above the query height of 4.32.
				game.createBall(xPositions[i], 4.8f + getBallRadius() * 2, getBallRadius(), pickCount(3));						
			}
		}
	}
	
	@Override
	public void load(GameScreen game) {
		super.load(game);
		
		float right = 3.6f - getBallRadius();		
		float spacing = 2.2f * getBallRadius();			
		float left = getBallRadius();	
		
		count = 10;
		
		float y = baseY - 1.9200001f;
		// With radius 0.15 (spacing 0.33), i = 0 sets positions 0.315 and 3.285 with half-span
		// 1.65; i = 4 sets 1.635 and 1.965 with half-span 0.33.
		for(int i = 0, l = count / 2; i < l; i++) {
			xPositions[i] = left + spacing / 2;
			xPositions[count - i - 1] = right - spacing / 2;
			
			float maxY = 3.3600001f;
			float minY = 1.9200001f;			
			y -= (i < count / 2 ? 1 : -1) * (maxY - minY) / (count + 1);
			
			List<Vector2> points = new ArrayList<>();
			
			// Each chain runs from (left, 4.32) through the arc to (right, 4.32), so both ends sit
			// at the spawn query height.
			points.add(new Vector2(left, baseY));
			points.addAll(arcPoints(1.8f, baseY - minY, (right - left) / 2, 270, 90, 30));
			points.add(new Vector2(right, baseY));
				
			createChainBody(points);
			
			right -= spacing;
			left += spacing;
		}
		
		final List<Vector2> points = new ArrayList<>();			
		
		final float x0 = 1.8f;		
				
		// Vertical segment from y 4.32 down to 2.4 at x 1.8.
		points.add(new Vector2(x0, baseY));	
		points.add(new Vector2(x0, baseY - 1.9200001f));		
		
		createChainBody(points);		
	}

	@Override
	public void buildHud(StringBuilder topLeftText, StringBuilder topRightText) {
		topLeftText.setLength(0);
		topLeftText.append(localizedText(20));
		
		topRightText.setLength(0);
		topRightText.append(current);
		topRightText.append('/').append(getTargetScore());				
	}
	
	@Override
	public void onChainChanged(int score) {
		current = score > 1 ? score : 0;
		
		refreshText();
	}
		
	@Override
	public void addScore(int score) {
		if(score >= getTargetScore()) {
			progress = getTargetScore();
		}		
	}
	
	@Override
	public float getLinearDamping() {
		return 0f;
	}
	
	@Override
	public float getAngularDamping() {
		return 0f;
	}

	@Override
	public void tick() {		
		if(game.isRunning() && (elapsedTime == 0L || elapsedTime < System.currentTimeMillis() - 1500L)) {		
			elapsedTime = System.currentTimeMillis();
			
			spawnHazards();			
		}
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
		int targetScore = 0;
		
		switch(difficulty) {
		case EASY:
			targetScore = 15;
			break;
		case MEDIUM:
			targetScore = 20;
			break;
		case HARD:
			targetScore = 25;
			break;
		case INSANE:
			targetScore = 30;
			break;		
		}
		
		return targetScore;
	}
	
	@Override
	public String[] getHints() {			
		return game.listener.getOneChainObjective(getTargetScore());
	}

	@Override
	public boolean isIdleCheckActive() {		
		return game.elapsedSeconds() > 20;
	}

	
}
