/*
 * Runs a low-gravity level in which a pile of balls rests above a ground line, and one large
 * marked body loses the game if it reaches that ground. load builds two side walls traced from
 * curvePoints and a wide static ground, and registers the level as the world's contact listener;
 * onStart then drops the pile and creates the marked body. Each tickPhysics pushes the marked body
 * upward. beginContact counts every other ball that touches the ground and queues it for removal,
 * and tick replaces each counted ball with a new one.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;
import com.melnetor.antibiotic.UserData;

import java.util.ArrayList;
import java.util.List;

public class HazardLevel extends BaseLevel implements ContactListener {

	private static final int GROUPS = 85; // balls dropped at once by onStart()
	private static final Vector2 lowGravity = new Vector2(0, -0.15f);
	/**
	 * Scaling the gravity vector by -0.4 gives (0, 0.06): an upward force opposite to lowGravity
	 * at 40% of its size.
	 */
	private static final Vector2 pushForce = lowGravity.cpy().scl(-0.4f);

	private static final double curvePoints[][] = { { 0.68359774, 1.3030714 }, { 0.7363568, 2.1361752 }, { 2.678505, 0.5377449 }, { 4.488658, 4.502463 }, { 4.3420444, 3.4068584 },
			{ 1.3220494, 0.578773 }, { 0.7780144, 3.577626 }, { 0.71955466, 0.53911066 }, { 4.035701, 3.3860302 }, { 3.7427795, 4.774475 }, };

	private long spawnInterval;
	private int pendingHits = 0;
	private Fixture groundFixture;
	private Body ballBody;

	public HazardLevel(final Difficulty difficulty, final GameController controller) {
		super(difficulty, controller);
	}

	@Override
	public int getTargetScore() {
		switch (difficulty) {
			case EASY: return 50;
			case MEDIUM: return 100;
			case HARD: return 200;
			case INSANE: return 300;
			default: return 0;
		}
	}

	@Override
	public double getSpeed() {
		switch (difficulty) {
			case EASY: return 0.6f;
			case MEDIUM: return 0.7f;
			case HARD: return 0.8f;
			case INSANE: return 0.9f;
			default: return 0d;
		}
	}

	@Override
	public String[] getHints() {
		return game.listener.getBigVirusObjective(getTargetScore());
	}

	@Override
	public float getChainRadius() {
		// With the 0.18 ball radius this is 0.18 * 2 * 1.7 = 0.612.
		return getBallRadius() * 2 * 1.7f;
	}

	@Override
	public float getBallRadius() {
		return 0.18f;
	}

	@Override
	public Vector2 getGravity() {
		return HazardLevel.lowGravity;
	}

	private void spawnObstacle(final boolean large) {
		// x stays at least three radii (0.54) in from either world edge; the base y sits halfway
		// between 4.8 and the world top, plus two radii.
		float x = MathUtils.random(getBallRadius() * 3, game.worldWidth - getBallRadius() * 3);
		float y = 4.8f + ((game.worldHeight - 4.8f) / 2) + getBallRadius() * 2;

		// Large spawns, which only onStart asks for, are packed into a band two radii wide around
		// the centre line and start ten radii (1.8) lower.
		if (large) {
			x = MathUtils.random(game.worldWidth / 2 - getBallRadius(), game.worldWidth / 2 + getBallRadius());
			y -= getBallRadius() * 10;
		}

		// Every spawn is lifted a further eight radii (1.44) and jittered by up to one radius
		// either way.
		y = y + getBallRadius() * 8 + MathUtils.random(-getBallRadius(), getBallRadius());

		// MathUtils.random(3) returns an int from 0 to 3 inclusive.
		game.createBall(x, y, getBallRadius(), MathUtils.random(3));
	}

	@Override
	public void postSolve(final Contact contact, final ContactImpulse impulse) {
		// no-op
	}

	@Override
	public void preSolve(final Contact contact, final Manifold oldManifold) {
		// no-op
	}

	@Override
	public void restoreState(final GameSnapshot state) {
		super.restoreState(state);
		for (Body b : game.getBallBodies()) {
			// The body created by onStart() carries color index -1, so after a restore it is found
			// again among the restored balls. Every ball body must carry UserData, or
			// getColorIndex() throws a NullPointerException.
			if (((UserData) b.getUserData()).getColorIndex() == -1) {
				ballBody = b;
				break;
			}
		}
	}

	@Override
	public void load(final GameScreen screen) {
		super.load(screen);

		final float w = getBallRadius() * 3;

		List<Vector2> left = new ArrayList<>();
		List<Vector2> right = new ArrayList<>();
		// The walls run from worldHeight below 4.8 up to worldHeight, so the ten points are spaced
		// (2 * worldHeight - 4.8) / 9 apart vertically.
		final float originY = 4.8f - game.worldHeight;
		for (int i = 0; i < curvePoints.length; i++) {
			float y = originY + (((float) i / (curvePoints.length - 1)) * (game.worldHeight - originY));

			float leftX;
			float rightX;
			// The end points sit on the world edges; inner points step inward by curvePoints times
			// the ball radius, e.g. i = 3 gives leftX = 4.488658 * 0.18 ≈ 0.81 and rightX =
			// worldWidth - 4.502463 * 0.18 ≈ worldWidth - 0.81.
			if (i == 0 || i == curvePoints.length - 1) {
				leftX = 0;
				rightX = game.worldWidth;
			} else {
				leftX = (float) curvePoints[i][0] * (getBallRadius());
				rightX = game.worldWidth - (float) curvePoints[i][1] * (getBallRadius());
			}
			left.add(new Vector2(leftX, y));
			right.add(new Vector2(rightX, y));
		}

        createChainBody(left);
        createChainBody(right);

		// ground
		final BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.StaticBody;
		// The ground sits three radii (0.54) below the lowest wall point; its chain runs from -2
		// to +2 world widths around the centre, i.e. from -1.5 to 2.5 world widths in world x.
		def.position.set(game.worldWidth / 2, originY - w);

		Body b = game.getWorld().createBody(def);

		final ChainShape shape = new ChainShape();
		shape.createChain(new Vector2[] { new Vector2(-game.worldWidth * 2, 0), new Vector2(game.worldWidth * 2, 0) });
		// groundFixture is kept so beginContact can recognise the ground by identity.
		groundFixture = b.createFixture(shape, 0f);
		shape.dispose();

		// listen for collisions
		screen.getWorld().setContactListener(this);

		spawnInterval = (long) (250 / getSpeed());
	}
	
	@Override
	public void tickPhysics() {
		// ballBody stays null until onStart or restoreState sets it, so no force is applied before
		// then.
		if (ballBody != null) {
			ballBody.applyForceToCenter(pushForce, true);
		}
	}

	@Override
	public void tick() {
		// Box2D does not allow creating bodies inside a contact callback, so beginContact and
		// addScore only count hits and the spawns happen here, one per counted hit.
		while (pendingHits > 0) {
			--pendingHits;
			spawnObstacle(false);
		}
	}

	@Override
	public boolean isIdleCheckActive() {
		return false;
	}

	@Override
	public boolean hasWildcardBalls() {
		return false;
	}

	@Override
	public void onStart() {
		for (int i = 0; i < HazardLevel.GROUPS; i++) {
			spawnObstacle(true);
		}

		final float w = getBallRadius() * 3;
		// Color index -1 is the mark restoreState searches for; w is three ball radii (0.54).
		final UserData data = new UserData(-1, w, 0.1f);
		data.setScale(3f);
		ballBody = game.createBallBody(data, 1.8f, 0.48000002f);
	}

	@Override
	public void buildHud(final StringBuilder hudTop, final StringBuilder hudBottom) {
		buildProgressLine(hudTop, hudBottom);
	}

	@Override
	public boolean isTimed() {
		return false;
	}

	@Override
	public void beginContact(final Contact contact) {
		Body hit = null;
		// A hit needs the other body to carry user data and the other fixture to be exactly
		// groundFixture; either fixture of a contact can be the ground, so both orders are
		// checked.
		if (contact.getFixtureA().getBody().getUserData() != null && contact.getFixtureB() == groundFixture) {
			hit = contact.getFixtureA().getBody();
		} else if (contact.getFixtureB().getBody().getUserData() != null && contact.getFixtureA() == groundFixture) {
			hit = contact.getFixtureB().getBody();
		}

		if (hit != null) {
			if (hit != ballBody) {
				pendingHits++;
				// Removal is only queued because Box2D does not allow destroying bodies during a
				// contact callback.
				game.queueRemoval(hit);
			} else {
				game.lose();
			}
		}
	}

	@Override
	public void endContact(final Contact contact) {
		// no-op
	}

	@Override
	public void addScore(final int points) {
		// Each scored point also queues one replacement ball, e.g. addScore(3) makes the next tick
		// spawn three new balls.
		this.progress += points;
		refreshText();
		pendingHits += points;
	}
}
