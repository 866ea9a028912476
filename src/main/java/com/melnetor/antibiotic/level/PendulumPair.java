/*
 * Runs a level in which two six-pointed star bodies turn in opposite directions between side
 * chains while balls drop from above. load builds one star outline and reuses it for both physics
 * bodies, a filled mesh and an outline mesh, then adds four side chains and a ground chain and
 * registers the level as the world's contact listener. Each running tickPhysics spawns a ball once
 * the delay has passed and lowers angle, which tickPhysics, draw and restoreState all turn into
 * the same two transforms. A ball touching the ground ends the game.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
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

import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class PendulumPair extends BaseLevel implements ContactListener {

	private Body leftArm;
	private Body rightArm;
	private static Texture background = null;
	private Fixture groundFixture;
	boolean active = true;
	private Mesh armMesh;
	private Mesh tipMesh;
	private float centerX;
	private float centerY;
	private float spanLength;
	private float armLength;
	private float armWidth;
	private float pivotOffset;
	private float halfWidth;
	private long spawnDelayMs;
	private float tipOffset;
	/**
	 * Shared rotation in radians, package-visible so PendulumPairState can copy it; starts at 0
	 * and drops 0.015 per running tick.
	 */
	float angle;

	public PendulumPair(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	private long getSpawnDelay() {
		return spawnDelayMs;
	}

	/**
	 * side 1 builds the right chain and -1 mirrors it: an edge point at x = centerX ± spanLength,
	 * then an arc from arcPoints (count 25) of radius topMargin, centred topMargin inward and
	 * tipOffset below height. With ball radius 0.1425, topMargin is 0.66975 and the right edge
	 * sits at 3.4575.
	 */
	private void addArm(int side, float height) {

		float topMargin = getBallRadius() * 4.7f;
		List<Vector2> mesh = new ArrayList<Vector2>();
		mesh.add(new Vector2(centerX + side * spanLength, height));
		mesh.addAll(arcPoints(centerX + side * (spanLength - topMargin),
				height - tipOffset, topMargin, side == 1 ? 90f : 270f,
				side != 1 ? 90f : 270f, 25));
		createChainBody(mesh);

	}

	/**
	 * The offset from centerX is 0.7736 to 1.3725 on a random side, so balls start at x
	 * 0.4275–1.0264 or 2.5736–3.1725, clear of both pivots.
	 */
	private void spawnPendulum() {
		float x = MathUtils.random(halfWidth + getBallRadius() * 2, spanLength
				- getBallRadius() * 2)
				* (MathUtils.randomBoolean() ? 1 : -1) + centerX;
		game.createBall(x, game.worldHeight + getBallRadius() * 2,
				getBallRadius(), pickCount(3));
	}

	/**
	 * Steps through nPoints + 1 directions 360 / nPoints apart, so the last repeats the first and
	 * closes the outline; each adds a base point, the apex, then a second base point. For 6 points
	 * that is 21 vectors.
	 */
	public List<Vector2> gearPoints(float x, float y, float apexRadius,
			float baseRadius, int nPoints) {
		List<Vector2> res = new ArrayList<Vector2>();
		float angle = 360 / nPoints;
		for (int i = 0; i <= nPoints; i++) {
			float a = i * angle;
			float[] apex = segmentEnds(x, y, apexRadius, a, a);
			float[] base = segmentEnds(x, y, baseRadius, a - angle / 2f, a +
            angle / 2f);
			res.add(new Vector2(base[0], base[1]));
			res.add(new Vector2(apex[0], apex[1]));
			res.add(new Vector2(base[2], base[3]));
		}

		return res;
	}

	/**
	 * Each star is translated to its pivot and rotated by the same angle its body gets in
	 * tickPhysics, converted to degrees because glRotatef takes degrees; push and pop keep the two
	 * transforms separate.
	 */
	@Override
	public void draw(GL10 gl) {
		background.bind();
		gl.glPushMatrix();
		gl.glTranslatef(this.centerX - pivotOffset, centerY, 0);
		gl.glRotatef(-(angle) * MathUtils.radiansToDegrees, 0, 0, 1);
		armMesh.render(GL10.GL_TRIANGLES);
		tipMesh.render(GL10.GL_LINE_LOOP);
		gl.glPopMatrix();

		gl.glPushMatrix();
		gl.glTranslatef(this.centerX + pivotOffset, centerY, 0);
		gl.glRotatef((angle + 1 / 4f * MathUtils.PI) * MathUtils.radiansToDegrees,
				0, 0, 1);
		armMesh.render(GL10.GL_TRIANGLES);
		tipMesh.render(GL10.GL_LINE_LOOP);
		gl.glPopMatrix();
	}

	@Override
	public void restoreState(GameSnapshot state) {
		super.restoreState(state);
		angle = ((PendulumPairState) state).angle;

		// Reapplies the tickPhysics transforms so the bodies match the restored angle at once.
		leftArm.setTransform(centerX - pivotOffset, centerY, -angle);
		rightArm.setTransform(centerX + pivotOffset, centerY, angle + 1 / 4f
				* MathUtils.PI);
	}

	@Override
	public void load(GameScreen screen) {
		super.load(screen);

		// Assigned to a static field, so every load replaces the texture shared by all instances;
		// dispose frees it.
		background = new Texture(Gdx.files.internal("data/tex_bg_512.png"));
		background.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
		background.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		// Derived: armWidth 0.3429, pivotOffset and halfWidth 0.4886 (pivots at x 1.3114 and
		// 2.2886), spanLength 1.6575.
		centerX = 1.8f;
		armLength = 0.5142857f;
		armWidth = armLength / 1.5f;
		pivotOffset = armLength * .95f;
		centerY = 2.4f;
		halfWidth = pivotOffset * 1f;
		spanLength = centerX - 1f * getBallRadius();
		tipOffset = 0.71999997f;

		// arm mesh
		List<Vector2> mesh = gearPoints(0, 0, armLength, armWidth / 4f, 6);

		leftArm = createChainBody(mesh, false);
		rightArm = createChainBody(mesh, false);

		// usages: position, then texture coordinates
		armMesh = new Mesh(true, mesh.size() * 3, 0, new VertexAttribute(
				VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(
				VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));

		tipMesh = new Mesh(true, mesh.size(), 0, new VertexAttribute(VertexAttributes.Usage.Position, 3,
				"a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));

		float[] vert = new float[mesh.size() * 3 * 5];
		float[] point = new float[mesh.size() * 5];

		// Every point after the first adds the triangle (origin, p[i], p[i-1]), fanning the star
		// out from its centre. Texture coordinates are x·0.5 + 0.5 and y·0.5 + 0.5, so the origin
		// maps to (0.5, 0.5) and an apex at (0.514, 0) to u 0.757.
		for (int i = 0, j = 0, pIndex = 0; i < mesh.size(); i++) {

			if (i > 0) {
				vert[j++] = 0;
				vert[j++] = 0;
				vert[j++] = 0;
				vert[j++] = .5f;// u
				vert[j++] = .5f;// v
				vert[j++] = mesh.get(i).x;
				vert[j++] = mesh.get(i).y;
				vert[j++] = 0;
				vert[j++] = mesh.get(i).x * 0.5f + .5f;// u
				vert[j++] = mesh.get(i).y * 0.5f + .5f;// v

				vert[j++] = mesh.get(i - 1).x;
				vert[j++] = mesh.get(i - 1).y;
				vert[j++] = 0;
				vert[j++] = mesh.get(i - 1).x * 0.5f + .5f;// u
				vert[j++] = mesh.get(i - 1).y * 0.5f + .5f;// v

			}

			point[pIndex++] = mesh.get(i).x;
			point[pIndex++] = mesh.get(i).y;
			point[pIndex++] = 0; // z

			point[pIndex++] = mesh.get(i).x * 0.5f + .5f;// u
			point[pIndex++] = mesh.get(i).y * 0.5f + .5f;// v

		}

		armMesh.setVertices(vert);
		tipMesh.setVertices(point);

		// hook them in

		addArm(1, 4.8f - 2f * getBallRadius());
		// With the call above, this makes the upper pair of side chains at 4.8 - 0.285 = 4.515;
		// the lower pair sits at 2.4 - 0.57 = 1.83.
		addArm(-1, 4.8f - 2f * getBallRadius());
		addArm(1, centerY - 4 * getBallRadius());
		addArm(-1, centerY - 4 * getBallRadius());

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;

		// The ground chain runs from -2 to +2 world widths around the middle at y -0.2, so it lies
		// under the whole world width.
		bodyDef.position.set(game.worldWidth / 2f, -0.2f);

		Body body = game.getWorld().createBody(bodyDef);
		ChainShape shape = new ChainShape();

		shape.createChain(new Vector2[] {
				new Vector2(-2f * game.worldWidth, 0),
				new Vector2(2f * game.worldWidth, 0) });

		groundFixture = body.createFixture(shape, 0.0f);
		shape.dispose();
		// Box2D holds one contact listener per world, so this replaces any earlier one.
		screen.getWorld().setContactListener(this);
		// getSpeed widens float literals to double, so 400 / 0.8f is 499.99… and truncates to 499.
		// EASY gives 666, HARD 400, INSANE 333. spawnDelayMs stays 0 until load runs.
		spawnDelayMs = (long) (400 / getSpeed());
	}

	@Override
	public void buildHud(StringBuilder uiLine1, StringBuilder uiLine2) {
		buildProgressLine(uiLine1, uiLine2);
	}

	@Override
	public void beginContact(Contact contact) {
		// Balls are told apart by non-null body user data, and both fixture orders are checked
		// because either may arrive as A; toDestroy only flags the hit.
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
		double force = 0;
		switch (this.difficulty) {
		case EASY:
			force = 0.6f;
			break;
		case MEDIUM:
			force = 0.8f;
			break;
		case HARD:
			force = 1.0f;
			break;
		case INSANE:
			force = 1.2f;
			break;
		}

		return force;
	}

	@Override
	public void addScore(int score) {
		progress += score;
		refreshText();
	}

	@Override
	public void endContact(Contact contact) {

	}

	/**
	 * Skipped entirely while the game is not running. elapsedTime 0 spawns at once; afterwards a
	 * ball spawns once more than spawnDelayMs of wall-clock time has passed, about every 499 ms on
	 * MEDIUM.
	 */
	@Override
	public void tickPhysics() {
		if (game.isRunning()) {
			if (elapsedTime == 0
					|| (elapsedTime < System.currentTimeMillis()
							- (getSpawnDelay()))) {
				elapsedTime = System.currentTimeMillis();
				spawnPendulum();
			}
			// The left star turns by -angle and the right by angle plus a fixed 45°, so they
			// counter-rotate.
			angle += -0.015f;

			leftArm.setTransform(centerX - pivotOffset, centerY, -angle);
			rightArm.setTransform(centerX + pivotOffset, centerY, angle + 1 / 4f
					* MathUtils.PI);
		}
	}

	@Override
	public GameSnapshot saveState() {
		return new PendulumPairState(this);
	}

	@Override
	public void postSolve(Contact arg0, ContactImpulse arg1) {

	}

	@Override
	public void preSolve(Contact arg0, Manifold arg1) {

	}

	@Override
	public int getBaseCount() {
		return 12;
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
		return 0.1425f;
	}

	@Override
	public int getTargetScore() {
		return 100;
	}

	@Override
	public String[] getHints() {
		return game.listener.getNoEscapeObjective(getTargetScore());
	}

	@Override
	public void dispose() {
		super.dispose();
		background.dispose();
		armMesh.dispose();
		tipMesh.dispose();
	}
}
