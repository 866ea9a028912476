/*
 * Runs a level with two kinematic platforms, left and right, that rise and fall on one shared
 * timed schedule, while balls drop from above the screen. Each tick, tickPhysics spawns balls at
 * the difficulty's interval, then sets each platform's vertical velocity so it reaches the current
 * row's target height by the row's end. It wraps the row index back to 0 after the last row. The
 * per-platform phaseStart and stepIndex arrays hold the schedule state that saveState,
 * restoreState and onResume carry across pauses. A body with user data that touches the floor
 * fixture ends the game through game.lose().
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;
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

import java.util.ArrayList;
import java.util.List;

public class SeesawLevel extends BaseLevel implements ContactListener {

	Body[]      platforms      = new Body[2];
	private double[][]  schedule;
	/**
	 * The right platform starts 7000 ms later, so its first row lasts 7500 + 7000 = 14500 ms from
	 * load.
	 */
	long[]      phaseStart     = {System.currentTimeMillis(), System.currentTimeMillis() + 7000};
	int[]       stepIndex      = new int[2];

	private float baseY;
	private float halfWidth;
	private float centerX;
	private float lowY;
	private float lowOffset;
	private float highY;
	private float stepHeight;

	private Fixture groundFixture;
	/**
	 * Starts true and is only ever cleared here, so right-side balls wait until the left platform
	 * has left row 0 at least once.
	 */
	boolean rightPending = true;

	public SeesawLevel(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	/**
	 * Milliseconds between ball spawns, checked against elapsedTime in tickPhysics.
	 */
	private long stepDuration() {
		switch (difficulty) {
			case EASY:   return 700;
			case MEDIUM: return 600;
			case HARD:   return 550;
			case INSANE: return 470;
			default: return 0;
		}
	}

	private void spawnSideBlocks(){
		// With ball radius 0.1425 and half-width 1.531915, r is drawn from 0.1425 to 0.819415, and
		// the same r is mirrored on both sides of centerX.
		float spawnRadiusMax = halfWidth - 5 * getBallRadius();
		float r = MathUtils.random(getBallRadius(), spawnRadiusMax);
		float xLeft  = centerX - r;
		float xRight = r + centerX;
		float yTop   = game.worldHeight + 2 * getBallRadius();
		int  colour  = 3;
		// A ball drops on a side only while that side's platform is in row 0, the low resting row.
		if(stepIndex[0]==0) {game.createBall(xLeft,  yTop, getBallRadius(), pickCount(colour));}
		else{
			rightPending=false;
		}
		if(stepIndex[1]==0&&!rightPending) {game.createBall(xRight, yTop, getBallRadius(), pickCount(colour));}
	}

    @Override
    public void onResume(long deltaTimeMs){
            super.onResume(deltaTimeMs);
            // Shift all schedule timers the same way
            for (int i = 0; i < phaseStart.length; i++) phaseStart[i] += deltaTimeMs;
    }
	@Override
	public void restoreState(GameSnapshot state) {
		super.restoreState(state);
		// Only accepts PendulumSnapshot state, which saveState produces.
		PendulumSnapshot ps = (PendulumSnapshot) state;

		this.phaseStart = new long[ps.switchTimes.length];

		for (int i = 0; i < phaseStart.length; i++) {
			phaseStart[i] = ps.switchTimes[i];
		}
		// stepIndex takes a copy, so the same snapshot can be restored again.
		this.stepIndex = ps.scheduleIndices.clone();

		// Angle is forced to 0 because the platforms only ever translate vertically.
		platforms[0].setTransform(ps.bodyPositions[0], 0);
		platforms[1].setTransform(ps.bodyPositions[1], 0);
		platforms[0].setLinearVelocity(ps.bodyVelocities[0]);
		platforms[1].setLinearVelocity(ps.bodyVelocities[1]);
	}

	@Override
	public void load(GameScreen screen){
		super.load(screen);
		stepHeight = 1.2f;

		// Worked values: radius 0.38298, lowOffset 1.14894, highY 2.34894, and liftHeight 1.2 +
		// 1.14894 + 0.285 = 2.63394.
		halfWidth  = 1.531915f;
		float radius = halfWidth / 4f;
		lowOffset  = halfWidth / 2f + radius;
		centerX = 1.8f;
		baseY = getBallRadius();

		lowY = lowOffset;
		highY = lowY + stepHeight;
		float liftHeight = stepHeight + lowOffset + getBallRadius()*2;

		// Each row: duration in ms, target platform height
		schedule = new double[][]{
			{7500, 0f},
			{2500, liftHeight},
			{1500, liftHeight},
			{2500, 0f},
		};
		// Vertical divider at centerX between the two platforms, rising from baseY to highY plus
		// twice baseY.
		createSegmentBody(centerX, baseY*2 + highY, centerX, baseY);
		List<Vector2> leftPts  = new ArrayList<>();
		leftPts.add(    new Vector2(centerX-halfWidth, highY));
		// Left chain runs from the outer top edge, around the arc, down to the centre bottom; the
		// right chain mirrors it.
		leftPts.addAll(arcPoints(centerX-halfWidth+radius, lowOffset, radius, 270, 210, 4));
		leftPts.add(    new Vector2(centerX, baseY));
		platforms[0] = createChainBody(leftPts,  BodyDef.BodyType.KinematicBody);

		List<Vector2> rightPts = new ArrayList<>();
		rightPts.add(    new Vector2(centerX+halfWidth, highY));
		rightPts.addAll(arcPoints(centerX+halfWidth-radius, lowOffset, radius,  90, 160, 4));
		rightPts.add(    new Vector2(centerX, baseY));
		platforms[1] = createChainBody(rightPts, BodyDef.BodyType.KinematicBody);


		BodyDef floorDef = new BodyDef();
		floorDef.type = BodyDef.BodyType.StaticBody;
		// Floor sits just below the visible area and spans from -2 to 2 world widths, wider than
		// the screen, so a ball that slips off either side still lands on it.
		floorDef.position.set(game.worldWidth / 2f, -0.2f);
		Body floorBody = game.getWorld().createBody(floorDef);
		ChainShape shape = new ChainShape();
		shape.createChain(new Vector2[]{
    		new Vector2(-2 * game.worldWidth, 0),
    		new Vector2(game.worldWidth * 2, 0)
		});
		groundFixture = floorBody.createFixture(shape, 0);
		shape.dispose();
		// Required for beginContact to be called; without it, falling balls never trigger a loss.
		screen.getWorld().setContactListener(this);
	}

    @Override
    public void buildHud(StringBuilder sbTop, StringBuilder sbBot) {
		buildProgressLine(sbTop, sbBot);
	}

	@Override public void beginContact(Contact contact) {
		Body hit = null;
		// Fixture order in a contact is arbitrary, so both A-ground and B-ground pairings are
		// checked.
		if(contact.getFixtureA().getBody().getUserData()!=null&&contact.getFixtureB() == groundFixture)
			 hit = contact.getFixtureA().getBody();
		else if(contact.getFixtureB().getBody().getUserData()!=null&&contact.getFixtureA() == groundFixture)
			 hit = contact.getFixtureB().getBody();
		if (hit != null) {
			game.lose();
		}
	}
		@Override
	public double getSpeed() {
		return 0.7f;
	}

	@Override public void addScore(int pts) {
		progress += pts;
		refreshText();
	}

	@Override public void endContact(Contact contact)                  {}
	@Override public void preSolve(Contact contact, Manifold oldM)     {}
	@Override public void postSolve(Contact contact, ContactImpulse i) {}

	@Override
	public void tickPhysics() {
		// elapsedTime is used here as the last spawn time; a value of 0 forces a spawn on the
		// first tick.
		if(elapsedTime==0||elapsedTime<System.currentTimeMillis()-stepDuration()){
			elapsedTime = System.currentTimeMillis();
			spawnSideBlocks();
		}
		for (int i = 0; i < 2; i++) {
			float delta = (float) schedule[stepIndex[i]][1] - platforms[i].getPosition().y;
			float remainingMs = (float)(schedule[stepIndex[i]][0] - (System.currentTimeMillis() - phaseStart[i]));
			// Example: 1.0 units still to climb with 2500 ms left gives 0.4 units/s; with 100 ms
			// left it would be 10, so the clamp below caps it at 2.
			float vel = remainingMs < 0.001f ? 0f : (delta * 1000f / remainingMs);
			if(vel>2.f)vel=2.f;
			if(vel<-2.f)vel=-2.f;
			platforms[i].setLinearVelocity(new Vector2(0, vel));

			// A row ends only after its full duration, and phaseStart then resets to now, so any
			// lateness is not carried into the next row.
			if (System.currentTimeMillis() - phaseStart[i] > schedule[stepIndex[i]][0]) {
				stepIndex[i]++;
				if (stepIndex[i] == schedule.length) stepIndex[i] = 0;
				phaseStart[i] = System.currentTimeMillis();
			}
		}
	}

	@Override
	public GameSnapshot saveState() {
		return new PendulumSnapshot(this);
	}

	@Override
	public Vector2 getGravity() {
		return gravity;
	}

	@Override public float getBallRadius(){return 0.1425f;}
	@Override public int  getTargetScore() {
        switch (difficulty) {
            case EASY:   return 50;
            case MEDIUM: return 75;
            case HARD:   return 100;
			case INSANE: return 125;
            default:     return 0;
        }
	}
	@Override public boolean    isIdleCheckActive()                { return false; }
	@Override public String[]   getHints() {
		return game.listener.getNoEscapeObjective(getTargetScore());
	}
}
