/*
 * Builds a level of two funnel-shaped traps, each made of two bent wall chains and three shelves,
 * with the lower trap a half-turned copy of the upper one. onStart drops 150 balls. addScore
 * counts one point for each scored chain that reaches requiredScore for the difficulty. spawnBall
 * reads radius, which load sets, so load must run before onStart. addScore and onChainChanged call
 * refreshText after changing progress or count, so the HUD built by buildHud stays current.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.melnetor.antibiotic.EntityType;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;
import com.melnetor.antibiotic.UserData;

import java.util.List;

public class BallTrap extends BaseLevel {

	/**
	 * radius also centres the spawn band in spawnBall, and it is 0 until load runs.
	 */
	private float pitch, radius, halfSpan;
	/**
	 * Length of the current chain; a chain of one ball or none is shown as 0.
	 */
	private int count;

	public BallTrap(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	/**
	 * Smallest chain score that earns a point, from 5 on EASY up to 8 on INSANE; any other
	 * difficulty gives 0, so then every score counts.
	 */
	private int requiredScore() {
		switch (difficulty) {
		case EASY:
			return 5;
		case MEDIUM:
			return 6;
		case HARD:
			return 7;
		case INSANE:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * x is uniform within 7 ball radii of radius, 1.8 ± 0.945 (0.855 to 2.745). y is up to 13
	 * radii (1.755) above worldHeight, so the starting balls come in at scattered heights.
	 */
	private void spawnBall() {
		float maxSpawnPos = radius + (getBallRadius() * 7);
		float minSpawnPos = radius - (getBallRadius() * 7);
		game.createBall(com.badlogic.gdx.math.MathUtils.random(maxSpawnPos, minSpawnPos),
				game.worldHeight + com.badlogic.gdx.math.MathUtils.random(0, getBallRadius() * 13),
				getBallRadius(), pickCount(3));
	}

	@Override
	public void load(GameScreen screen) {
		super.load(screen);
		
		radius = 1.8f;
		halfSpan = radius * 0.92f;
		pitch = 1.6551725f;
		// With ball radius 0.135, gap = 0.594 and bevel = 2.376.
		float gap = getBallRadius() * 4.4f;
		float bevel = gap * 4;
		
		float worldCenterX = game.worldWidth / 2;
		float worldCenterY = 5.52f;
		float dT = 2.468f;
		// The lower, flipped trap sits below the upper one.
		float dH = worldCenterY - (bevel * dT);
		
		// Points are laid out in the trap's own frame, then rotated by -135° and moved to
		// (worldCenterX, worldCenterY). The walls stop at (bevel, bevel - gap) and (bevel - gap,
		// bevel), which leaves a gap-wide opening at that corner.
		Vector2[] leftWall1 = { 
				new Vector2(gap * 1.3f, -gap * 5).rotate(-135f).add(worldCenterX, worldCenterY) 
			,   new Vector2(gap * 1.3f, 0).rotate(-135f).add(worldCenterX, worldCenterY) 
			,	new Vector2(bevel, 0).rotate(-135f).add(worldCenterX, worldCenterY)
			,	new Vector2(bevel, bevel - gap).rotate(-135f).add(worldCenterX, worldCenterY)
			};
		Vector2[] leftWall2 = { 
				new Vector2(bevel - gap, bevel).rotate(-135f).add(worldCenterX, worldCenterY) 
			,   new Vector2(0, bevel).rotate(-135f).add(worldCenterX, worldCenterY) 
			,	new Vector2(0, gap * 1.3f).rotate(-135f).add(worldCenterX, worldCenterY)
			,	new Vector2(-gap * 5, gap * 1.3f).rotate(-135f).add(worldCenterX, worldCenterY)
			};
		createChainBody(leftWall1);
		createChainBody(leftWall2);
		
		// Shelves sit at heights of 1, 2 and 3 gaps and are inset 1.06 gaps from each end.
		for (int i = 1; i <= 3; i++) {
			Vector2[] shelf = {
				new Vector2(gap * 1.06f, gap * i).rotate(-135f).add(worldCenterX, worldCenterY)
			,	new Vector2(bevel - gap * 1.06f, gap * i).rotate(-135f).add(worldCenterX, worldCenterY)
			};
			createChainBody(shelf);
		}
		
		// Same shape turned a further 180° and placed at (worldCenterX, dH), where dH = 5.52 −
		// 2.376 × 2.468 ≈ −0.344.
		Vector2[] rightWall1 = { 
				new Vector2(0, 0).rotate(-135f+180f).add(worldCenterX, dH) 
			,   new Vector2(bevel, 0).rotate(-135f+180f).add(worldCenterX, dH) 
			,	new Vector2(bevel, bevel - gap).rotate(-135f+180f).add(worldCenterX, dH)
			};
		Vector2[] rightWall2 = { 
				new Vector2(bevel - gap, bevel).rotate(-135f+180f).add(worldCenterX, dH) 
			,   new Vector2(0, bevel).rotate(-135f+180f).add(worldCenterX, dH) 
			,	new Vector2(0, 0).rotate(-135f+180f).add(worldCenterX, dH)
			};
		createChainBody(rightWall1);
		createChainBody(rightWall2);	
		
		for (int i = 1; i <= 3; i++) {
			Vector2[] shelf = {
				new Vector2(gap * 1.06f, gap * i).rotate(-135f+180f).add(worldCenterX, dH)
			,	new Vector2(bevel - gap * 1.06f, gap * i).rotate(-135f+180f).add(worldCenterX, dH)
			};
			createChainBody(shelf);
		}
	}

	@Override
	public void buildHud(StringBuilder left, StringBuilder right) {
		buildScoreLine(left, right);
	}

	/**
	 * Each static ball body gets the background tile bound and a translation to its position
	 * inside a push and pop, which leaves the matrix stack as it was. Any exception, such as a
	 * failed cast of other user data, is printed so the frame goes on.
	 */
	@Override
	public void drawOverlay(com.badlogic.gdx.graphics.GL10 batch) {
		try {
			List<Body> targets = game.getBallBodies();
			for (int n = 0; n < targets.size(); n++) {
				Body entity = targets.get(n);
				if (entity.getType() == BodyType.StaticBody
						&& entity.getUserData() != null
						&& ((UserData)entity.getUserData()).getKind() == EntityType.BALL) {
					game.bgTileTexture.bind();
					batch.glPushMatrix();
					Vector2 coord = entity.getTransform().getPosition();
					batch.glTranslatef(coord.x, coord.y, 0);
					batch.glPopMatrix();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChainChanged(int points) {
		count = points <= 1 ? 0 : points;
		refreshText();
	}

	@Override
	public double getSpeed() {
		return 0.8f;
	}

	@Override
	public void addScore(int score) {
		// A score counts once however large it is, and only if it reaches requiredScore.
		if (score >= requiredScore()) {
			progress++;
			refreshText();
		}
	}

	@Override
	public void onStart() {
		for (int y = 0; y < 150; y++) {
			spawnBall();
		}
	}

	@Override
	public float getChainRadius() {
		return getBallRadius() * 2 * 1.7f;
	}

	@Override
	public boolean hasNextLevel() {
		return true;
	}

	@Override
	public boolean isIdleCheckActive() {
		return true;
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
		return 0.135f;
	}

	@Override
	public int getTargetScore() {
		switch (difficulty) {
		case EASY:
			return 15;
		case MEDIUM:
			return 13;
		case HARD:
			return 11;
		case INSANE:
			return 10;
		default:
			return 0;
		}
	}

	@Override
	public String[] getHints() {
		return game.listener.getChainsObjective(getTargetScore(), requiredScore());
	}

}
