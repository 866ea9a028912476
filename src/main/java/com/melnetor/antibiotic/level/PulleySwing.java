/*
 * Runs a level where two dynamic curved arms hang from a pulley, so one sinks as the other rises,
 * while mirrored pairs of balls drop onto them. load adds the ground chain and contact listener,
 * then the arms, which a pulley joint links and two prismatic joints keep to vertical motion.
 * tickPhysics spawns a pair every spawn delay and caps a rising arm's speed at pushSpeed; a ball
 * touching the ground ends the game.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.PulleyJointDef;

import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class PulleySwing extends BaseLevel implements ContactListener {

	private float topY;
	private float midY;
	private float bottomY;
	private float maxSpan;
	private float armLength;
	private float centerX;
	private float bottomOffset;
	Body rightArm;
	Body leftArm;
	private Fixture groundFixture;
	/**
	 * Reused upward velocity (0, pushSpeed), set on an arm that rises too fast; pushSpeed runs
	 * from 0.03 on EASY to 0.08 on INSANE.
	 */
	private Vector2 pushVelocity;
	private float pushSpeed;

	public PulleySwing(Difficulty difficulty, GameController game) {
		super(difficulty, game);
		switch (this.difficulty) {
		case EASY:
			pushSpeed = 0.03f;
			break;
		case MEDIUM:
			pushSpeed = 0.04f;
			break;
		case HARD:
			pushSpeed = 0.06f;
			break;
		case INSANE:
			pushSpeed = 0.08f;
			break;
		}
		pushVelocity = new Vector2(0f, pushSpeed);
	}

	private long getSpawnDelay() {
		long res = 0;
		switch (difficulty) {
		case EASY:
			res = 900;
			break;
		case MEDIUM:
			res = 800;
			break;
		case HARD:
			res = 700;
			break;
		case INSANE:
			res = 600;
			break;
		}
		return res;
	}

	/**
	 * The arm starts at x = centerX - armLength·dir on topY, bends through a 60° arc from
	 * arcPoints (count 5) of radius r centred r inward at midY, and ends bottomOffset from centre
	 * at bottomY. With the load values, dir 1 runs from (0.086, 3.6) to (1.71, 1.2), so it lies
	 * left of centerX.
	 */
	private Body createArm(int dir, float r) {
		List<Vector2> res = new ArrayList<Vector2>();
		res.add(new Vector2(centerX - armLength * dir, topY));
		res.addAll(arcPoints(centerX - armLength * dir + dir * r, midY, r,
				dir == 1 ? 270f : 90f, dir == 1 ? 270f - 60f : 90f + 60f, 5));
		res.add(new Vector2(centerX - bottomOffset * dir, bottomY));
		return createChainBody(res, BodyType.DynamicBody);
	}

	private void spawnSwing() {
		// Offset from centerX in [0.15, 1.564] (ball radius 0.15, armLength 1.714), so both balls
		// land on an arm.
		final float distFromCenter = MathUtils.random(getBallRadius(), armLength
				- getBallRadius());
		// Mirrored about centerX at one height, so one ball falls on each arm.
		float p1x = centerX - distFromCenter;
		float p2x = centerX + distFromCenter;
		float posY = game.worldHeight + 2f * getBallRadius();
		game.createBall(p1x, posY, getBallRadius(), pickCount(3));
		game.createBall(p2x, posY, getBallRadius(), pickCount(3));
	}

	@Override
	public void onResume(long delta) {
		super.onResume(delta);
	}

	@Override
	public void restoreState(GameSnapshot state) {
		super.restoreState(state);
		PulleySwingState s = (PulleySwingState) state;

		// s.leftPos holds rightArm's position, so each arm returns to its own saved place; the
		// angle is reset to 0.
		rightArm.setTransform(s.leftPos, 0);
		leftArm.setTransform(s.rightPos, 0);
	}

	@Override
	public void load(GameScreen screen) {
		super.load(screen);

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;

		bodyDef.position.set(game.worldWidth / 2f, -0.2f);

		Body body = game.getWorld().createBody(bodyDef);
		ChainShape shape = new ChainShape();

		shape.createChain(new Vector2[] {
				new Vector2(-2f * game.worldWidth, 0),
				new Vector2(2f * game.worldWidth, 0) });

		groundFixture = body.createFixture(shape, 0.0f);
		shape.dispose();
		screen.getWorld().setContactListener(this);

		// Yields midY 2.16, bottomY 1.2 and, with ball radius 0.15, maxSpan 0.45.
		bottomOffset = 0.089999996f;
		topY = 3.6000001f;
		midY = topY - 1.44f;
		bottomY = midY - 0.96000004f;

		maxSpan = 2f * 1.5f * getBallRadius();
		armLength = 1.7142857f;
		float r1 = armLength / 4f;
		centerX = 1.8f;

		createSegmentBody(centerX, topY, centerX, maxSpan);
		rightArm = createArm(1, r1);
		leftArm = createArm(-1, r1);

		// Ground anchors sit at y 4.8 above x 0.943 and 2.657, with body anchors at topY below
		// them; rightArm, on the left, takes the left pair. With ratio 1 the two rope lengths keep
		// a constant sum, so an arm rising by d lowers the other by d.
		Vector2 pulleyLeftAnchor = new Vector2(centerX - armLength / 2f, 4.8f);
		Vector2 pulleyRightAnchor = new Vector2(centerX + armLength / 2f, 4.8f);

		Vector2 pulleyLeftCenter = new Vector2(centerX - armLength / 2f, topY);
		Vector2 pulleyRightCenter = new Vector2(centerX + armLength / 2f, topY);

		PulleyJointDef j2 = new PulleyJointDef();
		j2.initialize(rightArm, leftArm, pulleyLeftAnchor, pulleyRightAnchor,
				pulleyLeftCenter, pulleyRightCenter, 1.f);
		game.getWorld().createJoint(j2);

		// Each prismatic joint ties an arm to the static ground body along (0, 1), so the arms
		// slide vertically and cannot rotate.
		PrismaticJointDef j3 = new PrismaticJointDef();
		j3.initialize(rightArm, body, new Vector2(), new Vector2(0, 1));
		game.getWorld().createJoint(j3);

		PrismaticJointDef j4 = new PrismaticJointDef();
		j4.initialize(leftArm, body, new Vector2(), new Vector2(0, 1));
		game.getWorld().createJoint(j4);

	}

	@Override
	public void buildHud(StringBuilder uiLine1, StringBuilder uiLine2) {
		buildProgressLine(uiLine1, uiLine2);
	}

	@Override
	public void beginContact(Contact contact) {
		Body toDestroy = null;
		if (contact.getFixtureA().getBody().getUserData() != null // ball
				&& contact.getFixtureB() == groundFixture) // ground
		{
			toDestroy = contact.getFixtureA().getBody();
		} else if (contact.getFixtureB().getBody().getUserData() != null // ball
				&& contact.getFixtureA() == groundFixture) // ground
		{
			toDestroy = contact.getFixtureB().getBody();
		}

		if (toDestroy != null) {
			game.lose();
		}
	}

	@Override
	public double getSpeed() {
		return 0.8f;
	}

	@Override
	public void addScore(int score) {
		progress += score;
		refreshText();
	}

	@Override
	public void endContact(Contact contact) {

	}

	@Override
	public void tickPhysics() {
		if (elapsedTime == 0
				|| (elapsedTime < System.currentTimeMillis()
						- (getSpawnDelay()))) {
			elapsedTime = System.currentTimeMillis();
			spawnSwing();
		}

		// Only one arm is checked per tick and, if it rises faster than pushSpeed, it is reset to
		// pushVelocity; on EASY an arm moving up at 0.1 drops to 0.03, and through the pulley the
		// other arm's fall slows to match.
		if (rightArm.getLinearVelocity().y > pushSpeed) {
			rightArm.setLinearVelocity(pushVelocity);
		} else if (leftArm.getLinearVelocity().y > pushSpeed) {
			leftArm.setLinearVelocity(pushVelocity);
		}
	}

	@Override
	public GameSnapshot saveState() {
		return new PulleySwingState(this);
	}

	@Override
	public void postSolve(Contact arg0, ContactImpulse arg1) {

	}

	@Override
	public void preSolve(Contact arg0, Manifold arg1) {

	}

	@Override
	public Vector2 getGravity() {
		return gravity;
	}

	@Override
	public boolean isIdleCheckActive() {
		return false;
	}

	@Override
	public float getBallRadius() {
		return 0.15f;
	}

	@Override
	public int getTargetScore() {
		int score = 0;
		switch (difficulty) {
		case EASY:
			score = 50;
			break;
		case MEDIUM:
			score = 100;
			break;
		case HARD:
			score = 125;
			break;
		case INSANE:
			score = 150;
			break;
		}
		return score;
	}

	@Override
	public String[] getHints() {
		return game.listener.getNoEscapeObjective(getTargetScore());
	}
}
