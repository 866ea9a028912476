/*
 * Builds a spiral chain wall that winds inward around (1.875, 2.4), starting with a vertical run
 * up from y -4.8. Below the screen sits a floor line that loses the game when a ball touches it.
 * load sets startX and arcStep, which spawnBall and onStart reuse, so load must run first. onStart
 * places 29 balls along the spiral's inner turns. Then, while the game runs, tick launches one
 * ball near the centre at a fixed velocity each time the difficulty's interval passes.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.graphics.GL10;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Level with a spiral wall around the centre; balls are launched into it on a timer.
 */
public class SpiralObstacle extends BaseLevel implements ContactListener {

    private Fixture sensorFixture;
    /**
     * Half a ball radius (0.075), added to centerX to give the spiral's x centre.
     */
    private float   startX;
    private float   currentRadius;
    /**
     * 4.4 ball radii (0.66); the spiral's radius shrinks by half of this per full turn.
     */
    private float   arcStep;

    final float centerX;
    final float centerY;

    public SpiralObstacle(Difficulty difficulty, GameController gameController) {
        super(difficulty, gameController);
        centerX = 1.8f;
        centerY = 2.4f;
    }

    // ---------------------------------------------------------------------------
    // Difficulty-configurable values
    // ---------------------------------------------------------------------------

    private long getSpawnInterval() {
        switch (difficulty) {
            case EASY:   return 800;
            case MEDIUM: return 700;
            case HARD:   return 500;
            case INSANE: return 400;
            default:     return 0;
        }
    }

    // ---------------------------------------------------------------------------
    // Spawning
    // ---------------------------------------------------------------------------

    private void spawnBall() {
        // With ball radius 0.15 this is (1.575, 2.4), 0.3 left of the spiral centre. Each ball is
        // launched at velocity (20, -20).
        game.createBall(startX + centerX - 2 * getBallRadius(), centerY, getBallRadius(), pickCount(3)).setLinearVelocity(20, -20);
    }

    // ---------------------------------------------------------------------------
    // BaseLevel overrides
    // ---------------------------------------------------------------------------

    @Override
    public void load(GameScreen gameScreen) {
        super.load(gameScreen);

        BodyDef sensorDef = new BodyDef();
        sensorDef.type = BodyDef.BodyType.StaticBody;
        // The floor line is 8 ball radii (1.2) below y 0 and spans x from -1.5 to 2.5 world
        // widths.
        sensorDef.position.set(game.worldWidth / 2, -8 * (getBallRadius()));
        Body sensorBody = game.getWorld().createBody(sensorDef);

        ChainShape sensorShape = new ChainShape();
        sensorShape.createChain(new Vector2[]{
            new Vector2(-2 * game.worldWidth, 0),
            new Vector2( 2 * game.worldWidth, 0)
        });

        sensorFixture                   = sensorBody.createFixture(sensorShape, 0);
        sensorShape.dispose();
        gameScreen.getWorld().setContactListener(this);

        List<Vector2> positions = new ArrayList<Vector2>();

        float radius     = 1.7142857f;
        arcStep          = getBallRadius() * 4.4f;
        // 0.66 / 360 × 3 = 0.0055 per step, so the wall's radius drops 0.33 over the 60 steps of
        // one full turn.
        float radiusStep = arcStep / 360 * 3f;
        startX           = getBallRadius() / 2;

        // This point has the same x as the spiral's first point (angle 270 gives x = 1.875 -
        // 1.7142857), so the chain begins with a straight rise from y -4.8 to the spiral at y 2.4.
        positions.add(new Vector2(startX + centerX - 1.7142857f, -4.8f));

        // The start angle also grows by 3 each step, so consecutive points are 6 degrees apart
        float startAngle = 270;
        for (int i = 0; i <= 280; i++) {
            float angle = 3f;
            // Only pt[0] and pt[1], the point at a1 and radius r1, are kept. The 281 points span
            // 270 to 1950 degrees, and the last radius is 1.7142857 - 280 × 0.0055 = 0.1742857.
            float[] pt  = computeArcPoints(
                centerX + startX, centerY,
                radius,
                radius - radiusStep,
                startAngle + i * angle,
                startAngle + (i + 1) * angle
            );
            Vector2 v = new Vector2(pt[0], pt[1]);
            positions.add(v);
            radius -= radiusStep;
            startAngle += angle;
        }

        createChainBody(positions);
    }

    @Override public void buildHud(StringBuilder line1, StringBuilder line2) {buildProgressLine(line1, line2);}

    /**
     * Returns one point at radius r1 and angle a1 and another at radius r2 and angle a2, both
     * around (x, y). Angles are in degrees with sin for x and cos for y, so 0 points along +y and
     * angles grow clockwise. For example, a1 = 270 gives (x - r1, y).
     */
    public float[] computeArcPoints(float x, float y, float r1, float r2, float a1, float a2) {
        float x1 = x + (float)(Math.sin(MathUtils.degreesToRadians * a1) * r1);
        float y1 = y + (float)(Math.cos(MathUtils.degreesToRadians * a1) * r1);

        float x2 = x + (float)(Math.sin(MathUtils.degreesToRadians * a2) * r2);
        float y2 = y + (float)(Math.cos(MathUtils.degreesToRadians * a2) * r2);

        return new float[] { x1, y1, x2, y2 };
    }

    // ---------------------------------------------------------------------------
    // Drawing
    // ---------------------------------------------------------------------------

    @Override
    public void drawOverlay(com.badlogic.gdx.graphics.GL10 batch){
        batch.glPushMatrix();
        game.bgTileTexture.bind();

        batch.glTranslatef(centerX, centerY, 0);
        // The shared ring mesh is drawn at 2.3 times size over the centre. The push and pop keep
        // the transform local.
        batch.glScalef(2.3f, 2.3f, 0);
        game.ringMesh.render(GL10.GL_TRIANGLE_FAN);
        game.ringMesh.render(GL10.GL_LINE_LOOP);

        batch.glPopMatrix();
    }

    // ---------------------------------------------------------------------------
    // Contact listener
    // ---------------------------------------------------------------------------

    @Override
    public void beginContact(Contact contact) {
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
        return 0.45f;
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
    public void tick() {
        if (!game.isRunning()) return;

        if (elapsedTime == 0 || elapsedTime < (System.currentTimeMillis() - getSpawnInterval())) {
            // The first tick spawns, then a spawn happens whenever the last one is older than the
            // interval (800 ms on EASY).
            elapsedTime = System.currentTimeMillis();
            spawnBall();
        }
    }

    @Override
    public void onStart() {
        // Spawn balls along a stretch of the spiral path
        currentRadius = 1.7142857f;
        // Balls start one ball radius inside the wall's path. potential is 0.66 / 360 × 9 = 0.0165
        // per 18-degree step, which is also 0.33 per turn. So at every angle the balls sit exactly
        // 0.15 inside the wall.
        currentRadius -= getBallRadius();

        float offset    = 9;
        float potential = arcStep / 360 * offset;
        int   startAngle = 270;
        int   n         = 0;

        for (int i = 0; i <= 93; i++) {
            float[] points = computeArcPoints(
                centerX + startX, centerY, currentRadius,
                currentRadius - potential,
                i * offset + startAngle, (i + 1) * offset + startAngle
            );

            startAngle = (int) (startAngle + offset);
            currentRadius -= potential;

            // n counts the steps after i = 40, and a ball is made while n < 30. That covers steps
            // 41 to 69: 29 balls at angles 1008 to 1512 degrees and radii 0.8877857 down to
            // 0.4257857. MathUtils.random(3) yields an int from 0 to 3 inclusive.
            if (i > 40) {
                n++;
                if (n < 30) {
                    game.createBall(points[0], points[1], getBallRadius(), MathUtils.random(3));
                }
            }
        }
    }

    @Override
    public float getChainRadius() {
        // 0.15 × 2 × 1.7 = 0.51.
        return getBallRadius() * 2 * 1.7f;
    }

    @Override public void postSolve(Contact contact, ContactImpulse impulse) {}
    @Override public void preSolve(Contact contact, Manifold oldManifold)    {}

    @Override
    public float getFriction() {
        return 0.0001f;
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
        return 0.15f;
    }

    @Override
    public int getTargetScore() {
        switch (difficulty) {
            case EASY:   return 50;
            case MEDIUM: return 75;
            case HARD:   return 100;
            case INSANE: return 125;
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
}
