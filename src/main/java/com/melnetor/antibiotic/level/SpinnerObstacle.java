/*
 * Builds a fixed half-ring wall around a pivot at (1.8, 2.4), two small circle bodies that orbit
 * that pivot, and a floor line below the screen that loses the game when a ball touches it. While
 * the game runs, tickPhysics spawns a ball from above on a difficulty timer and turns both circle
 * bodies by a fixed step stored in angle. draw renders a textured disc for each body using the
 * same pivot and angle. saveState and restoreState carry the angle through SpinnerState. load must
 * run first, because everything else uses the bodies, mesh and geometry it creates.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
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
import com.badlogic.gdx.physics.box2d.Manifold;

import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

/**
 * Level with a bar carrying a disc at each end, rotating around a pivot.
 * Balls spawn at the top on a timer and fall past the bar.
 * A ball touching the floor line below the screen loses the game.
 */
public class SpinnerObstacle extends BaseLevel implements ContactListener {

    private Body     leftBody;
    private Body     rightBody;
    private Fixture  sensorFixture;

    // Shared geometry — declared once, updated in load()
    private float startX;
    private float startY;
    private float bodyWidth;
    private float thickness;
    private float halfLength;
    private float scale;

    private Mesh mesh;

    /**
     * This is the current rotation in radians, shared by both circle bodies. It is package-visible
     * so SpinnerState can read it.
     */
    float angle       = 0;
    boolean enabled   = true;

    public SpinnerObstacle(Difficulty difficulty, GameController gameController) {
        super(difficulty, gameController);
    }

    // ---------------------------------------------------------------------------
    // Difficulty-configurable values
    // ---------------------------------------------------------------------------

    /** Rotation added to the bar per physics tick, in radians. */
    private float getRotationSpeed() {
        // Negative values make angle fall each tick, which Box2D treats as clockwise. On EASY a
        // full turn takes 2π / 0.004, about 1571 ticks.
        switch (difficulty) {
            case EASY:   return -0.004f;
            case MEDIUM: return -0.005f;
            case HARD:   return -0.006f;
            case INSANE: return -0.007f;
            default:     return 0;
        }
    }

    /** Time between puck spawns in milliseconds. */
    private long getSpawnInterval() {
        switch (difficulty) {
            case EASY:   return 600;
            case MEDIUM: return 500;
            case HARD:   return 400;
            case INSANE: return 350;
            default:     return 0;
        }
    }

    // ---------------------------------------------------------------------------
    // Drawing
    // ---------------------------------------------------------------------------

    private void drawBar(com.badlogic.gdx.graphics.GL10 batch, Body body, boolean left) {
        batch.glPushMatrix();
        game.bgTileTexture.bind();

        float bodyAngle = body.getAngle();
        float degrees   = MathUtils.radiansToDegrees * bodyAngle;
        float offset    = left ? halfLength : -halfLength;

        // The order matters. Moving to the pivot, then rotating, then shifting by halfLength makes
        // the disc orbit the pivot rather than spin in place. A scale of 1.71 enlarges the mesh
        // radius of 0.1425 to about 0.244.
        batch.glTranslatef(startX, startY, 0);
        batch.glRotatef(degrees, 0, 0, 1);
        batch.glTranslatef(offset, 0, 0);
        batch.glScalef(scale, scale, 0);
        mesh.render(GL10.GL_TRIANGLE_FAN);
        mesh.render(GL10.GL_LINE_LOOP);
        batch.glPopMatrix();
    }

    // ---------------------------------------------------------------------------
    // Spawning
    // ---------------------------------------------------------------------------

    private void spawnBall() {
        // Spawn pucks at the top, within the span swept by the bar
        float xMin = startX - halfLength + thickness;
        float xMax = startX + halfLength - thickness;

        // With pivot x 1.8, halfLength 0.9 and thickness 0.2, x lies between 1.1 and 2.5. y is
        // 5.085.
        game.createBall(
            MathUtils.random(xMin, xMax),  // random X across the bar
            4.8f + 2 * getBallRadius(),      // spawn above the top edge
            getBallRadius(),
            pickCount(3)
        );
    }

    // ---------------------------------------------------------------------------
    // BaseLevel overrides
    // ---------------------------------------------------------------------------

    @Override
    public void draw(com.badlogic.gdx.graphics.GL10 batch) {
        drawBar(batch, leftBody,  true);
        drawBar(batch, rightBody, false);
    }

    @Override
    public void restoreState(GameSnapshot snap) {
        super.restoreState(snap);
        // The cast requires a snapshot created by saveState in this class. Both bodies take the
        // pivot as origin and the saved angle, so the circles built around (±halfLength, 0) return
        // to their saved places.
        angle = ((SpinnerState) snap).angle;
        leftBody.setTransform(startX, startY, angle);
        rightBody.setTransform(startX, startY, angle);
    }

    @Override
    public void load(GameScreen gameScreen) {
        super.load(gameScreen);

        startX     = 1.8f;
        // With these values, bodyWidth (the half-ring radius) is 1.53 and scale is 1.71.
        bodyWidth  = startX * 0.85f;
        thickness  = 0.19999999f;
        halfLength = 0.9f;
        scale      = halfLength * 1.9f;
        startY     = 2.4f; // pivot in world units

        float r = getBallRadius();

        // Circle mesh drawn at each end of the bar
        mesh = new Mesh(true, 25, 0,
            new VertexAttribute(VertexAttributes.Usage.Position,  3, "a_position"),
            new VertexAttribute(VertexAttributes.Usage.TextureCoordinates,  2, "a_texCoords")
        );
        // Inside load, the local angle is a sweep in degrees and shadows the field. The loop
        // writes 24 vertices of 5 floats (x, y, z, u, v), starting at the top and stepping 15
        // degrees clockwise. For example, i = 6 (90 degrees) gives position (r, 0, 0) with texture
        // (0.75, 0.5). Texture coordinates stay between 0.25 and 0.75.
        float[] verticesBar = new float[121];
        int   segments      = 24;
        float angle         = 360;

        for (int i = 0; i < segments; i++) {
            float rad = MathUtils.degreesToRadians * i * angle / segments;

            verticesBar[i * 5 + 0] = (float) (Math.sin(rad) * r);
            verticesBar[i * 5 + 1] = (float) (Math.cos(rad) * r);
            verticesBar[i * 5 + 2] = 0;
            verticesBar[i * 5 + 3] = 0.5f + (float) (Math.sin(rad) * 0.5f) * 0.5f;
            verticesBar[i * 5 + 4] = 0.5f + (float) (Math.cos(rad) * 0.5f) * 0.5f;

        }
        mesh.setVertices(verticesBar);

        createChainBody(arcPoints(startX, startY, bodyWidth, 90f, 270f, 40));

        // Each circle has radius thickness (0.2) and sits halfLength from the body origin. The
        // bodies are kept in fields because tickPhysics and restoreState move them with
        // setTransform.
        leftBody  = createChainBody(arcPoints(-halfLength,  0, thickness, 0,    360, 40), false);
        rightBody = createChainBody(arcPoints( halfLength,  0, thickness, 0,    360, 40), false);

        // Floor line just below the screen; balls touching it are reported in beginContact
        BodyDef sensorDef = new BodyDef();
        sensorDef.type = BodyDef.BodyType.StaticBody;
        // The line sits at y -0.2 and reaches 2 world widths either side of the middle, so it
        // spans x from -1.5 to 2.5 world widths.
        sensorDef.position.set(game.worldWidth / 2, -0.2f);
        Body sensorBody = game.getWorld().createBody(sensorDef);

        ChainShape sensorShape = new ChainShape();
        sensorShape.createChain(new Vector2[]{
            new Vector2(-2 * game.worldWidth, 0),  // wide enough to cover all puck x positions
            new Vector2( 2 * game.worldWidth, 0)
        });

        sensorFixture = sensorBody.createFixture(sensorShape, 0);
        sensorShape.dispose();

        // Replaces the world's single contact listener so floor contacts reach beginContact here.
        gameScreen.getWorld().setContactListener(this);
    }

    @Override public void buildHud(StringBuilder line1, StringBuilder line2) {buildProgressLine(line1, line2);}

    // ---------------------------------------------------------------------------
    // Contact listener
    // ---------------------------------------------------------------------------

    @Override
    public void beginContact(Contact contact) {
        // Report a ball (a body with user data) touching the floor line
        Body hitBody = null;
        // Box2D may report the floor as either fixture A or B, so both orders are tested.
        if (contact.getFixtureA().getBody().getUserData() != null
            && contact.getFixtureB() == sensorFixture) {
            hitBody = contact.getFixtureA().getBody();
        } else if (contact.getFixtureB().getBody().getUserData() != null
            && contact.getFixtureA() == sensorFixture) {
            hitBody = contact.getFixtureB().getBody();
        }
        if (hitBody != null) game.lose();
    }

    @Override
    public double getSpeed() {
        return 0.8f;
    }

    @Override
    public void addScore(int score) {
        this.progress += score;
        refreshText();
    }

    @Override public void endContact(Contact contact) {}

    // ---------------------------------------------------------------------------
    // Updates and level settings
    // ---------------------------------------------------------------------------

    @Override
    public void tickPhysics() {
        // Neither spawns nor spins unless the game is running.
        if (!game.isRunning()) return;

        // Spawn on a timer
        if (elapsedTime == 0 || elapsedTime < (System.currentTimeMillis() - getSpawnInterval())) {
            // On MEDIUM, a spawn at time t lets the next one happen only after t + 500 ms.
            elapsedTime = System.currentTimeMillis();
            spawnBall();
        }

        // Spin the bar
        angle += getRotationSpeed();
        // Both bodies share the pivot as origin and the same angle, so the two circles stay on
        // opposite ends of one bar. setTransform places them directly rather than through
        // velocity.
        leftBody.setTransform(startX, startY, angle);
        rightBody.setTransform(startX, startY, angle);
    }

    @Override
    public GameSnapshot saveState() {
        // Captures angle at this moment for a later restoreState.
        return new SpinnerState(this);
    }

    @Override
    public float getChainRadius() {
        // 0.1425 × 2 × 1.6 = 0.456.
        return getBallRadius() * 2 * 1.6f ;
    }

    @Override public void postSolve(Contact contact, ContactImpulse impulse) {}
    @Override public void preSolve(Contact contact, Manifold oldManifold)    {}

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

    @Override
    public int getTargetScore() {
        switch (difficulty) {
            case EASY:   return 50;
            case MEDIUM: return 75;
            case HARD:   return 100;
            case INSANE: return 150;
            default:     return 0;
        }
    }

    @Override
    public String[] getHints() {
        return game.listener.getNoEscapeObjective(getTargetScore());
    }

    @Override
    public boolean isIdleCheckActive() {
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The mesh is created only in load, so dispose expects load to have run.
        mesh.dispose();
    }
}
