/*
 * Builds five nested wall chains and a floor segment, then every half second while running drops a
 * ball above each of four x positions, skipping any whose point at y 4.575 finds a body with user
 * data. A single chain reaching the per-difficulty target sets progress to that target, while the
 * HUD shows the current chain.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class WallLevel extends BaseLevel {
	private float centerX, leftX, rightX, floorY, topY;
	private float innerLeft, innerRight, innerFloor, innerTop;	
	boolean hit;
	
	private int current;
	
	int count = 4;
	final float[] xPositions = new float[count];
	
	private QueryCallback queryCallback = new WallQueryCallback(this);
	
	public WallLevel(Difficulty difficulty, GameController game) {
		super(difficulty, game);		
	}
	
	private void buildWall(float length, float dip) {		
		final List<Vector2> points = new ArrayList<>();
		
		// Chain starts at (rightX + dip, 4.8); as dip shrinks by one thickness per wall, each
		// start moves 0.3225 left.
		points.add(new Vector2(rightX + dip, floorY));
		points.addAll(arcPoints(rightX, topY, dip, 90, 180, 15));		
		points.addAll(arcPoints(leftX, innerLeft, length, 360, 180, 30));
		points.addAll(arcPoints(rightX, innerRight, dip, 0, 180, 30));
		points.addAll(arcPoints(leftX, innerFloor, length, 360, 270, 15));
		
		createChainBody(points);
	}
	
	private void spawnWalls() {
		for(int i = 0; i < count; i++) {			
			// Reset per position because the callback only ever sets it to true.
			hit = false;
			
			// only spawn where no body with user data already sits
			game.getWorld().QueryAABB(queryCallback, xPositions[i], floorY - (getBallRadius() * 1.5f), xPositions[i], floorY - (getBallRadius() * 1.5f));
			
			if(!hit) {
				game.createBall(xPositions[i], game.worldHeight + (getBallRadius() * 2), getBallRadius(), pickCount(3));						
			}
		}
	}
	
	@Override
	public void load(GameScreen game) {
		super.load(game);
		
		final float thickness = 2.15f * getBallRadius();
		
		centerX = 1.8f;
		leftX = centerX - 0.35999998f;
		rightX = centerX + 0.35999998f;		
		floorY = 4.8f;
		innerTop = 0f;
		
		// With ball radius 0.15: innerFloor 0.3, innerRight 1.594964, innerLeft 2.889928, topY
		// 4.184892.
		innerFloor = innerTop + (getBallRadius() * 2f);
		innerRight = innerFloor + 1.294964f;
		innerLeft = innerRight + 1.294964f;
		topY = innerLeft + 1.294964f;		
		
		// thickness is 0.3225, so length starts at 0.004964 and dip at 1.294964; each loop pass
		// moves one thickness from dip to length, keeping their sum at 1.299928.
		float length = 1.294964f - (count * thickness);
		float dip = 1.294964f;
		
		buildWall(length, dip);

		for(int i = 0; i < count; i++) {			
			// Positions come out as 3.293714, 2.971214, 2.648714 and 2.326214, stepping left by
			// one thickness.
			xPositions[i] = rightX + 1.294964f - thickness / 2 - i * thickness;
			length += thickness;
			dip -= thickness;
			
			buildWall(length, dip);
		}	
		
		// Horizontal segment at y 0.3 from x 0.145036 to 1.44.
		createSegmentBody(leftX - 1.294964f, innerFloor, leftX, innerFloor);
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
	public void tick() {		
		// elapsedTime holds the last spawn time, 0 meaning none yet.
		if(game.isRunning() && (elapsedTime == 0L || elapsedTime < System.currentTimeMillis() - 500L)) {		
			elapsedTime = System.currentTimeMillis();
					
			spawnWalls();			
		}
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
		int targetScore = 0;
		
		switch(difficulty) {
		case EASY:
			targetScore = 20;
			break;
		case MEDIUM:
			targetScore = 25;
			break;
		case HARD:
			targetScore = 30;
			break;
		case INSANE:
			targetScore = 35;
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
