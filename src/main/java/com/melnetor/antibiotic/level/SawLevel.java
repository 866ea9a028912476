/*
 * Runs a timed level in which balls spawn above the world top at a fixed interval, pass between
 * two zigzag walls, and face four triangular blades that slide across following a shared four-step
 * schedule. tickPhysics drives both the spawning and the blade movement, turning each blade's
 * schedule position into a per-tick offset that updateBlades applies. A ground chain far below
 * acts as a catch line: any body with user data that touches it costs one point and is queued for
 * removal, and the level is lost once progress drops below zero. Difficulty sets the rest time,
 * the spawn interval and the target score. SawSnapshot captures the schedule arrays so
 * restoreState can put the blades back exactly.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.graphics.GL10;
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
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class SawLevel extends BaseLevel implements ContactListener {

    private com.badlogic.gdx.graphics.Mesh mesh;
    private com.badlogic.gdx.graphics.Texture texture;
    /**
     * Absolute System.currentTimeMillis times at which each blade's current schedule step began;
     * onResume shifts them by the paused time.
     */
    long[] nextSwitchTime;
    /**
     * Index into schedule of each blade's current step; it wraps to 0 after the last step.
     */
    int[] scheduleIndex;
    /**
     * Signed offsets from each blade's rest x: even blades use negative values and odd blades
     * positive ones, so each blade withdraws toward its own side.
     */
    float[] targetOffset;
    float[] currentOffset;
    /**
     * Amount added to currentOffset on every physics step, recomputed only when a blade changes
     * step.
     */
    float[] stepOffset;

    /**
     * Wall x positions and row heights, set in load and shared by the walls, the blades and the
     * spawn range.
     */
    private float leftX, leftEdge, rightX, rightEdge;
    private float topRowY, secondRowY, thirdRowY, fourthRowY, bottomRowY;
    private Body[] blades;
    private float bladeHalfWidth;
    private float bladeLength;
    private float bladeOffset;
    private Fixture sensorFixture;

    public SawLevel(Difficulty difficulty, GameController controller) {
        super(difficulty, controller);
        // The first step is measured from these times, so on EASY blade 3 first moves after 500 +
        // 4000 ms and blade 0 after 3500 + 4000 ms.
        long ctime = System.currentTimeMillis();
        // staggered start so the blades do not move in unison
        nextSwitchTime = new long[]{
                ctime + 0L + 3000L + 500L,
                ctime + 0L + 2000L + 500L,
                ctime + 0L + 1000L + 500L,
                ctime + 0L + 0L + 500L
        };
        scheduleIndex = new int[4];
        targetOffset = new float[4];
        currentOffset = new float[4];
        stepOffset = new float[4];
    }

    @Override
    public double getSpeed() {
        return 0.8f;
    }

    @Override
    public int getBaseCount() {
        return 15;
    }

    /**
     * Built in load because its first duration depends on difficulty; tickPhysics reads it, so
     * load must run first.
     */
    private double[][] schedule;

    @Override
    public float getBallRadius() {
        return 0.15f;
    }

    /**
     * Duration of the rest step, when a blade stays at full reach before withdrawing.
     */
    private double getPhaseTime() {
        switch (difficulty) {
            case EASY:
                return 4000;
            case MEDIUM:
                return 3000;
            case HARD:
                return 2500;
            case INSANE:
                return 2300;
            default:
                return 0;
        }
    }

    /**
     * Minimum milliseconds between two spawned balls; EASY's 340 gives roughly three balls per
     * second.
     */
    private long getAttackInterval() {
        switch (difficulty) {
            case EASY:
                return 340;
            case MEDIUM:
                return 300;
            case HARD:
                return 280;
            case INSANE:
                return 250;
            default:
                return 0;
        }
    }

    @Override
    public void addScore(int n) {
        progress += n;
        refreshText();
    }

    @Override
    public boolean isIdleCheckActive() {
        return false;
    }

    /**
     * Progress starts at zero and only addScore raises it, so this many points must be earned to
     * win.
     */
    @Override
    public int getTargetScore() {
        switch (difficulty) {
            case EASY:
                return 40;
            case MEDIUM:
                return 60;
            case HARD:
                return 80;
            case INSANE:
                return 100;
        }
        return 0;
    }

    @Override
    public String[] getHints() {
        return game.listener.getClearObjective(getTargetScore());
    }

    @Override
    public com.badlogic.gdx.math.Vector2 getGravity() {
        return gravity;
    }

    @Override
    public void buildHud(StringBuilder top, StringBuilder bottom) {
        buildProgressLine(top, bottom);
    }

    /**
     * Only a contact between the ground fixture and a body that has user data counts, whichever of
     * the two fixtures Box2D lists first.
     */
    @Override
    public void beginContact(Contact contact) {
        Body target = null;
        if (!(contact.getFixtureA().getBody().getUserData() != null && contact.getFixtureB() == sensorFixture)) {
            if (contact.getFixtureB().getBody().getUserData() != null && contact.getFixtureA() == sensorFixture) {
                target = contact.getFixtureB().getBody();
            }
        } else {
            target = contact.getFixtureA().getBody();
        }
        if (target != null) {
            // Each body reaching the ground costs one point; at 0 progress one more drops it to -1
            // and the level is lost.
            progress--;
            refreshText();
            game.queueRemoval(target);
            if (progress < 0) {
                game.lose();
            }
        }
    }

    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    /**
     * Moves each blade only along x to its rest x plus the current offset, keeping its row height
     * and zero rotation.
     */
    private void updateBlades() {
        for (int i = 0; i < 4; ++i) {
            com.badlogic.gdx.math.Vector2 position = blades[i].getTransform().getPosition();
            float offset = currentOffset[i];
            // Even blades rest at leftEdge - bladeOffset and point right, odd ones at rightX +
            // bladeOffset and point left. With the load values, blade 0 rests at 1.04 and its tip
            // reaches 3.16, the right wall's outer x; an offset of -2 pulls the tip back to 1.16,
            // the left wall's edge.
            float x = ((i % 2 == 0) ? leftEdge - bladeOffset : rightX + bladeOffset) + offset;
            blades[i].setTransform(x, position.y, 0);
        }
    }

    /**
     * Static bodies do not move under physics, so the blades are moved only by setTransform in
     * updateBlades.
     */
    private Body createBlade(float x, float y, int dir) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(x, y);
        def.fixedRotation = true;
        Body blade = game.getWorld().createBody(def);
        FixtureDef fixture = new FixtureDef();

        PolygonShape shape = new PolygonShape();
        // A triangle whose base lies on the body origin and whose tip is bladeLength + bladeOffset
        // (2.12) away, to the right for dir 1 and to the left for dir -1.
        shape.set(new com.badlogic.gdx.math.Vector2[]{
                new com.badlogic.gdx.math.Vector2(0, dir * bladeHalfWidth),
                new com.badlogic.gdx.math.Vector2(0, dir * -bladeHalfWidth),
                new com.badlogic.gdx.math.Vector2(dir * (bladeLength + bladeOffset), 0),
        });
        fixture.shape = shape;
        fixture.restitution = 0;
        fixture.density = 0.01f;
        blade.createFixture(fixture);
        shape.dispose();
        return blade;
    }

    private void spawnAttack() {
        // With ball radius 0.15, x lies between leftX+0.3 and rightX-0.3, and y is 0.3 above the
        // world top.
        float x = com.badlogic.gdx.math.MathUtils.random(leftX + getBallRadius() * 2f, rightX - (getBallRadius() * 2f));
        float y = game.worldHeight + (getBallRadius() * 2f);
        // Each ball gets a count from pickCount: 0 to 2, or 4 on a bonus roll.
        game.createBall(x, y, getBallRadius(), pickCount(2));
    }

    /**
     * Pushing every switch time forward by the paused time keeps each blade at the same point of
     * its schedule step after the pause.
     */
    @Override
    public void onResume(long delta) {
        super.onResume(delta);
        for (int i = 0; i < nextSwitchTime.length; i++) {
            nextSwitchTime[i] += delta;
        }
    }

    @Override
    public void tickPhysics() {
        if (!game.isRunning()) return;
        // elapsedTime holds the time of the last spawn here; BaseLevel.onResume adds the pause
        // length to it, so the pause does not count toward the next spawn.
        if (elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - getAttackInterval()) {
            elapsedTime = System.currentTimeMillis();
            spawnAttack();
        }
        for (int i = 0; i < 4; ++i) {
            // move on to the next schedule step once the current one has elapsed
            if (System.currentTimeMillis() - nextSwitchTime[i] > schedule[scheduleIndex[i]][0]) {
                // Snaps to the exact offset of the step just finished, so rounding in the per-tick
                // increments does not build up over cycles.
                currentOffset[i] = (float) ((i % 2 == 0 ? -1 : 1) * schedule[scheduleIndex[i]][1]);

                scheduleIndex[i]++;
                if (scheduleIndex[i] == schedule.length) {
                    scheduleIndex[i] = 0;
                }
                nextSwitchTime[i] = System.currentTimeMillis();
                // Target comes from the new step. Blade 0 leaving the rest step gets target -2
                // over 500 ms, holds -2 for 500 ms with a zero increment, returns to 0 over 500
                // ms, then rests.
                targetOffset[i] = (float) ((i % 2 == 0 ? -1 : 1) * schedule[scheduleIndex[i]][1]);
                // Per-tick increment = distance / step duration / steps per ms. For example, going
                // from 0 to 2 over 500 ms at 1 step per ms moves 0.004 per tick.
                stepOffset[i] = (float) ((targetOffset[i] - currentOffset[i]) / schedule[scheduleIndex[i]][0] / game.getStepsPerMillisecond());
            }
            // Runs on every physics step, so a blade keeps moving between switches at the rate
            // computed for its current step.
            currentOffset[i] += stepOffset[i];
        }
        updateBlades();
    }

    @Override
    public void load(GameScreen game) {
        super.load(game);
        bladeLength = 2f;
        bladeHalfWidth = 0.16000001f;
        float subWidth = 1.0f * 0.7f / 30f;
        float subHeight = 1.0f * 0.7f / 1.8f;
        float subRem = 0.7f * 1.0f / 30f;
        // With bladeLength 2 this gives leftX 0.44, leftEdge 1.16, rightX 2.44 and rightEdge 3.16.
        leftX = 1.8f - bladeLength / 2 - 0.71999997f / 2;
        leftEdge = leftX + 0.71999997f;
        rightX = leftX + bladeLength;
        rightEdge = 0.71999997f + rightX;
        // Five rows spaced 1.1428572 apart, from 4.65 down to about 0.08 with the 0.15 ball
        // radius.
        topRowY = 4.8f - 1.0f * getBallRadius();
        secondRowY = topRowY - 1.1428572f;
        thirdRowY = secondRowY - 1.1428572f;
        fourthRowY = thirdRowY - 1.1428572f;
        bottomRowY = fourthRowY - 1.1428572f;
        bladeOffset = .12f;

        // each step: duration in milliseconds, blade offset
        schedule = new double[][]{
                {getPhaseTime(), 0f},
                {500, bladeLength},
                {500, bladeLength},
                {500, 0f},
        };

        // Each wall zigzags between its inner and outer x: leftX and rightX on rows 1, 3 and 5,
        // the edges on rows 2 and 4.
        List<com.badlogic.gdx.math.Vector2> points = new ArrayList<com.badlogic.gdx.math.Vector2>();
        points.add(new com.badlogic.gdx.math.Vector2(leftX, topRowY));
        points.add(new com.badlogic.gdx.math.Vector2(leftEdge, secondRowY));
        points.add(new com.badlogic.gdx.math.Vector2(leftX, thirdRowY));
        points.add(new com.badlogic.gdx.math.Vector2(leftEdge, fourthRowY));
        points.add(new com.badlogic.gdx.math.Vector2(leftX, bottomRowY));
        createChainBody(points);
        points.clear();
        points.add(new com.badlogic.gdx.math.Vector2(rightX, topRowY));
        points.add(new com.badlogic.gdx.math.Vector2(rightEdge, secondRowY));
        points.add(new com.badlogic.gdx.math.Vector2(rightX, thirdRowY));
        points.add(new com.badlogic.gdx.math.Vector2(rightEdge, fourthRowY));
        points.add(new com.badlogic.gdx.math.Vector2(rightX, bottomRowY));
        createChainBody(points);

        // One triangle mesh matching a dir 1 blade, shared by all four blades and placed per blade
        // in draw.
        mesh = new com.badlogic.gdx.graphics.Mesh(true, 3, 0,
                new com.badlogic.gdx.graphics.VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.Position, 3, "a_position"),
                new com.badlogic.gdx.graphics.VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));

        mesh.setVertices(new float[]{
                0f, bladeHalfWidth, 0, 0f + .6f, .5f + subWidth,
                0, -bladeHalfWidth, 0, 0f + .6f, .5f - subWidth,
                bladeLength + bladeOffset, 0, 0, .6f + subHeight + subRem, .5f,
        });

        texture = new com.badlogic.gdx.graphics.Texture(com.badlogic.gdx.Gdx.files.internal("data/tex_bg_512.png"));
        texture.setWrap(com.badlogic.gdx.graphics.Texture.TextureWrap.Repeat, com.badlogic.gdx.graphics.Texture.TextureWrap.Repeat);
        texture.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Nearest, com.badlogic.gdx.graphics.Texture.TextureFilter.Nearest);

        blades = new Body[4];
        // Blades alternate sides from row 2 to row 5; each one starts at the edge point where its
        // own wall bends inward.
        blades[0] = createBlade(leftEdge - bladeOffset, secondRowY, 1);
        blades[1] = createBlade(rightX + bladeOffset, thirdRowY, -1);
        blades[2] = createBlade(leftEdge - bladeOffset, fourthRowY, 1);
        blades[3] = createBlade(rightX + bladeOffset, bottomRowY, -1);

        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.StaticBody;
        // The ground chain runs from -1.5 to 2.5 world widths at y = -2.4, wide enough to catch
        // anything that leaves the playfield sideways.
        bdef.position.set(game.worldWidth / 2, -2.4f);
        Body ground = game.getWorld().createBody(bdef);
        ChainShape gs = new ChainShape();
        gs.createChain(new com.badlogic.gdx.math.Vector2[]{new com.badlogic.gdx.math.Vector2(-2f * game.worldWidth, 0), new com.badlogic.gdx.math.Vector2(2f * game.worldWidth, 0)});
        // Kept so beginContact can tell a ground contact from any other contact.
        sensorFixture = ground.createFixture(gs, 0.0f);
        gs.dispose();

        // A Box2D world holds one contact listener, so this replaces any listener set before.
        game.getWorld().setContactListener(this);
    }

    /**
     * Each blade's mesh is drawn at the blade body's current position, as filled triangles and
     * then as an outline.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.GL10 c) {
        for (int i = 0; i < blades.length; i++) {
            c.glPushMatrix();
            com.badlogic.gdx.math.Vector2 position = blades[i].getTransform().getPosition();
            c.glTranslatef(position.x, position.y, 0);
            // A 180 degree turn maps the dir 1 triangle onto the dir -1 shape used for odd blades.
            if (i % 2 != 0) {
                c.glRotatef(180f, 0, 0, 1);
            }
            texture.bind();
            mesh.render(GL10.GL_TRIANGLES);
            mesh.render(GL10.GL_LINE_LOOP);
            c.glPopMatrix();
        }
    }

    /**
     * Releases the blade texture and the shared blade mesh.
     */
    @Override
    public void dispose() {
        texture.dispose();
        mesh.dispose();
    }

    /**
     * Needs a SawSnapshot. The switch times are copied, and so are the other arrays. updateBlades
     * moves the blades at once, without waiting for a tick.
     */
    @Override
    public void restoreState(GameSnapshot snap) {
        super.restoreState(snap);
        SawSnapshot ss = (SawSnapshot) snap;
        // The restored times are absolute timestamps, so the blades resume the step that was
        // running when the snapshot was taken.
        nextSwitchTime = new long[ss.switchTimes.length];
        for (int i = 0; i < nextSwitchTime.length; i++) {
            nextSwitchTime[i] = ss.switchTimes[i];
        }
        scheduleIndex = ss.scheduleIndices.clone();
        targetOffset = ss.targetOffsets.clone();
        currentOffset = ss.currentOffsets.clone();
        stepOffset = ss.stepOffsets.clone();
        updateBlades();
    }

    /**
     * Returns a SawSnapshot so that restoreState's cast succeeds and the blade schedule is saved
     * with the base state.
     */
    @Override
    public GameSnapshot saveState() {
        return new SawSnapshot(this);
    }
}
