/*
 * Provides the shared machinery for a level: arc geometry helpers, Box2D chain bodies that each
 * get a textured mesh, a two-part HUD, and a progress counter checked against the subclass's
 * target score. Subclasses fill the HUD through buildHud, usually with one of the build*Line
 * helpers, and refreshText lays the two strings into the screen's font caches. load must run
 * before refreshText or any createChainBody call, because both read the stored GameScreen. Meshes
 * of rendered chains go into bodies, which getShapes exposes and dispose walks. saveState and
 * restoreState go through GameSnapshot.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Default behaviour shared by levels: a timed level with a next level, and fixed speed, damping and
 * idle limit values. Subclasses supply the HUD text, the target score and the ball radius.
 */
public abstract class BaseLevel implements Level {
    /**
     * Score-like counter that the HUD helpers print and that isWon compares with getTargetScore;
     * subclasses change it.
     */
    protected int progress;

    /**
     * Font caches taken from the GameScreen: textFont holds the top string and labelFont the
     * bottom one.
     */
    protected com.badlogic.gdx.graphics.g2d.BitmapFontCache textFont, labelFont;
    /**
     * Chains created with render set to true, each kept with its mesh for drawing and for dispose.
     */
    protected List<BodySpritePair> bodies = new ArrayList<BodySpritePair>();
    protected GameScreen game;

    /**
     * Reused HUD buffers, cleared and refilled by buildHud on each refresh rather than
     * reallocated.
     */
    protected StringBuilder topText = new StringBuilder(10);
    protected StringBuilder bottomText = new StringBuilder(10);
    /**
     * Advanced by onResume by the paused time; subclasses decide what instant it measures.
     */
    protected long elapsedTime;
    protected Difficulty difficulty;
    protected GameController controller;

    public BaseLevel(Difficulty difficulty, GameController controller) {
        this.difficulty = difficulty;
        this.controller = controller;
    }

    /**
     * Returns {x1, y1, x2, y2} for angles s and e in degrees on a circle of radius r around (x,
     * y); sin gives x and cos gives y, so 0 degrees points up and angles grow clockwise. For
     * example, s = 90 gives (x + r, y).
     */
    public float[] segmentEnds(float x, float y, float r, float s, float e) {
        float[] ret = new float[4];
        ret[0] = (float) (Math.sin(MathUtils.degreesToRadians * s) * r) + x;
        ret[1] = (float) (Math.cos(MathUtils.degreesToRadians * s) * r) + y;
        ret[2] = (float) (Math.sin(MathUtils.degreesToRadians * e) * r) + x;
        ret[3] = (float) (Math.cos(MathUtils.degreesToRadians * e) * r) + y;
        return ret;
    }

    protected String localizedText(int index) {
        return controller.getText(index);
    }

    /**
     * Call after load, since it reads game; also called after any score change so the HUD shows
     * the new value.
     */
    protected void refreshText() {
        // GameScreen makes new font caches when it resumes, so the current ones are taken here.
        textFont = game.titleStyleLabel;
        labelFont = game.bodyLabel;
        buildHud(topText, bottomText);
        // The two spaces pad the bottom string away from the top string it follows on screen.
        bottomText.insert(0,"  ");
        // The top string is placed at (viewWidth, viewHeight), and its measured width shifts the
        // bottom string right so both sit on one line.
        com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds layout = textFont.setText(topText, game.viewWidth , game.viewHeight);
        labelFont.setText(bottomText, layout.width + game.viewWidth, game.viewHeight);
    }

    public abstract void buildHud(StringBuilder top, StringBuilder bottom);


    @Override
    public boolean hasWildcardBalls() {
        return true;
    }

    @Override
    public List<BodySpritePair> getShapes() {
        return bodies;
    }


    /**
     * Samples definition + 1 points from s to e degrees, both included, by taking the start point
     * of each sub-segment. For s = 0, e = 90 and definition = 2, step is 45 and the points lie at
     * 0, 45 and 90 degrees: (x, y + r), (x + 0.707r, y + 0.707r) and (x + r, y).
     */
    public List<com.badlogic.gdx.math.Vector2> arcPoints(float x, float y, float r, float s, float e, int definition) {
        List<com.badlogic.gdx.math.Vector2> points = new ArrayList<com.badlogic.gdx.math.Vector2>();
        float step = (e - s) / definition;
        for (int i = 0; i <= definition; i++) {
            float[] seg = segmentEnds(x, y, r, s + (i * step), s + ((i + 1) * step));
            com.badlogic.gdx.math.Vector2 v = new com.badlogic.gdx.math.Vector2(seg[0], seg[1]);
            points.add(v);
        }

        return points;
    }

    @Override
    public boolean hasNextLevel() {
        return true;
    }

    @Override
    public double getSpeed() {
        return 0.5;
    }

    @Override
    public boolean isTimed() {
        return true;
    }

    @Override
    public void onResume(long delta) {
        elapsedTime += delta;
        // The game resumes here, so the HUD is written again into the current font caches.
        refreshText();
    }

    @Override
    public void drawOverlay(com.badlogic.gdx.graphics.GL10 c) {
    }

    @Override
    public void restoreState(GameSnapshot snap) {
        snap.restore(this);
    }

    @Override
    public float getAngularDamping() {
        return 0.5f;
    }

    @Override
    public float getChainRadius() {
        // With SawLevel's ball radius of 0.15 this gives 0.45.
        return getBallRadius() * 2f * 1.5f;
    }

    @Override
    public float getLinearDamping() {
        return 0.5f;
    }

    @Override
    public int getIdleLimit() {
        return 3;
    }

    /**
     * Stores the screen first, since refreshText and every chain-building method dereference game.
     */
    @Override
    public void load(GameScreen game) {
        this.game = game;
        this.textFont = game.titleStyleLabel;
        this.labelFont = game.bodyLabel;
        refreshText();
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.GL10 c) {
    }

    @Override
    public void tick() {
    }

    @Override
    public void tickPhysics() {
    }

    /**
     * Each build*Line helper clears both buffers, puts a localized label in top and the progress
     * value in bottom.
     */
    protected void buildTimeLine(StringBuilder top, StringBuilder bottom) {
        top.setLength(0);top.append(localizedText(18));
        bottom.setLength(0);bottom.append(progress);
    }

    protected void buildStatusLine(StringBuilder top, StringBuilder bottom) {
        top.setLength(0);top.append(localizedText(17));
        bottom.setLength(0);bottom.append(progress);
    }

    /**
     * The bottom part reads as progress over target, for example "12/40".
     */
    protected void buildProgressLine(StringBuilder top, StringBuilder bottom) {
        top.setLength(0);top.append(localizedText(18));
        bottom.setLength(0);bottom.append(progress);bottom.append("/");bottom.append(getTargetScore());
    }

    protected void buildScoreLine(StringBuilder top, StringBuilder bottom) {
        top.setLength(0);top.append(localizedText(19));
        bottom.setLength(0);bottom.append(progress);bottom.append("/");bottom.append(getTargetScore());
    }


    /**
     * Reaching the target exactly counts as a win; for example 40 of 40 on a target of 40.
     */
    @Override
    public boolean isWon() {
        return progress >= getTargetScore();
    }

    @Override
    public GameSnapshot saveState() {
        return new GameSnapshot(this);
    }

    /**
     * Disposes only the sprites of chains registered in bodies; chains built with render false are
     * not visited.
     */
    @Override
    public void dispose() {
        for (BodySpritePair shape : bodies) {
            shape.getSprite().dispose();
        }
    }

    /**
     * A two-point chain, kinematic and rendered, like the array overload with defaults.
     */
    public Body createSegmentBody(float x1, float y1, float x2, float y2) {
        return createChainBody(new com.badlogic.gdx.math.Vector2[]{
                new com.badlogic.gdx.math.Vector2(x1, y1),
                new com.badlogic.gdx.math.Vector2(x2, y2)});
    }


    /**
     * The list overloads default render to true and the body type to kinematic, then go through
     * the array form.
     */
    public Body createChainBody(List<com.badlogic.gdx.math.Vector2> points) {
        return createChainBody(points, true, BodyDef.BodyType.KinematicBody);
    }

    public Body createChainBody(List<com.badlogic.gdx.math.Vector2> points, BodyDef.BodyType bt) {
        return createChainBody(points, true, bt);
    }

    public Body createChainBody(List<com.badlogic.gdx.math.Vector2> points, boolean render) {
        return createChainBody(points, render, BodyDef.BodyType.KinematicBody);
    }

    public Body createChainBody(List<com.badlogic.gdx.math.Vector2> points, boolean render, BodyDef.BodyType bt) {
        return createChainBody(points.toArray(new com.badlogic.gdx.math.Vector2[points.size()]), render, bt);
    }

    public Body createChainBody(com.badlogic.gdx.math.Vector2[] points) {
        return createChainBody(points, true, BodyDef.BodyType.KinematicBody);
    }

    /**
     * Points are world coordinates, since the body sits at the origin; the physics chain may drop
     * near-duplicate points while the mesh always keeps every input point.
     */
    public Body createChainBody(com.badlogic.gdx.math.Vector2[] points, boolean render, BodyDef.BodyType bt) {
        BodyDef bd = new BodyDef();
        bd.type = bt;
        bd.position.x = 0;
        bd.position.y = 0;

        Body b = game.getWorld().createBody(bd);
        ChainShape shape = new ChainShape();
        // Box2D rejects two neighbouring chain points closer than 0.005 (joined arcs repeat their
        // end points, and tiny radii give near-equal ones), so such a point is left out here.
        List<com.badlogic.gdx.math.Vector2> kept = new ArrayList<com.badlogic.gdx.math.Vector2>();
        for (com.badlogic.gdx.math.Vector2 v : points) {
            if (kept.isEmpty() || kept.get(kept.size() - 1).dst2(v) > 0.005f * 0.005f) kept.add(v);
        }
        shape.createChain(kept.toArray(new com.badlogic.gdx.math.Vector2[kept.size()]));
        // Density 0 gives the chain no mass, which fits the kinematic and static types the callers
        // use.
        b.createFixture(shape, 0.0f);
        shape.dispose();

        // One vertex per input point with no indices, so the mesh vertex count equals
        // points.length, not kept.size().
        com.badlogic.gdx.graphics.Mesh mesh = new com.badlogic.gdx.graphics.Mesh(true, points.length, 0,
                new com.badlogic.gdx.graphics.VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.Position, 3, "a_position"),
                new com.badlogic.gdx.graphics.VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));

        // position (x, y, z) followed by texture coordinates scaled to the world size
        float[] verts = new float[points.length * 5];
        for (int i = 0; i < points.length; i++) {
            com.badlogic.gdx.math.Vector2 v = points[i];
            verts[(i * 5) + 0] = v.x;
            verts[(i * 5) + 1] = v.y;
            verts[(i * 5) + 2] = 0;
            // Texture coordinates map the whole world to 0..1, so a point at half the world width
            // gets u = 0.5.
            verts[(i * 5) + 3] = v.x / game.worldWidth;
            verts[(i * 5) + 4] = v.y / game.worldHeight;
        }
        mesh.setVertices(verts);

        // With render false the body still exists in the world, but it is neither drawn through
        // getShapes nor disposed here.
        if (render) bodies.add(new BodySpritePair(b, mesh));
        return b;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onChainChanged(int score) {
    }

    @Override
    public void onPause() {
    }

    /**
     * getBaseCount supplies the argument of the bonus roll. SawLevel lowers it from 20 to 15. No
     * bonus is rolled unless hasWildcardBalls is true.
     */
    public int pickCount(int count) {
        // occasionally returns 4 instead of a random count
        boolean bonusRoll = hasWildcardBalls() && com.badlogic.gdx.math.MathUtils.random(getBaseCount()) == 1;
        // MathUtils.random(int) returns 0 to its argument inclusive, so the bonus chance is 1 in
        // 21 with the default of 20 and 1 in 16 with 15; otherwise the result is 0 to count
        // inclusive.
        return bonusRoll ? 4 :
                com.badlogic.gdx.math.MathUtils.random(count);
    }

    public int getBaseCount() {
        return 20;
    }

    @Override
    public float getFriction() {
        return 0.01f;
    }

    @Override
    public int getMinChainLength() {
        return 3;
    }
}
