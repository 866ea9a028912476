/*
 * Runs an untimed, endless level in a U-shaped container where two circular paddles orbit a shared
 * pivot. load builds the container and the two paddle chains around their body origin. Each
 * physics step, tickPhysics moves both paddle bodies to the pivot at a steadily decreasing angle
 * and adds one ball every 500 ms. draw renders a ring for each paddle from its body's angle, and
 * FlipperState keeps angle so restoreState can put the paddles back.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.List;

public class FlipperLevel extends BaseLevel
{
    public FlipperLevel(Difficulty difficulty, GameController listener)
    {
        super(difficulty, listener);
    }

    /**
     * Geometry set by load: halfWidth 1.53 puts the walls at x 0.27 and 3.33. Paddle radius is 0.2
     * and each paddle sits 0.9 from the pivot at (1.8, 1.6); rings are drawn at scale 1.17.
     */
    private float radius, offset, halfWidth, centerX, pivotY;
    private Body leftBody, rightBody;
    private float scale;

    /**
     * Paddle rotation in radians, shared by both bodies; package-visible so FlipperState can copy
     * it.
     */
    float angle;

    @Override
    public void restoreState(GameSnapshot state)
    {
        super.restoreState(state);
        angle = ((FlipperState)state).angle;
        // Both bodies get the same transform because each paddle's offset is built into its chain
        // points.
        leftBody.setTransform(centerX, pivotY, angle);
        rightBody.setTransform(centerX, pivotY, angle);
    }

    @Override
    public GameSnapshot saveState()
    {
        return new FlipperState(this);
    }

    @Override
    public boolean isTimed()
    {
        return false;
    }

    @Override
    public boolean isIdleCheckActive()
    {
        return false;
    }

    @Override
    public void load(GameScreen game)
    {
        super.load(game);

        centerX = 1.8f;
        halfWidth =  0.85f * centerX;
        radius = 0.19999999f;
        offset = 0.9f;
        scale = 1.3f * offset;

        pivotY = 1.6f;

        createChainBody(new Vector2[] {new Vector2(centerX - halfWidth, pivotY), new Vector2(centerX - halfWidth, 4.8f)});
        createChainBody(new Vector2[] {new Vector2(centerX + halfWidth, pivotY), new Vector2(centerX + halfWidth, 4.8f)});
        
        List<Vector2> arc = this.arcPoints(centerX, pivotY, halfWidth,  90, 270, 40);
        this.createChainBody(arc);
        
        // The paddle circles are built around (−0.9, 0) and (0.9, 0) in body space. setTransform
        // later moves that origin to the pivot, so the paddles sit 0.9 to either side of it.
        List<Vector2> paddlePointsOne = this.arcPoints(-offset, 0, radius, 0, 360, 40);
        leftBody = this.createChainBody(paddlePointsOne, false);
        
        List<Vector2> paddlePointsTwo = this.arcPoints(offset, 0, radius, 0, 360, 40);
        rightBody = this.createChainBody(paddlePointsTwo, false);

    }

    @Override
    public void onStart()
    {
        for (int i = 0; i < 60; i++)
        {
            spawnBall();
        }
    }

    @Override
    public Vector2 getGravity()
    {
        return gravity;
    }

    @Override
    public float getBallRadius()
    {
        return 0.18f;
    }



    @Override
    public int getTargetScore()
    {
        // Integer.MAX_VALUE leaves the score target out of practical reach, so progress simply
        // keeps counting.
        return Integer.MAX_VALUE;
    }

    @Override
    public String[] getHints()
    {
        return game.listener.getDojoObjective();
    }

    @Override
    public void addScore(int scoreAdd)
    {
    	this.progress += scoreAdd;
    	refreshText();
    }

    @Override
    public void tickPhysics()
    {
        if(game.isRunning())
        {
            if (elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - 500)
            {
                elapsedTime = System.currentTimeMillis();
                spawnBall();
            }

            // Decreasing by 0.005 rad per step turns the paddles clockwise; at 60 steps a second,
            // a full turn takes about 21 s.
            angle += -0.005f;
            leftBody.setTransform(centerX, pivotY, angle);
            rightBody.setTransform(centerX, pivotY, angle);
        }
    }

    @Override
    public boolean hasNextLevel()
    {
        return false;
    }

    private void drawFlipper(GL10 cam, Body shape, boolean isLeft)
    {
        // Push and pop keep this rotation and scale from carrying over into later drawing.
        cam.glPushMatrix();
        game.bgTileTexture.bind();
        float angle = MathUtils.radiansToDegrees * shape.getAngle();

        cam.glTranslatef(centerX, pivotY, 0);
        cam.glRotatef(angle, 0, 0, 1);
        // After rotating by the body's angle, the ring shifts along the rotated x axis: +offset
        // for the body passed as left and −offset otherwise.
        cam.glTranslatef(isLeft ? offset : -offset, 0, 0);
        cam.glScalef(scale, scale, 0);
        game.ringMesh.render(GL10.GL_TRIANGLE_FAN);
        game.ringMesh.render(GL10.GL_LINE_LOOP);
        cam.glPopMatrix();
    }

    private void spawnBall()
    {
        // Counts every ball body, so no new balls arrive while 100 or more are present.
        if (game.getBallBodies().size() < 100)
        {
            // With ball radius 0.18 both bounds equal 1.8, so every ball enters at x = 1.8.
            float rangeMin = centerX - offset + getBallRadius() * 5;
            float rangeMax = centerX + offset - getBallRadius() * 5;

            float spawnX = (MathUtils.random(rangeMin, rangeMax));
            // Adds up to 3 × 0.18 = 0.54 of random extra height above the top edge.
            float spawnY = game.worldHeight + MathUtils.random(0, getBallRadius() * 3);

            game.createBall(spawnX, spawnY, getBallRadius(), pickCount(3));
        }
    }

    @Override
    public void draw(GL10 cam)
    {
        drawFlipper(cam, leftBody, true);
        drawFlipper(cam, rightBody, false);
    }

    @Override
    public void buildHud(StringBuilder top, StringBuilder bottom) {
        // The builders are reused, so each is cleared before the label and the running score are
        // written.
        top.setLength(0);
        top.append(localizedText(18));

        bottom.setLength(0);
        bottom.append(progress);
    }

    @Override
    public double getSpeed() {
        return 0.8f;
    }

}
