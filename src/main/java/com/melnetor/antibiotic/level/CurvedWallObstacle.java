/*
 * Lays out a curved channel from two nested chain walls, plus a vertical line at x 3.6 that ends
 * the game when a ball touches it. load fills the geometry fields that spawnPiece reads, so load
 * must run before onStart or tick spawn anything. onStart drops 40 balls low in the channel at
 * once. After that, while the game runs, tick adds one ball above the screen each time the
 * difficulty's interval passes. Scoring only adds to progress and refreshes the HUD text.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Level with two nested curved walls forming a channel; balls spawn above it on a timer.
 * A ball touching the vertical line at the right edge loses the game.
 */
public class CurvedWallObstacle extends BaseLevel implements ContactListener {

    // Shared geometry — declared once, updated in load()
    private float startX;
    private float startY;
    private float topY;
    private float gapTop;
    private float gapBottom;
    private float halfWidth;
    private float halfGap;
    private float radius;
    private float arcRadius;

    private Fixture sensorFixture;

    public CurvedWallObstacle(Difficulty difficulty, GameController gameController) {
        super(difficulty, gameController);
    }

    // ---------------------------------------------------------------------------
    // Spawning
    // ---------------------------------------------------------------------------

    private void spawnPiece(boolean sender) {
        // Ball x is drawn between the left ends of the two walls, kept 3 ball radii clear of each.
        // With radius 0.15 that is 0.2347826 + 0.45 = 0.6847826 up to 1.8 - 0.36 - 0.45 = 0.99.
        float logic = startX - halfGap;
        float logicMin = logic + 3 * getBallRadius();
        float logicMax = startX - halfWidth - 3 * getBallRadius();

        // Timed spawns start just above the top of the world, up to 0.45 higher.
        float dyVal = game.worldHeight + MathUtils.random(0, 3 * getBallRadius());

        // The onStart batch starts low instead: gapTop is 3.15, so y runs from 1.575 to 2.325.
        if (sender) dyVal = gapTop / 2f + MathUtils.random(0, 5 * getBallRadius());

        game.createBall(MathUtils.random(logicMin, logicMax), dyVal, getBallRadius(), pickCount(3));
    }

    private long getSpawnInterval() {
        switch (difficulty) {
            case EASY:   return 600;
            case MEDIUM: return 400;
            case HARD:   return 300;
            case INSANE: return 250;
            default:     return 0;
        }
    }

    // ---------------------------------------------------------------------------
    // BaseLevel overrides
    // ---------------------------------------------------------------------------

    @Override
    public void load(GameScreen gameScreen) {
        super.load(gameScreen);

        // With ball radius 0.15 these give topY 1.365, gapTop 3.15, gapBottom 4.5136365, radius
        // 1.35 and arcRadius 0.3, and every wall point below is derived from them.
        startY     = getBallRadius();
        startX     = 1.8f;
        topY       = startY + 8.1f * getBallRadius();
        gapTop     = startY + 3.0f;
        gapBottom  = startY + 4.3636365f;

        radius    = 9.0f * getBallRadius();
        arcRadius = 2 * getBallRadius();
        halfGap   = 1.5652174f;
        halfWidth = 0.35999998f;

        // Outer wall
        List<Vector2> ptLeft = new ArrayList<Vector2>();
        // Each outer arc circle of radius 1.35 is placed to just reach the line x = startX -
        // halfGap or x = startX + halfGap and the line y = startY. This lines the wall's sides up
        // with its two open end points.
        ptLeft.add(new Vector2(startX - halfGap, gapBottom));
        ptLeft.addAll(arcPoints(startX - halfGap + radius, startY + radius, radius, 270, 180, 10));
        ptLeft.addAll(arcPoints(startX + halfGap - radius, startY + radius, radius, 180,  90, 10));
        ptLeft.add(new Vector2(startX + halfGap, gapTop));
        createChainBody(ptLeft);

        // Inner wall
        List<Vector2> ptRight = new ArrayList<Vector2>();
        ptRight.add(new Vector2(startX - halfWidth, gapBottom));
        ptRight.addAll(arcPoints(startX - halfWidth + arcRadius, topY + arcRadius, arcRadius, 270, 180, 10));
        ptRight.addAll(arcPoints(startX + halfWidth - arcRadius, topY + arcRadius, arcRadius, 180,  90, 10));
        ptRight.add(new Vector2(startX + halfWidth, gapTop));
        // This circle is centred on the outer wall's right end point. Its radius, halfGap -
        // halfWidth (1.2052174), equals the distance to the point just added, so the curve passes
        // through that point.
        ptRight.addAll(arcPoints(startX + halfGap, gapTop, halfGap - halfWidth, 270, 360, 30));
        createChainBody(ptRight);

        // Vertical line at the right edge; balls touching it are reported in beginContact
        BodyDef sensorDef = new BodyDef();
        sensorDef.type = BodyDef.BodyType.StaticBody;
        // The line's chain runs 4.8 above and below this position, covering world y -2.4 to 7.2 at
        // x 3.6. No sensor flag is set, so balls also collide with it.
        sensorDef.position.set(3.6f, 2.4f);
        Body sensorBody = game.getWorld().createBody(sensorDef);

        ChainShape sensorShape = new ChainShape();
        sensorShape.createChain(new Vector2[]{
            new Vector2(0, 4.8f),
            new Vector2(0, -4.8f)
        });

        sensorFixture = sensorBody.createFixture(sensorShape, 0);
        sensorShape.dispose();

        // Box2D keeps one contact listener per world, so this replaces any earlier one and routes
        // contacts to beginContact here.
        gameScreen.getWorld().setContactListener(this);
    }

    @Override public void buildHud(StringBuilder line1, StringBuilder line2) {buildProgressLine(line1, line2);}

    // ---------------------------------------------------------------------------
    // Contact listener
    // ---------------------------------------------------------------------------

    @Override
    public void beginContact(Contact contact) {
        // Box2D may report the line as either fixture A or B, so both orders are checked. Only a
        // body with user data on the other side counts, so wall contacts leave hitBody null.
        Body hitBody = null;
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
    public void tick() {
        if (!game.isRunning()) return;

        // Spawn on a timer
        if (elapsedTime == 0 || elapsedTime < (System.currentTimeMillis() - getSpawnInterval())) {
            // This runs on the first tick, while elapsedTime is still 0, or once the last spawn is
            // older than the interval. On EASY, a spawn at time t allows the next only after t +
            // 600 ms.
            elapsedTime = System.currentTimeMillis();
            spawnPiece(false);
        }
    }

    @Override
    public void onStart() {
        // Spawn 40 balls at once, lower down in the channel
        for (int i = 0; i < 40; i++) {
            // Passing true selects the low starting height in spawnPiece.
            spawnPiece(true);
        }
    }

    @Override public void postSolve(Contact contact, ContactImpulse impulse) {}
    @Override public void preSolve(Contact contact, Manifold oldManifold)    {}

    @Override
    public float getFriction() {
        return 0.001f;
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
            case MEDIUM: return 100;
            case HARD:   return 150;
            case INSANE: return 200;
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
