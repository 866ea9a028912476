/*
 * Runs a level where balls fall from above the world between two point chains built by
 * createChainBody, while a wide floor further down counts each ball that gets through. load
 * computes the column and row layout, builds both chains and the floor, and installs the level as
 * the contact listener. tick only spawns balls on a timer that depends on the difficulty.
 * beginContact lowers progress for each ball that lands and ends the game below zero, while
 * addScore raises it.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.ArrayList;
import java.util.List;

import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

public class WallHazardLevel extends BaseLevel implements ContactListener {

	/**
	 * columnX alternates either side of 1.8 by gapSize (2.4, 1.2, 2.4, 1.2), and rowY steps down
	 * by blockSize from the top row.
	 */
	private float[] columnX = new float[4];
	private float[] rowY = new float[4];
	
	private float gapSize;
	private float blockSize;
	
	private Fixture floorFixture;
	
	public WallHazardLevel(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	/**
	 * Ms between spawns, from 700 on EASY down to 475 on INSANE; any other value returns 0.
	 */
	private long getSpawnInterval() {
		long millis = 0;
		switch (difficulty) {
		case EASY:
			millis = 700;
			break;
		case MEDIUM:
			millis = 600;
			break;
		case HARD:
			millis = 525;
			break;
		case INSANE:
			millis = 475;
			break;
		}
		return millis;
	}
	
	@Override
	public void load(GameScreen screen) {
		super.load(screen);
		
		gapSize = 0.59999996f;
		blockSize = 0.8780488f;
		// -0.878 / 1.2 is about -0.732; the first chain adds it to a column x and the second chain
		// subtracts it.
		float offset = -blockSize / 1.2f;
		
		// With blockSize 0.878 the rows fall at about 2.781, 1.902, 1.024 and 0.146.
		rowY[0] = 4.8f - 2.3f * blockSize;
		rowY[1] = rowY[0] - blockSize;
		rowY[2] = rowY[1] - blockSize;
		rowY[3] = rowY[2] - blockSize;
		
		columnX[0] = 1.8f + gapSize;
		columnX[1] = 1.8f - gapSize;
		columnX[2] = 1.8f + gapSize;
		columnX[3] = 1.8f - gapSize;
		
		List<Vector2> worldPoints = new ArrayList<Vector2>();
		
		// Both chains start 3 * getBallRadius() (0.45) below the 4.8 top.
		worldPoints.add(new Vector2(columnX[1] - blockSize, 4.8f - 3 * getBallRadius()));
		worldPoints.addAll(arcPoints(columnX[1], rowY[0] + blockSize, blockSize, 270, 180, 10));
		worldPoints.add(new Vector2(columnX[0] + offset, rowY[0]));
		worldPoints.addAll(arcPoints(columnX[1], rowY[1], blockSize, 360, 180, 20));
		worldPoints.add(new Vector2(columnX[2] + offset, rowY[2]));
		worldPoints.addAll(arcPoints(columnX[1], rowY[3], blockSize, 360, 270, 10));
		createChainBody(worldPoints);
		
		worldPoints = new ArrayList<Vector2>();
		
		worldPoints.add(new Vector2(columnX[0] - blockSize, 4.8f - 3 * getBallRadius()));
		worldPoints.addAll(arcPoints(columnX[0] - blockSize / 2, rowY[0] + 1.5f * blockSize, blockSize / 2, 270, 180, 10));
		worldPoints.addAll(arcPoints(columnX[0], rowY[0], blockSize, 0, 180, 20));
		worldPoints.add(new Vector2(columnX[1] - offset, rowY[1]));
		worldPoints.addAll(arcPoints(columnX[2], rowY[2], blockSize, 0, 180, 20));
		worldPoints.add(new Vector2(columnX[3], rowY[3]));
		createChainBody(worldPoints);
		
		
		// floor (for collision detection)
		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.type = BodyDef.BodyType.StaticBody;
		// The chain runs from -2 to +2 world widths around a body at half width, so it covers x
		// from -1.5 to 2.5 world widths at y -1.5.
		groundBodyDef.position.set(game.worldWidth / 2, -1.5f);
		
		Body groundBody = game.getWorld().createBody(groundBodyDef);
		
		ChainShape groundBox = new ChainShape();
		groundBox.createChain(new Vector2[]{
				new Vector2(-game.worldWidth * 2, 0),
				new Vector2(game.worldWidth * 2, 0)
		});
		floorFixture = groundBody.createFixture(groundBox, 0.0f);
		groundBox.dispose();
		
		// This replaces any earlier listener on the world, so floor contacts reach this level's
		// beginContact.
		screen.getWorld().setContactListener(this);	
	}
		
	@Override
    public void buildHud(StringBuilder sbTop, StringBuilder sbBottom) {
		buildProgressLine(sbTop, sbBottom);
    }

	/**
	 * Same rule as in BladeLevel: a body with user data touching floorFixture costs one progress
	 * point and is queued for removal outside the callback; progress below zero loses the game.
	 */
	@Override
	public void beginContact(Contact contact) {
    	Body domino = null;
    	if (contact.getFixtureA().getBody().getUserData() != null && contact.getFixtureB() == floorFixture) {
    		domino = contact.getFixtureA().getBody();
    	} else if (contact.getFixtureB().getBody().getUserData() != null && contact.getFixtureA() == floorFixture) {
    		domino = contact.getFixtureB().getBody();
    	}
    	
    	if (domino != null) {
    		progress--;
    		refreshText();
    		game.queueRemoval(domino);
    		if (progress < 0) {
    			game.lose();
    		}
    	}		
	}
	
	@Override
	public double getSpeed() {
		double scale = 0;
		switch (difficulty) {
		case EASY:
			scale = 0.2f;
			break;
		case MEDIUM:
			scale = 0.25;
			break;
		case HARD:
			scale = 0.3f;
			break;
		case INSANE:
			scale = 0.4f;
			break;
		}
		return scale;		
	}
	
	private void spawnObstacle() {
		// The bounds are inset by 2 * getBallRadius() (0.3) from the walls: x from about 0.62 to
		// 1.22.
		float x = com.badlogic.gdx.math.MathUtils.random(columnX[1] - blockSize + getBallRadius() * 2, columnX[0] - blockSize - getBallRadius() * 2);
		// The ball starts one diameter, 0.3, above worldHeight.
		float y = game.worldHeight + getBallRadius() * 2;
		game.createBall(x, y, getBallRadius(), pickCount(3));
	}
	
	/**
	 * Spawns on the first running tick, while elapsedTime is 0, then each time more than
	 * getSpawnInterval() ms have passed; nothing else moves in this level.
	 */
	@Override
	public void tick() {
    	if (game.isRunning() && (elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - getSpawnInterval())) {
    		elapsedTime = System.currentTimeMillis();
    		spawnObstacle();
    	}		
	}
			
	@Override
	public void addScore(int points) {
		progress += points;
		refreshText();		
	}

	@Override
	public void endContact(Contact contact) {
	}
	
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}
	
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}
	
	@Override
	public int getBaseCount() {
		return 15;
	}
	
	@Override
	public Vector2 getGravity() {
		return gravity;
	}
	
	/**
	 * This radius sets the 0.45 chain start depth in load and the 0.3 insets and height offset in
	 * spawnObstacle.
	 */
	@Override
	public float getBallRadius() {
		return 0.15f;
	}

	/**
	 * Goal per difficulty, from 70 to 100; getHints passes it to the listener's clear objective.
	 */
	@Override
	public int getTargetScore() {
		int target = 0;
		switch (this.difficulty) {
		case EASY:
			target = 70;
			break;
		case MEDIUM:
			target = 80;
			break;
		case HARD:
			target = 90;
			break;
		case INSANE:
			target = 100;
			break;
		}		
		return target;
	}

	@Override
    public String[] getHints() {
	    return game.listener.getClearObjective(getTargetScore());
    }

	@Override
    public boolean isIdleCheckActive() {
	    return false;
    }
}
