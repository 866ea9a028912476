/*
 * Runs a level in which balls fall from above through two columns of three rotating four-armed
 * blades, and each ball that reaches the ground costs one progress point. load sets blade sizes
 * and positions, builds the two blade meshes and the texture, creates the six blade bodies and the
 * ground, and registers the level as contact listener, so it must run before any tick, draw or
 * restore. tickPhysics spawns a ball every spawn delay and gives each blade a quarter turn every
 * flip interval, easing currentAngles towards targetAngles, which applyBladeAngles writes into the
 * bodies. draw renders each blade at its body's angle, and saveState and restoreState carry the
 * flip times and both angle arrays.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

public class PropellerLevel extends BaseLevel implements ContactListener {

	private float leftX;
	private float rightX;
	private float bladeHalfWidth;
	private float bladeLength;
	private float bladeSpacing;
	/**
	 * Index k in leftBlades and rightBlades is the row at bladeHeights[k], from top (0) to bottom
	 * (2).
	 */
	private Body[] leftBlades = new Body[3];
	private Body[] rightBlades = new Body[3];
	private float[] bladeHeights = new float[3];
	private Mesh bladeMeshA;
	private Mesh bladeMeshB;
	private Texture backgroundTexture;
	private Fixture groundFixture;
	/**
	 * One timestamp per blade, in the same order as the angle arrays: even slots drive left blade
	 * i/2, odd slots right blade i/2. Rows are staggered by 3000 ms, so with the EASY interval of
	 * 10000 the bottom row first turns about 6000 ms after construction, the middle about 9000 and
	 * the top about 12000.
	 */
	long[] flipTimes = new long[] { System.currentTimeMillis() + 2000, System.currentTimeMillis() + 2000, System.currentTimeMillis() + 2000 - 3000, System.currentTimeMillis() + 2000 - 3000,
			System.currentTimeMillis() + 2000 - 6000, System.currentTimeMillis() + 2000 - 6000 };
	/**
	 * Angles are in radians and only grow; left blades apply them negated, so the two columns turn
	 * in opposite directions.
	 */
	float[] targetAngles = new float[6];
	float[] currentAngles = new float[6];

	public PropellerLevel(final Difficulty difficulty, GameController controller) {
		super(difficulty, controller);
	}

	/**
	 * Milliseconds between quarter turns of each blade.
	 */
	private double getFlipInterval() {
		switch (difficulty) {
			case EASY: return 10000;
			case MEDIUM: return 9000;
			case HARD: return 8000;
			case INSANE: return 7000;
			default: return 0;
		}
	}
	
	/**
	 * Milliseconds between ball spawns in tickPhysics.
	 */
	private long getSpawnDelay() {
		switch (difficulty) {
			case EASY: return 400;
			case MEDIUM: return 350;
			case HARD: return 300;
			case INSANE: return 260;
			default: return 0;
		}
	}

	@Override
	public int getTargetScore() {
		switch (difficulty) {
			case EASY: return 50;
			case MEDIUM: return 75;
			case HARD: return 100;
			case INSANE: return 125;
			default: return 0;
		}
	}

	@Override
	public double getSpeed() {
		return 1.0d;
	}

	@Override
	public String[] getHints() {
		return game.listener.getClearObjective(getTargetScore());
	}

	@Override
	public float getChainRadius() {
		return getBallRadius() * 2 * 1.7f;
	}

	@Override
	public int getBaseCount() {
		return 15;
	}

	@Override
	public float getBallRadius() {
		return 0.15f;
	}

	@Override
	public Vector2 getGravity() {
		return gravity;
	}

	@Override
	public boolean isTimed() {
		return false;
	}

	@Override
	public boolean isIdleCheckActive() {
		return false;
	}
	
	/**
	 * Writes the six angle slots into the bodies, keeping each body's position; all six blades
	 * must already exist from load.
	 */
	private void applyBladeAngles() {
		for (int i = 0; i < 6; i++) {
			if (i % 2 == 0) {
				leftBlades[i / 2].setTransform(leftBlades[i / 2].getPosition(), -currentAngles[i]);
			} else {
				rightBlades[i / 2].setTransform(rightBlades[i / 2].getPosition(), currentAngles[i]);
			}
		}
	}
	
	/**
	 * Builds one blade as a static body of four triangles meeting at (x, y): arms up, down, left
	 * and right, each bladeLength long and 2 * bladeHalfWidth wide at the hub. Its angle is set
	 * directly with setTransform in applyBladeAngles; the revolute joint to the static anchor has
	 * no motor or limit.
	 */
	private Body createBlade(float x, float y) {
        final BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        // anchor point around which the blade will rotate
        def.position.set(x, y);
        Body anchorBody = game.getWorld().createBody(def);

        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(x, y);
		// Disable rotation
        def.fixedRotation = true;
        Body body = game.getWorld().createBody(def);

		FixtureDef fdef = new FixtureDef();
		PolygonShape shape = new PolygonShape();
		// Upward arm; the next three fixtures repeat the triangle for the down, left and right
		// arms.
		shape.set(new Vector2[] { new Vector2(bladeHalfWidth, 0), new Vector2(0, bladeLength), new Vector2(-bladeHalfWidth, 0) });
		fdef.shape = shape;
		fdef.restitution = 0f;
		fdef.density = 0.01f;
		body.createFixture(fdef);
		shape.dispose();

		fdef = new FixtureDef();
		shape = new PolygonShape();
		shape.set(new Vector2[] { new Vector2(-bladeHalfWidth, 0), new Vector2(0, -bladeLength), new Vector2(bladeHalfWidth, 0) });
		fdef.shape = shape;
		fdef.restitution = 0f;
		fdef.density = 0.01f;
		body.createFixture(fdef);
		shape.dispose();
		
		fdef = new FixtureDef();
		shape = new PolygonShape();
		shape.set(new Vector2[] { new Vector2(-bladeLength, 0), new Vector2(0, -bladeHalfWidth), new Vector2(0, bladeHalfWidth) });
		fdef.shape = shape;
		fdef.restitution = 0f;
		fdef.density = 0.01f;
		body.createFixture(fdef);
		shape.dispose();
		
		fdef = new FixtureDef();
		shape = new PolygonShape();
		shape.set(new Vector2[] { new Vector2(bladeLength, 0), new Vector2(0, bladeHalfWidth), new Vector2(0, -bladeHalfWidth) });
		fdef.shape = shape;
		fdef.restitution = 0f;
		fdef.density = 0.01f;
		body.createFixture(fdef);
		shape.dispose();

		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.initialize(anchorBody, body, new Vector2(x, y));
		
		jointDef.enableMotor = false;
		
		jointDef.enableLimit = false;
		
		game.getWorld().createJoint(jointDef);
		
		return body;
	}
	
	/**
	 * Drops one ball at a random x between the two blade hubs, inset by one radius, two radii
	 * above the world top.
	 */
	private void spawnBlade() {
		float x = MathUtils.random(leftX + getBallRadius(), rightX - getBallRadius());
		float y = game.worldHeight + getBallRadius() * 2;

		game.createBall(x, y, getBallRadius(), pickCount(2));
	}
	
	@Override
	public void load(final GameScreen screen) {
		super.load(screen);

		bladeHalfWidth = 0.097297296f;
		bladeSpacing = 1.0285714f;
		bladeLength = 1.1999999f;
		
		// Rows step down by bladeSpacing * 1.5 + 0.01 ≈ 1.553, giving bladeHeights ≈ 3.463, 1.910
		// and 0.357.
		bladeHeights[0] = 4.8f - bladeSpacing * 1.3f;
		bladeHeights[1] = bladeHeights[0] - bladeSpacing * 1.5f - 0.01f;
		bladeHeights[2] = bladeHeights[1] - bladeSpacing * 1.5f - 0.01f;
		
		// The hubs sit at 0.595 and 3.005, so the horizontal arms of facing blades end at 1.795
		// and 1.805, leaving a 0.01 gap at x = 1.8.
		leftX = 1.8f - bladeLength - 0.01f / 2;
		rightX = 1.8f + bladeLength + 0.01f / 2;
		
		// Mesh A holds 12 vertices, the four arm triangles drawn filled; mesh B holds 16 vertices,
		// eight tip-to-hub edges drawn as lines. Neither uses indices.
		bladeMeshA = new Mesh(true, 12, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
		bladeMeshB = new Mesh(true, 16, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
		
		// each vertex: x, y, z, u, v
		final float[] meshAVertices = new float[60];
		final float[] meshBVertices = new float[80];

		// Vertices 0-2 form the upward arm, matching the first fixture in createBlade; u and v are
		// centred on 0.5, with the tip at v = 1.
		meshAVertices[0] = bladeHalfWidth;
		meshAVertices[1] = 0;
		meshAVertices[2] = 0;
		meshAVertices[3] = 0.5f + 0.04f;
		meshAVertices[4] = 0.5f;
		meshAVertices[5] = 0;
		meshAVertices[6] = bladeLength;
		meshAVertices[7] = 0;
		meshAVertices[8] = 0.5f;
		meshAVertices[9] = 0.5f + 0.5f;
		meshAVertices[10] = -bladeHalfWidth;
		meshAVertices[11] = 0;
		meshAVertices[12] = 0;
		meshAVertices[13] = 0.5f - 0.04f;
		meshAVertices[14] = 0.5f;

		// Each pair of vertices in mesh B is one line segment, here from the top tip to each base
		// corner of the upward arm.
		meshBVertices[0] = 0;
		meshBVertices[1] = bladeLength;
		meshBVertices[2] = 0;
		meshBVertices[3] = 0.5f;
		meshBVertices[4] = 0.5f + 0.5f;
		meshBVertices[5] = -bladeHalfWidth;
		meshBVertices[6] = 0;
		meshBVertices[7] = 0;
		meshBVertices[8] = 0.5f - 0.04f;
		meshBVertices[9] = 0.5f;
		meshBVertices[10] = 0;
		meshBVertices[11] = bladeLength;
		meshBVertices[12] = 0;
		meshBVertices[13] = 0.5f;
		meshBVertices[14] = 0.5f + 0.5f;
		meshBVertices[15] = bladeHalfWidth;
		meshBVertices[16] = 0;
		meshBVertices[17] = 0;
		meshBVertices[18] = 0.5f + 0.04f;
		meshBVertices[19] = 0.5f;

		// Downward arm, tip at v = 0.
		meshAVertices[15] = -bladeHalfWidth;
		meshAVertices[16] = 0;
		meshAVertices[17] = 0;
		meshAVertices[18] = 0.5f - 0.04f;
		meshAVertices[19] = 0.5f;
		meshAVertices[20] = 0;
		meshAVertices[21] = -bladeLength;
		meshAVertices[22] = 0;
		meshAVertices[23] = 0.5f;
		meshAVertices[24] = 0.5f - 0.5f;
		meshAVertices[25] = bladeHalfWidth;
		meshAVertices[26] = 0;
		meshAVertices[27] = 0;
		meshAVertices[28] = 0.5f + 0.04f;
		meshAVertices[29] = 0.5f;

		meshBVertices[20] = 0;
		meshBVertices[21] = -bladeLength;
		meshBVertices[22] = 0;
		meshBVertices[23] = 0.5f;
		meshBVertices[24] = 0.5f - 0.5f;
		meshBVertices[25] = -bladeHalfWidth;
		meshBVertices[26] = 0;
		meshBVertices[27] = 0;
		meshBVertices[28] = 0.5f - 0.04f;
		meshBVertices[29] = 0.5f;
		meshBVertices[30] = 0;
		meshBVertices[31] = -bladeLength;
		meshBVertices[32] = 0;
		meshBVertices[33] = 0.5f;
		meshBVertices[34] = 0.5f - 0.5f;
		meshBVertices[35] = bladeHalfWidth;
		meshBVertices[36] = 0;
		meshBVertices[37] = 0;
		meshBVertices[38] = 0.5f + 0.04f;
		meshBVertices[39] = 0.5f;

		// Left arm, tip at u = 0.
		meshAVertices[30] = -bladeLength;
		meshAVertices[31] = 0;
		meshAVertices[32] = 0;
		meshAVertices[33] = 0.5f - 0.5f;
		meshAVertices[34] = 0.5f;
		meshAVertices[35] = 0;
		meshAVertices[36] = -bladeHalfWidth;
		meshAVertices[37] = 0;
		meshAVertices[38] = 0.5f;
		meshAVertices[39] = 0.5f - 0.04f;
		meshAVertices[40] = 0;
		meshAVertices[41] = bladeHalfWidth;
		meshAVertices[42] = 0;
		meshAVertices[43] = 0.5f;
		meshAVertices[44] = 0.5f + 0.04f;

		meshBVertices[40] = -bladeLength;
		meshBVertices[41] = 0;
		meshBVertices[42] = 0;
		meshBVertices[43] = 0.5f - 0.5f;
		meshBVertices[44] = 0.5f;
		meshBVertices[45] = 0;
		meshBVertices[46] = -bladeHalfWidth;
		meshBVertices[47] = 0;
		meshBVertices[48] = 0.5f;
		meshBVertices[49] = 0.5f - 0.04f;
		meshBVertices[50] = -bladeLength;
		meshBVertices[51] = 0;
		meshBVertices[52] = 0;
		meshBVertices[53] = 0.5f - 0.5f;
		meshBVertices[54] = 0.5f;
		meshBVertices[55] = 0;
		meshBVertices[56] = bladeHalfWidth;
		meshBVertices[57] = 0;
		meshBVertices[58] = 0.5f;
		meshBVertices[59] = 0.5f + 0.04f;

		// Right arm, tip at u = 1.
		meshAVertices[45] = bladeLength;
		meshAVertices[46] = 0;
		meshAVertices[47] = 0;
		meshAVertices[48] = 0.5f + 0.5f;
		meshAVertices[49] = 0.5f;
		meshAVertices[50] = 0;
		meshAVertices[51] = bladeHalfWidth;
		meshAVertices[52] = 0;
		meshAVertices[53] = 0.5f;
		meshAVertices[54] = 0.5f + 0.04f;
		meshAVertices[55] = 0;
		meshAVertices[56] = -bladeHalfWidth;
		meshAVertices[57] = 0;
		meshAVertices[58] = 0.5f;
		meshAVertices[59] = 0.5f - 0.04f;

		meshBVertices[60] = bladeLength;
		meshBVertices[61] = 0;
		meshBVertices[62] = 0;
		meshBVertices[63] = 0.5f + 0.5f;
		meshBVertices[64] = 0.5f;
		meshBVertices[65] = 0;
		meshBVertices[66] = -bladeHalfWidth;
		meshBVertices[67] = 0;
		meshBVertices[68] = 0.5f;
		meshBVertices[69] = 0.5f - 0.04f;
		meshBVertices[70] = bladeLength;
		meshBVertices[71] = 0;
		meshBVertices[72] = 0;
		meshBVertices[73] = 0.5f + 0.5f;
		meshBVertices[74] = 0.5f;
		meshBVertices[75] = 0;
		meshBVertices[76] = bladeHalfWidth;
		meshBVertices[77] = 0;
		meshBVertices[78] = 0.5f;
		meshBVertices[79] = 0.04f + 0.5f;

		bladeMeshA.setVertices(meshAVertices);
		bladeMeshB.setVertices(meshBVertices);

		// The texture is bound before each blade is drawn and released in dispose.
		backgroundTexture = new Texture(Gdx.files.internal("data/tex_bg_512.png"));
		backgroundTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		backgroundTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

		leftBlades[0] = createBlade(leftX, bladeHeights[0]);
		leftBlades[1] = createBlade(leftX, bladeHeights[1]);
		leftBlades[2] = createBlade(leftX, bladeHeights[2]);

		rightBlades[0] = createBlade(rightX, bladeHeights[0]);
		rightBlades[1] = createBlade(rightX, bladeHeights[1]);
		rightBlades[2] = createBlade(rightX, bladeHeights[2]);

		// ground
		final BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.StaticBody;
		// The ground lies 0.2 below y = 0 and its chain spans the world width, from 0 to
		// worldWidth in world x.
		def.position.set(game.worldWidth / 2, -0.2f);

		Body b2 = game.getWorld().createBody(def);

		final ChainShape shape = new ChainShape();
		shape.createChain(new Vector2[] { new Vector2(0 - game.worldWidth / 2, 0), new Vector2(game.worldWidth / 2, 0) });
		groundFixture = b2.createFixture(shape, 0f);
		shape.dispose();

		// listen for collisions
		screen.getWorld().setContactListener(this);
	}

	@Override
	public void postSolve(final Contact contact, final ContactImpulse impulse) {
		
	}

	@Override
	public void preSolve(final Contact contact, final Manifold oldManifold) {

	}

	@Override
	public void dispose() {
		// Releases the GL resources load created; before load these fields are null and the calls
		// throw a NullPointerException.
		backgroundTexture.dispose();
		bladeMeshA.dispose();
		bladeMeshB.dispose();
	}

	@Override
	public void buildHud(final StringBuilder hudTop, final StringBuilder hudBottom) {
		buildProgressLine(hudTop, hudBottom);
	}

	@Override
	public void beginContact(final Contact contact) {
		Body hit = null;
		// Only a body with user data meeting groundFixture counts, with the ground as either
		// fixture.
		if (contact.getFixtureA().getBody().getUserData() != null && contact.getFixtureB() == groundFixture) {
			hit = contact.getFixtureA().getBody();
		} else if (contact.getFixtureB().getBody().getUserData() != null && contact.getFixtureA() == groundFixture) {
			hit = contact.getFixtureB().getBody();
		}

		if (hit != null) {
			// Each landing costs one point, and the game is lost once progress drops below zero,
			// e.g. at progress 0 the next landing gives -1 and loses.
			this.progress--;
			refreshText();
			game.queueRemoval(hit);
			if (progress < 0) {
				game.lose();
			}
		}
	}

	@Override
	public void endContact(final Contact contact) {

	}

	@Override
	public void addScore(final int points) {
		this.progress += points;
		refreshText();
	}

	@Override
	public void onResume(final long delta) {
		super.onResume(delta);
		
		// Shifting every flip timestamp by the paused time keeps the pause from counting toward
		// getFlipInterval.
		for(int i = 0; i < flipTimes.length; i++) {
			flipTimes[i] += delta;
		}
	}
	
	@Override
	public void tickPhysics() {
		// While isRunning() is false nothing spawns and the blades keep their angles.
		if(game.isRunning()) {
			// elapsedTime holds the time of the last spawn; 0 means none yet, so the first running
			// tick spawns at once. After that a ball spawns on the first tick more than
			// getSpawnDelay ms later, e.g. 400 on EASY, at most one per tick.
			if (elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - getSpawnDelay()) {
				elapsedTime = System.currentTimeMillis();
				spawnBlade();
			}

			for (int i = 0; i < 6; i++) {
				if (System.currentTimeMillis() - flipTimes[i] > getFlipInterval()) {
					// Restarting from now rather than adding the interval makes the next interval
					// begin at this tick.
					flipTimes[i] = System.currentTimeMillis();
					// quarter turn
					targetAngles[i] += 1.5707964f;
				}
				
				// Steps of 0.0010471976 rad divided by the steps per millisecond; at 1 a quarter turn
				// takes 1500 ticks. The last step may overshoot by less than one step, and the
				// next tick snaps it to the target. Angles only ever grow.
				if (currentAngles[i] < targetAngles[i]) {
					currentAngles[i] += 0.0010471976f / game.getStepsPerMillisecond();
				} else {
					currentAngles[i] = targetAngles[i];
				}
			}
			
			applyBladeAngles();
		}
	}
	
	@Override
	public void draw(final com.badlogic.gdx.graphics.GL10 batch) {
        // Pushing and popping the matrix around each blade keeps its translate and rotate from
        // carrying over to the next. The angle is read back from the body, so left blades show the
        // negated angle applyBladeAngles gave them.
        for(int i = 0; i < leftBlades.length; i++) {
			batch.glPushMatrix();
			// radians to degrees
			float angle = leftBlades[i].getAngle() * MathUtils.radiansToDegrees;
			batch.glTranslatef(leftX, bladeHeights[i], 0);
			batch.glRotatef(angle, 0, 0, 1);
			// Mesh A is drawn as textured filled triangles, then mesh B draws the arm outlines on
			// top.
			backgroundTexture.bind();
			bladeMeshA.render(GL10.GL_TRIANGLES);
			bladeMeshB.render(GL10.GL_LINES);
			batch.glPopMatrix();
        }
        for(int i = 0; i < rightBlades.length; i++) {
			batch.glPushMatrix();
			float angle = rightBlades[i].getAngle() * MathUtils.radiansToDegrees;
			batch.glTranslatef(rightX, bladeHeights[i], 0);
			batch.glRotatef(angle, 0, 0, 1);
			backgroundTexture.bind();
			bladeMeshA.render(GL10.GL_TRIANGLES);
			bladeMeshB.render(GL10.GL_LINES);
			batch.glPopMatrix();
        }
	}

	@Override
	public GameSnapshot saveState() {
		return new RestoredState(this);
	}

	@Override
	public void restoreState(final GameSnapshot state2) {
		super.restoreState(state2);
		// The cast throws a ClassCastException if the snapshot is not a RestoredState.
		RestoredState state = (RestoredState)state2;

		// flipTimes gets its own copy, while the two angle arrays below take the snapshot's own
		// arrays, which later ticks then update in place.
		this.flipTimes = new long[state.timestamps.length];
		
		for(int x = 0; x < flipTimes.length; x++) {
			this.flipTimes[x] = state.timestamps[x];
		}
		
		this.currentAngles = state.yValues;
		this.targetAngles = state.xValues;
		
		// Applying the angles at once puts the bodies in their saved pose before the next physics
		// step.
		applyBladeAngles();
	}
}
