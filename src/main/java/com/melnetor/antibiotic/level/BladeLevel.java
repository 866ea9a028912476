/*
 * Runs a level in which four cross-shaped blades, placed in a two-by-two grid, turn in place while
 * balls drop in from above. load builds the geometry, the render meshes, the blade bodies and a
 * floor, then installs the level as the world's contact listener. tick spawns balls on a short
 * timer, raises the target angle by a quarter turn on a longer timer, and steps every blade toward
 * that angle with setTransform. Balls that reach the floor cost one progress point each through
 * beginContact, and addScore raises progress. targetAngle, currentAngle and lastFlipTime form the
 * saved state that restoreState writes back onto the blades.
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

public class BladeLevel extends BaseLevel implements ContactListener {

	/**
	 * Pivot x of the left and right blade columns, set in load to 1.8 minus or plus halfDiagonal,
	 * about 0.386 and 3.214.
	 */
	private float leftPivotX;
	private float rightPivotX;
	/**
	 * Horizontal middle that spawnBlade scatters new balls around.
	 */
	private float centerX = 1.8f;
	/**
	 * Pivot y of each blade, indexed like blades: 0 and 1 are the upper row, 2 and 3 the lower
	 * row.
	 */
	private float[] bladeY = new float[4];
	
	/**
	 * Half the diagonal of a square with side bladeLength, about 1.414 for length 2; it spaces the
	 * pivots both across and down.
	 */
	private float halfDiagonal;
	
	private float bladeThickness;
	private float bladeLength;
	
	/**
	 * Index 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, fixed by the creation
	 * order in load.
	 */
	private Body[] blades = new Body[4];
	/**
	 * Kept only so beginContact can recognise floor contacts by identity.
	 */
	private Fixture floorFixture;
	
	private Mesh bladeMesh;
	private Mesh edgeMesh;
	private Texture texture;
	
	/**
	 * Wall-clock ms of the last quarter turn; tick compares it with System.currentTimeMillis and
	 * restoreState overwrites it.
	 */
	long lastFlipTime = System.currentTimeMillis();
	
	// 45 degrees in radians
	float targetAngle = 0.7853982f;
	/**
	 * currentAngle chases targetAngle; neither wraps, since each flip adds a quarter turn to the
	 * target.
	 */
	float currentAngle = 0.7853982f;
	
	
	public BladeLevel(Difficulty difficulty, GameController game) {
		super(difficulty, game);
	}

	/**
	 * Milliseconds between quarter turns, from 13 s on EASY down to 7 s on INSANE; any other value
	 * returns 0.
	 */
	private long getFlipInterval() {
		long millis = 0;
		switch (difficulty) {
		case EASY:
			millis = 13000;
			break;
		case MEDIUM:
			millis = 11000;
			break;
		case HARD:
			millis = 9000;
			break;
		case INSANE:
			millis = 7000;
			break;
		}
		return millis;
	}
	
	/**
	 * Minimum ms between spawned balls, from 400 on EASY down to 250 on INSANE; any other value
	 * returns 0.
	 */
	private long getSpawnInterval() {
		long millis = 0;
		switch (difficulty) {
		case EASY:
			millis = 400;
			break;
		case MEDIUM:
			millis = 350;
			break;
		case HARD:
			millis = 300;
			break;
		case INSANE:
			millis = 250;
			break;
		}
		return millis;
	}
	
	/**
	 * Builds one blade at the given pivot: a static pivot body and a static cross body share that
	 * position and are joined by a free revolute joint with no motor or limit. The cross is four
	 * thin triangles, each 2 * bladeThickness wide at the centre and reaching bladeLength out: up,
	 * down, left, right, the same order as the triangles in bladeMesh. Because the cross body is
	 * static, it turns only through the setTransform calls in tick and restoreState.
	 * bladeThickness and bladeLength must already be set, so load assigns them first.
	 */
	private Body createBlade(float centerX, float centerY) {		        
        // static pivot body for the joint
        BodyDef bodyDef = new BodyDef();
    	bodyDef.type = BodyDef.BodyType.StaticBody;
    	bodyDef.position.set(centerX, centerY);

        Body pivotBody = game.getWorld().createBody(bodyDef);
        
        bodyDef = new BodyDef();
    	bodyDef.type = BodyDef.BodyType.StaticBody;
    	bodyDef.position.set(centerX, centerY);
    	bodyDef.angle = 45;
    	
    	bodyDef.fixedRotation = true;
        Body bodyA = game.getWorld().createBody(bodyDef);
        
        FixtureDef fixtureDef = new FixtureDef();
		PolygonShape polygonShape = new PolygonShape();
		polygonShape.set(new Vector2[] {
				new Vector2(bladeThickness, 0),
				new Vector2(0, bladeLength),
				new Vector2(-bladeThickness, 0)
		});

		fixtureDef.shape = polygonShape;
		fixtureDef.restitution = 0f;
		fixtureDef.density = 0.01f;
		bodyA.createFixture(fixtureDef);
		// createFixture copies the shape into the fixture, so the shape can be disposed straight
		// away, as after each fixture below.
		polygonShape.dispose();
		
        fixtureDef = new FixtureDef();
		polygonShape = new PolygonShape();
		polygonShape.set(new Vector2[] {
				new Vector2(-bladeThickness, 0),
				new Vector2(0, -bladeLength),
				new Vector2(bladeThickness, 0)
		});

		fixtureDef.shape = polygonShape;
		fixtureDef.restitution = 0f;
		fixtureDef.density = 0.01f;
		bodyA.createFixture(fixtureDef);
		polygonShape.dispose();
		
        fixtureDef = new FixtureDef();
		polygonShape = new PolygonShape();
		polygonShape.set(new Vector2[] {
				new Vector2(-bladeLength, 0),
				new Vector2(0, -bladeThickness),
				new Vector2(0, bladeThickness)
		});

		fixtureDef.shape = polygonShape;
		fixtureDef.restitution = 0f;
		fixtureDef.density = 0.01f;
		bodyA.createFixture(fixtureDef);
		polygonShape.dispose();
		
        fixtureDef = new FixtureDef();
		polygonShape = new PolygonShape();
		polygonShape.set(new Vector2[] {
				new Vector2(bladeLength, 0),
				new Vector2(0, bladeThickness),
				new Vector2(0, -bladeThickness)
		});

		fixtureDef.shape = polygonShape;
		fixtureDef.restitution = 0f;
		fixtureDef.density = 0.01f;
		bodyA.createFixture(fixtureDef);        
		polygonShape.dispose();
        
        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        Vector2 pivotPoint = new Vector2(centerX, centerY);
        revoluteJointDef.initialize(pivotBody, bodyA, pivotPoint);
        revoluteJointDef.enableMotor = false;
        revoluteJointDef.enableLimit = false;
        game.getWorld().createJoint(revoluteJointDef);
        
        return bodyA;
	}
	
	/**
	 * Creates one ball of getBallRadius() at a random x within four radii of centerX (about 1.23
	 * to 2.37) and at y = 4.8 plus one diameter, about 5.085.
	 */
	private void spawnBlade() {
		float x = com.badlogic.gdx.math.MathUtils.random(centerX - getBallRadius() * 4, centerX + getBallRadius() * 4);		
		float y = 4.8f + getBallRadius() * 2;

		game.createBall(x, y, getBallRadius(), pickCount(3));
	}
	
	@Override
	public void onResume(long delta) {
		super.onResume(delta);
		// lastFlipTime is also compared with wall-clock time in tick, so each onResume pushes the
		// next flip back by delta ms.
		lastFlipTime += delta;
	}
		
	/**
	 * Draws each blade by translating to its pivot, rotating by the body angle in degrees, then
	 * rendering the filled triangles and their outline. Push and pop keep one blade's transform
	 * from carrying into the next. The y comes from bladeY rather than from the body; both hold
	 * the same value because setTransform always passes the body's own position back.
	 */
	@Override
	public void draw(com.badlogic.gdx.graphics.GL10 spriteBatch) {
		for (int i=0; i<blades.length; i++) {
			spriteBatch.glPushMatrix();
	        
	        // radians to degrees
	        float angle = MathUtils.radiansToDegrees * blades[i].getAngle();
	        spriteBatch.glTranslatef(blades[i].getPosition().x, bladeY[i], 0);
	        spriteBatch.glRotatef(angle, 0, 0, 1);
	        
	        texture.bind();
	        bladeMesh.render(GL10.GL_TRIANGLES);
	        edgeMesh.render(GL10.GL_LINES);
	        spriteBatch.glPopMatrix();
		}
	}
	
	@Override
    public void buildHud(StringBuilder sbTop, StringBuilder sbBottom) {
		buildProgressLine(sbTop, sbBottom);
    }
	
	/**
	 * Reads posX back as the target angle, posY as the current angle and timestamp as the flip
	 * time, then applies the same signs as tick so the blades resume in their saved pose. A
	 * snapshot that is not a PositionSaveState makes the cast throw ClassCastException.
	 */
	@Override
	public void restoreState(GameSnapshot state) {
		super.restoreState(state);
		PositionSaveState pss = (PositionSaveState)state;
		targetAngle = pss.posX;
		currentAngle = pss.posY;
		lastFlipTime = pss.timestamp;
		blades[0].setTransform(blades[0].getPosition(), -currentAngle);
		blades[1].setTransform(blades[1].getPosition(), currentAngle);
		blades[2].setTransform(blades[2].getPosition(), -currentAngle);
		blades[3].setTransform(blades[3].getPosition(), currentAngle);
	}
	
	@Override
	public void load(GameScreen screen) {
		super.load(screen);
		
		// These must be set before the vertex arrays and createBlade read them.
		bladeThickness = 0.089999996f;
		bladeLength = 2;
		halfDiagonal = (float)(bladeLength / Math.sqrt(2));
		
		bladeY[0] = 4.32f;
		bladeY[1] = bladeY[0];
		// The lower row sits one full diagonal lower: 4.32 - 2.828 is about 1.492. At 45 degrees
		// the inner arm tips of all four crosses meet near (1.8, 2.906), since each reaches 1.414
		// across and down or up.
		bladeY[2] = bladeY[0] - halfDiagonal * 2;
		bladeY[3] = bladeY[2];
		
		// The columns are one diagonal apart, 2.828, centred on 1.8.
		leftPivotX = 1.8f - halfDiagonal;
		rightPivotX = 1.8f + halfDiagonal;
		
        // create the blade meshes from raw vertices (position + texture coordinates)
		bladeMesh = new Mesh(true, 12, 0,
		new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
		new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
		
		// The 16 vertices form 8 GL_LINES segments: the two long sides of each arm, leaving out
		// the short base at the centre.
		edgeMesh = new Mesh(true, 16, 0,
		new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
        new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
		
		// Each vertex takes five floats: x, y, z, then u and v. The texture coordinates put the
		// centre at (0.5, 0.5), the thickness corners 0.025 to either side, and the arm tips at 0
		// or 1; for example, (0, bladeLength) maps to (0.5, 1).
		float[] vertices = new float[12 * 5];
		float[] lines = new float[16 * 5];

		// The triangles fill vertices in the fixture order of createBlade: up arm at 0–14, down
		// 15–29, left 30–44, right 45–59.
		vertices[0] = bladeThickness;
		vertices[1] = 0;
		vertices[2] = 0;
		vertices[3] = 0.5f + 0.05f * 0.5f;
		vertices[4] = 0.5f;
		
		vertices[5] = 0;
		vertices[6] = bladeLength;
		vertices[7] = 0;
		vertices[8] = 0.5f;
		vertices[9] = 0.5f + 0.5f;
		
		vertices[10] = -bladeThickness;
		vertices[11] = 0;
		vertices[12] = 0;
		vertices[13] = 0.5f - 0.05f * 0.5f;
		vertices[14] = 0.5f;
		
		// Each group of ten floats in lines is one segment from an arm tip to one of its side
		// corners; this first one runs from the up arm's tip to its left corner.
		lines[0] = vertices[5];
		lines[1] = vertices[6];
		lines[2] = vertices[7];
		lines[3] = vertices[8];
		lines[4] = vertices[9];
		lines[5] = vertices[10];
		lines[6] = vertices[11];
		lines[7] = vertices[12];
		lines[8] = vertices[13];
		lines[9] = vertices[14];
		lines[10] = 0;
		lines[11] = bladeLength;
		lines[12] = 0;
		lines[13] = 0.5f;
		lines[14] = 0.5f + 0.5f;

		lines[15] = bladeThickness;
		lines[16] = 0;
		lines[17] = 0;
		lines[18] = 0.5f + 0.05f * 0.5f;
		lines[19] = 0.5f;
		
		vertices[15] = -bladeThickness;
		vertices[16] = 0;
		vertices[17] = 0;
		vertices[18] = 0.5f - 0.05f * 0.5f;
		vertices[19] = 0.5f;
		
		vertices[20] = 0;
		vertices[21] = -bladeLength;
		vertices[22] = 0;
		vertices[23] = 0.5f;
		vertices[24] = 0.5f - 0.5f;
		
		vertices[25] = bladeThickness;
		vertices[26] = 0;
		vertices[27] = 0;
		vertices[28] = 0.5f + 0.05f * 0.5f;
		vertices[29] = 0.5f;
		
		lines[20] = 0;
		lines[21] = -bladeLength;
		lines[22] = 0;
		lines[23] = 0.5f;
		lines[24] = 0.5f - 0.5f;
		
		lines[25] = -bladeThickness;
		lines[26] = 0;
		lines[27] = 0;
		lines[28] = 0.5f - 0.05f * 0.5f;
		lines[29] = 0.5f;
		
		lines[30] = 0;
		lines[31] = -bladeLength;
		lines[32] = 0;
		lines[33] = 0.5f;
		lines[34] = 0.5f - 0.5f;
		
		lines[35] = bladeThickness;
		lines[36] = 0;
		lines[37] = 0;
		lines[38] = 0.5f + 0.05f * 0.5f;
		lines[39] = 0.5f;

		vertices[30] = -bladeLength;
		vertices[31] = 0;
		vertices[32] = 0;
		vertices[33] = 0.5f - 0.5f;
		vertices[34] = 0.5f;
		
		vertices[35] = 0;
		vertices[36] = -bladeThickness;
		vertices[37] = 0;
		vertices[38] = 0.5f;
		vertices[39] = 0.5f - 0.05f * 0.5f;
		
		vertices[40] = 0;
		vertices[41] = bladeThickness;
		vertices[42] = 0;
		vertices[43] = 0.5f;
		vertices[44] = 0.5f + 0.05f * 0.5f;
		
		lines[40] = -bladeLength;
		lines[41] = 0;
		lines[42] = 0;
		lines[43] = 0.5f - 0.5f;
		lines[44] = 0.5f;
		
		lines[45] = 0;
		lines[46] = -bladeThickness;
		lines[47] = 0;
		lines[48] = 0.5f;
		lines[49] = 0.5f - 0.05f * 0.5f;
		
		lines[50] = -bladeLength;
		lines[51] = 0;
		lines[52] = 0;
		lines[53] = 0.5f - 0.5f;
		lines[54] = 0.5f;
		
		lines[55] = 0;
		lines[56] = bladeThickness;
		lines[57] = 0;
		lines[58] = 0.5f;
		lines[59] = 0.5f + 0.05f * 0.5f;
		
		vertices[45] = bladeLength;
		vertices[46] = 0;
		vertices[47] = 0;
		vertices[48] = 0.5f + 0.5f;
		vertices[49] = 0.5f;

		vertices[50] = 0;
		vertices[51] = bladeThickness;
		vertices[52] = 0;
		vertices[53] = 0.5f;
		vertices[54] = 0.5f + 0.05f * 0.5f;
		
		vertices[55] = 0;
		vertices[56] = -bladeThickness;
		vertices[57] = 0;
		vertices[58] = 0.5f;
		vertices[59] = 0.5f - 0.05f * 0.5f;
		
		lines[60] = bladeLength;
		lines[61] = 0;
		lines[62] = 0;
		lines[63] = 0.5f + 0.5f;
		lines[64] = 0.5f;

		lines[65] = 0;
		lines[66] = -bladeThickness;
		lines[67] = 0;
		lines[68] = 0.5f;
		lines[69] = 0.5f - 0.05f * 0.5f;
		
		lines[70] = bladeLength;
		lines[71] = 0;
		lines[72] = 0;
		lines[73] = 0.5f + 0.5f;
		lines[74] = 0.5f;
		
		lines[75] = 0;
		lines[76] = bladeThickness;
		lines[77] = 0;
		lines[78] = 0.5f;
		lines[79] = 0.5f + 0.05f * 0.5f;		
		
		bladeMesh.setVertices(vertices);
		edgeMesh.setVertices(lines);
		
        // texture for the blades
        texture = new Texture(Gdx.files.internal("data/tex_bg_512.png"));
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		
        // This order fixes the indices that draw, tick and restoreState rely on.
        blades[0] = createBlade(leftPivotX, bladeY[0]);
        blades[1] = createBlade(rightPivotX, bladeY[1]);
        blades[2] = createBlade(leftPivotX, bladeY[2]);
        blades[3] = createBlade(rightPivotX, bladeY[3]);

		// create floor
		BodyDef groundBodyDef = new BodyDef();
	    groundBodyDef.type = BodyDef.BodyType.StaticBody;
	    // The chain ends sit half a width either side of the body, so the floor spans x from 0 to
	    // worldWidth at y -2.4.
	    groundBodyDef.position.set(game.worldWidth / 2, -2.4f);
	
	    Body groundBody = game.getWorld().createBody(groundBodyDef);
	
	    ChainShape groundBox = new ChainShape();
	    groundBox.createChain(new Vector2[]{
	    		new Vector2(0 - game.worldWidth / 2, 0),
	    		new Vector2(game.worldWidth / 2, 0)
	    });
	    floorFixture = groundBody.createFixture(groundBox, 0.0f);		
	    groundBox.dispose();
	    
	    // A Box2D world holds one contact listener, so this replaces any earlier one and routes
	    // contacts to beginContact.
	    screen.getWorld().setContactListener(this);	    
	}

	/**
	 * Counts a ball as lost when a body that carries user data touches floorFixture, whichever
	 * fixture of the pair it is. The body is queued for removal rather than destroyed, because
	 * Box2D forbids changing the world inside a contact callback. progress falls by one per ball,
	 * and the game is lost only below zero; for example, from 2 the third ball to land loses.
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
		return 1;
	}
	
	@Override
	public void dispose() {
		texture.dispose();
		bladeMesh.dispose();
		edgeMesh.dispose();
	}
	
	/**
	 * Raises the same progress counter that beginContact lowers, then rebuilds the HUD text.
	 */
	@Override
	public void addScore(int points) {
		progress += points;
		refreshText();		
	}

	@Override
	public void endContact(Contact contact) {
	}
	
	/**
	 * Runs only while the game is running. A ball spawns on the first tick, while elapsedTime is
	 * still 0, and after that whenever more than getSpawnInterval() ms have passed since the last
	 * spawn. Separately, once getFlipInterval() ms pass since lastFlipTime, the target moves on by
	 * a quarter turn.
	 */
	@Override
	public void tick() {
    	if (game.isRunning()) {
    		if ((elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - getSpawnInterval())) {
    			elapsedTime = System.currentTimeMillis();
    			spawnBlade();
    		}

        	if (System.currentTimeMillis() - lastFlipTime > getFlipInterval()) {
        		lastFlipTime = System.currentTimeMillis();
        		// turn by another 90 degrees
        		targetAngle += 1.5707964f;
        	}

        	// rotate towards the target angle, 0.06 degrees per unit
        	if (currentAngle < targetAngle) {
        		// The step scales with the frame count rather than frame time: at 60 FPS it is
        		// about 0.0628 rad, so a quarter turn of 1.5708 rad takes about 25 ticks. A step
        		// can pass the target; the else branch snaps back to it on the next tick.
        		currentAngle = 0.0010471976f * Gdx.graphics.getFramesPerSecond() + currentAngle;
        	} else {
        		currentAngle = targetAngle;
        	}
    	    
	        // Blades 0 and 2 in the left column take the negative angle and blades 1 and 3 the
	        // positive, so the two columns turn in opposite directions.
	        blades[0].setTransform(blades[0].getPosition(), -currentAngle);
	        blades[1].setTransform(blades[1].getPosition(), currentAngle);
	        blades[2].setTransform(blades[2].getPosition(), -currentAngle);
	        blades[3].setTransform(blades[3].getPosition(), currentAngle);
    	}    	
	}
	
	@Override
    public GameSnapshot saveState() {
		return new PositionSaveState(this);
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
	
	@Override
	public float getBallRadius() {
		return 0.1425f;
	}

	/**
	 * Goal per difficulty, from 40 to 100; getHints passes it to the listener's clear objective.
	 */
	@Override
	public int getTargetScore() {
		int target = 0;
		switch (this.difficulty) {
		case EASY:
			target = 40;
			break;
		case MEDIUM:
			target = 60;
			break;
		case HARD:
			target = 80;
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
