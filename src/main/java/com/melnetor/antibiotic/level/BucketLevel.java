/*
 * Runs a level where ordinary balls rain into a two-cup basin, and the level is won once two large
 * special balls settle in the cups. load builds two mirrored chain walls and fixes the cup
 * centres. tick calls spawnStep at most every 20 ms; spawnStep drops ordinary balls until spawned
 * reaches 90 and then creates the special pair once. isWon compares the pair's positions with the
 * cup centres, and BucketState carries spawned across save and restore.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;
import com.melnetor.antibiotic.UserData;

import java.util.ArrayList;
import java.util.List;

public class BucketLevel extends BaseLevel
{
    /**
     * Radius of each cup's bottom and of the special balls; zero until load sets it to about
     * 0.257.
     */
    private float radius;

    public BucketLevel(Difficulty difficulty, GameController listener)
    {
        super(difficulty, listener);
    }

    /**
     * Number of normal balls before the special pair drops; isIdleCheckActive also uses it.
     */
    private int getMaxSpawn()
    {
        return 90;
    }

    /**
     * MathUtils.random(4 - tier) is inclusive, so colour indices range from 0 to 1 on EASY and
     * MEDIUM, 0 to 2 on HARD and 0 to 3 on INSANE.
     */
    private int getSpawnTier()
    {
        switch (difficulty)
        {
            case EASY:
                return 3;
            case MEDIUM:
                return 3;
            case HARD:
                return 2;
            case INSANE:
                return 1;
        }

        return 0;
    }

    /**
     * The special balls stay null until spawnStep or restoreState sets them, and isWon returns
     * false while either is null.
     */
    private Body leftBody;
    private Body rightBody;

    int spawned;

    private void spawnStep()
    {
        if (spawned < getMaxSpawn())
        {
            spawned++;
            // With radius 0.257 and ball radius 0.15, balls land within about ±0.32 of the world
            // centre.
            float xPos = game.worldWidth / 2.0f + MathUtils.random(-3 * radius + getBallRadius() * 3, 3 * radius - getBallRadius() * 3);
            float yPos = game.worldHeight + getBallRadius() * 3;

            game.createBall(xPos, yPos, getBallRadius(), MathUtils.random(4 - getSpawnTier()));
            refreshText();
        }
        else
        {
            // Once all balls are out, drop the two special balls
            if (leftBody == null)
            {
                // Colour index -1 marks a special ball; restoreState relies on that value to find
                // the pair again.
                UserData src = new UserData(-1, radius, 1);
                src.setScale(radius / 0.15f);
                float xPos = centerX;
                // On EASY both special balls start above centerX. On other levels this one starts
                // at about 2.31 and the other at about 1.29, which is 2 × radius to either side.
                if(difficulty != Difficulty.EASY)
                {
                    xPos += radius * 2;
                }

                // Both start at y = 10 × 0.15 + 4.8 = 6.3, above the wall tops at 4.2.
                leftBody = game.createBallBody(src, xPos, 10 * getBallRadius() + 4.8f);
            }

            if (rightBody == null)
            {
                UserData src = new UserData(-1, radius, 1);
                src.setScale(radius / 0.15f);
                float xPos = centerX;
                if(difficulty != Difficulty.EASY)
                {
                    xPos += (-2  * radius);
                }
                rightBody = game.createBallBody(src, xPos, 10 * getBallRadius() + 4.8f);
            }
        }
    }

    private float innerLeft;
    private float innerRight;
    private float innerY;
    private float leftX;
    private float rightX;
    private float centerX;

    @Override
    public void restoreState(GameSnapshot state)
    {
        super.restoreState(state);
        BucketState ss = (BucketState)state;

        // The first body with colour index -1 becomes leftBody and any later one becomes
        // rightBody. If leftBody is already set, every match goes to rightBody.
        spawned = ss.count;
        for(Body check: game.getBallBodies())
        {
            if(((UserData)check.getUserData()).getColorIndex() == -1)
            {
                if(leftBody == null) leftBody = check;
                else rightBody = check;
            }
        }
    }

    @Override
    public GameSnapshot saveState()
    {
        return new BucketState(this);
    }

    @Override
    public float getChainRadius()
    {
        return getBallRadius() * 2 * 1.7f;
    }

    @Override
    public boolean isIdleCheckActive()
    {
        // Idle checks start only after all 90 ordinary balls are out.
        return spawned >= getMaxSpawn();
    }

    @Override
    public boolean hasWildcardBalls()
    {
        return false;
    }

    @Override
    public void load(GameScreen game)
    {
        super.load(game);

        // With ball radius 0.15, centre = 4.2 is the height of the wall tops and diameter = 0.3.
        // The walls stand at leftX = 0.3 and rightX = 3.3.
        float centre = 4.8f - 4 * getBallRadius();
        float diameter = getBallRadius() * 2.0f;

        radius = 0.25714284f;
        float height = 2.8235295f;

        float pad = getBallRadius() * 1.0f;
        float pad2 = getBallRadius() * 1.0f;

        leftX = diameter;
        centerX = 1.8f;
        rightX = 3.6f - diameter;

        // Cup centres used by isWon: innerLeft ≈ 1.11, innerRight ≈ 2.49, and innerY = 4.2 − 2.824
        // − 0.257 − 0.15 ≈ 0.97.
        innerLeft = leftX + 2 * radius + pad + pad2;
        innerRight = rightX - 2 * radius - pad - pad2;
        innerY = centre - height - radius - pad;

        // The left wall runs down to y ≈ 1.38, then arcs of radius radius and pad shape the cup
        // around (innerLeft, innerY). It ends at (centerX, ≈1.12), where the mirrored right wall
        // also ends.
        List<Vector2> field = new ArrayList<Vector2>();
        field.add(new Vector2(leftX, centre));
        field.add(new Vector2(leftX, centre - height));
        field.addAll(arcPoints(leftX + radius, centre - height, radius, 270, 180, 10));
        field.addAll(arcPoints(leftX + radius + pad2, centre - height - radius - pad, pad, 0, 90, 10));
        field.addAll(arcPoints(leftX + (radius * 2) + pad + pad2, centre - height - radius - pad, radius, 270, 90, 20));
        field.addAll(arcPoints(leftX + (radius * 3) + (2 * pad) + pad2, centre - height - radius - pad, pad, 270, 360, 10));
        field.add(new Vector2(centerX, centre - height - radius));
        createChainBody(field);

        List<Vector2> seal = new ArrayList<Vector2>();
        seal.add(new Vector2(rightX, centre));
        seal.add(new Vector2(rightX, centre - height));
        seal.addAll(arcPoints(rightX - radius, centre - height, radius, 90, 180, 10));
        seal.addAll(arcPoints(rightX - radius - pad2, centre - height - radius - pad, pad, 360, 270, 10));
        seal.addAll(arcPoints(rightX - (radius * 2) - pad - pad2, centre - height - radius - pad, radius, 90, 270, 20));
        seal.addAll(arcPoints(rightX - (radius * 3) - (2 * pad) - pad2, centre - height - radius - pad, pad, 90, 0, 10));
        seal.add(new Vector2(centerX, centre - height - radius));
        createChainBody(seal);

    }

    @Override
    public Vector2 getGravity()
    {
        return gravity;
    }

    @Override
    public float getBallRadius()
    {
        return 0.15f;
    }

    @Override
    public int getTargetScore()
    {
        return -1;
    }

    @Override
    public String[] getHints()
    {
        return game.listener.getTrapObjective();
    }

    @Override
    public void addScore(int scoreAdd)
    {
        this.progress += scoreAdd;
        refreshText();
    }

    @Override
    public int getIdleLimit() {
        return 20;
    }

    @Override
    public boolean isWon()
    {
        // The cup centres lie about 1.37 apart, far more than twice the 0.15 tolerance, so each
        // ball scores at most once. Two hits therefore require both balls, each near a cup centre.
        if (leftBody == null || rightBody == null) return false;
        // Counts hits of the two special balls on both cup centres
        int success = 0;

        if (leftBody.getPosition().dst(innerLeft, innerY) < getBallRadius()) success++;
        if (rightBody.getPosition().dst(innerLeft, innerY) < getBallRadius()) success++;
        if (leftBody.getPosition().dst(innerRight, innerY) < getBallRadius()) success++;
        if (rightBody.getPosition().dst(innerRight, innerY) < getBallRadius()) success++;

        return success >= 2;
    }

    @Override
    public void tick()
    {
        if(game.isRunning())
        {

            // An elapsedTime of 0 lets the first tick spawn at once. After that, each step needs
            // more than 20 ms to pass, so the 90 balls take roughly 1.8 s.
            if(elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - 20)
            {
                elapsedTime = System.currentTimeMillis();
                spawnStep();
            }
        }
    }

    @Override
    public void buildHud(StringBuilder top, StringBuilder bottom) {
        this.buildTimeLine(top, bottom);
    }
}
