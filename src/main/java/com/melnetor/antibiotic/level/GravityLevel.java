/*
 * Runs a free-floating level: every half second the field is topped up to 64 balls spawned just
 * beyond its edges, each running tick pulls every ball toward (1.8, 2.4) with a slight swirl, and
 * world gravity cycles through four directions every 2000 ms. Save and restore carry the gravity
 * index and the time left before the next switch.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

public class GravityLevel extends BaseLevel {
	private static final Vector2 origin = new Vector2(0f, 0f);
	
	private int current;
	
	final int limit = 2000;
	int gravityIndex;
	long nextGravityTime;
	float magnitude = 0.15f;
	/**
	 * Built after magnitude is set, as field initializers run in order; later changes to magnitude
	 * do not alter these vectors.
	 */
	final Vector2[] gravities = new Vector2[] { 
			new Vector2(0f, -magnitude),
			new Vector2(-magnitude, 0f),
			new Vector2(0f, magnitude),
			new Vector2(magnitude, 0f)
	};
	
	private Vector2 offset = new Vector2(1.8f, 2.4f);
	
	public GravityLevel(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	private void spawnDebris() {
		// Spawns 64 minus the current ball count, so nothing is added at 64 or more.
		for(int j = 0, k = 64 - game.getBallBodies().size(); j < k; j++) {							
			float x = 0;
			float y = 0;				
									
			// spawn just outside one of the four edges
			switch(com.badlogic.gdx.math.MathUtils.random(1 + 2)) {			
			// random(1 + 2) yields 0 to 3 inclusive; the offset of twice the radius plus a random
			// extra keeps each ball outside its edge.
			case 0: 				
				x = -(getBallRadius() * 2 ) - com.badlogic.gdx.math.MathUtils.random(3.6f / 8);
				y = com.badlogic.gdx.math.MathUtils.random(4.8f);
				break;
			case 1: 
				x = com.badlogic.gdx.math.MathUtils.random(3.6f);
				y = 4.8f + (getBallRadius() * 2) + com.badlogic.gdx.math.MathUtils.random(4.8f / 8);
				break;
			case 2: 				
				x = game.worldWidth + (getBallRadius() * 2 ) + com.badlogic.gdx.math.MathUtils.random(3.6f / 8);
				y = com.badlogic.gdx.math.MathUtils.random(4.8f);
				break;
			case 3: 
				x = com.badlogic.gdx.math.MathUtils.random(3.6f);
				y = -(getBallRadius() * 2) - com.badlogic.gdx.math.MathUtils.random(4.8f / 8);
				break;

			};
			
			game.createBall(x, y, getBallRadius(), pickCount(3));
		}
	}
	
	@Override
	public void restoreState(GameSnapshot state) {
		super.restoreState(state);
		
		GravityLevelSnapshot gravityLevelSnapshot = (GravityLevelSnapshot)state;
		
		gravityIndex = gravityLevelSnapshot.gravityIndex;
		// The world is rebuilt with zero gravity, so the saved direction is reapplied here.
		game.getWorld().setGravity(gravities[gravityIndex]);
		// Rebuilds the absolute switch time: 700 ms left at save means a switch 700 ms after
		// restore.
		nextGravityTime = gravityLevelSnapshot.remainingMillis2 + System.currentTimeMillis();
	}

	@Override
	public void load(GameScreen game) {
		super.load(game);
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
	public double getSpeed() {		
		return 1;
	}
	
	@Override
	public void addScore(int score) {
		// Only one chain at or above target counts: on MEDIUM (20), 19 changes nothing and 22 sets
		// progress to 20.
		if(score >= getTargetScore()) {
			progress = getTargetScore();
		}		
	}
	
	@Override
	public void tick() {
		// elapsedTime doubles as the last spawn time, 0 meaning none yet; spawning is not gated on
		// isRunning.
		if(elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - 500) {		
			elapsedTime = System.currentTimeMillis();			
			
			spawnDebris();			
		}
						
		if(game.isRunning()) {			
			for(Body b : game.getBallBodies()) {
				// Ball minus (1.8, 2.4), normalized and scaled by -0.1, then rotated 5 degrees: a
				// ball at (3.6, 2.4) gets about (-0.0996, -0.0087).
				Vector2 force = b.getPosition().sub(offset);			
				force.nor().scl(-0.1f);
				force.rotate(5);
				b.applyForceToCenter(force, true);
			}
			
			// cycle through the gravity directions every limit milliseconds
			if(nextGravityTime <= System.currentTimeMillis()) {
				nextGravityTime = System.currentTimeMillis() + limit;				
				// nextGravityTime starts at 0, so the first running tick moves straight from index
				// 0 to 1.
				if(++gravityIndex == gravities.length) gravityIndex = 0;			
				game.getWorld().setGravity(gravities[gravityIndex]);			
			}			
		}		
	}
	
	@Override
	public GameSnapshot saveState() {
		return new GravityLevelSnapshot(this);
	}
	
	@Override
	public int getIdleLimit() {	
		return 30;
	}
	
	@Override
	public int getBaseCount() {
		return 30;
	}
	
	@Override
	public Vector2 getGravity() {		
		return origin;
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
