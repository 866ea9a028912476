/*
 * Runs a scoring level in a closed box around a central ring obstacle, with gravity reversing
 * every ten seconds. Every 400 ms tick tops the ball count up toward 64, and when nextFlipTime
 * passes it swaps world gravity between the two entries of gravities. onResume pushes that
 * deadline back by the paused time. A point is scored only for a single scoreAdd of at least
 * getTargetCount, and GravityFlipState saves the gravity index and deadline for restoreState.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.ArrayList;
import java.util.List;

public class GravityFlipLevel extends BaseLevel
{
    public GravityFlipLevel(Difficulty difficulty, GameController listener)
    {
        super(difficulty, listener);
    }

    /**
     * The smallest single score addition that earns a point: 5 on EASY rising to 8 on INSANE.
     */
    private int getTargetCount()
    {
        switch(difficulty)
        {
            case EASY:
                return 5;
            case MEDIUM:
                return 6;
            case HARD:
                return 7;
            case INSANE:
                return 8;
        }
        return 0;
    }

    /**
     * Index into gravities of the direction now applied; package-visible so GravityFlipState can
     * copy it.
     */
    int gravityIndex;

    private void spawnBalls()
    {
        int targetSpawn = 64;

        // A whole batch when no balls are left, otherwise a single ball
        int difference = targetSpawn - game.getBallBodies().size();
        // For example, 0 balls gives difference 64 and a full batch, while 60 balls gives 4, which
        // is cut to 1. With 64 or more balls the method returns without spawning.
        if(difference > 0)
        {
            if(difference != targetSpawn)
            {
                difference = 1;
            }
        }
        else
        {
            return;
        }

        for(int i = 0; i < difference; i++)
        {
            // With ball radius 0.15, spawnX falls in [0.15, 0.45]. Mirroring about 3.6 gives [3.15,
            // 3.45] instead, so balls enter beside either wall.
            float spawnX = (MathUtils.random(getBallRadius(), 0.9f - 3 * getBallRadius()));
            if(MathUtils.randomBoolean()) spawnX = 3.6f - spawnX;
            // Every ball enters at height 2.4, the ring's centre line, with only a tiny random
            // jitter.
            float spawnY = 2.4f + MathUtils.random(0.01f);
            game.createBall(spawnX, spawnY, getBallRadius(),  pickCount(3));
        }
    }

    final int flipIntervalMs = 10000;
    float gravityStrength = 9.81f;
    /**
     * Index 0 pulls down and index 1 pulls up. Field initialisers run in textual order, so
     * gravityStrength is read once here and later changes to it do not alter these vectors.
     */
    final Vector2[] gravities = new Vector2[] {
            new Vector2(0, -gravityStrength),
            new Vector2(0, gravityStrength)
    };

    /**
     * Wall-clock deadline in ms for the next flip, taken from System.currentTimeMillis.
     */
    long nextFlipTime;

    @Override
    public void onResume(long delta)
    {
        super.onResume(delta);
        // Shifts the deadline by the paused time so that a pause does not use up the flip
        // interval.
        nextFlipTime += delta;
    }

    @Override
    public void restoreState(GameSnapshot state)
    {
        super.restoreState(state);
        GravityFlipState ss = (GravityFlipState)state;

        gravityIndex = ss.gravityIndex;
        // Reapplies the saved direction to the world. If the saved deadline has already passed,
        // the next tick flips at once.
        game.getWorld().setGravity(gravities[gravityIndex]);
        nextFlipTime = ss.nextFlipTime;
    }

    @Override
    public GameSnapshot saveState()
    {
        return new GravityFlipState(this);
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

        List<Vector2> field = new ArrayList<Vector2>();
        // Repeating the first point closes the outer box, whose far corner stops at (3.59, 4.79).
        field.add(new Vector2(0, 0));
        field.add(new Vector2(3.59f, 0));
        field.add(new Vector2(3.59f, 4.79f));
        field.add(new Vector2(0, 4.79f));
        field.add(new Vector2(0, 0));
        this.createChainBody(field);

        List<Vector2> innerArc = arcPoints(1.8f, 2.4f, 0.5142857f, 0, 360, 30);
        this.createChainBody(innerArc);

        gravityIndex = 0;
        // Each load starts with downward gravity and a full ten-second interval.
        nextFlipTime = System.currentTimeMillis() + flipIntervalMs;
    }

    @Override
    public Vector2 getGravity()
    {
        // Returns the downward vector, matching the start of each load; later flips change world
        // gravity through setGravity instead.
        return gravities[0];
    }

    @Override
    public float getBallRadius()
    {
        return 0.15f;
    }

    @Override
    public int getTargetScore()
    {
        return 10;
    }

    @Override
    public String[] getHints()
    {
        return game.listener.getChainsObjective(getTargetScore(), getTargetCount());
    }

    @Override
    public void addScore(int scoreAdd)
    {
        // On MEDIUM, for example, a scoreAdd of 6 or more adds one point while 5 adds nothing; ten
        // such points meet the target.
        if(scoreAdd >= getTargetCount()) 
        {
        	progress++;
        	refreshText();
        }
    }

    @Override
    public void tick()
    {
        if(game.isRunning())
        {
            if(elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - 400)
            {
                elapsedTime = System.currentTimeMillis();
                spawnBalls();
            }

            if(nextFlipTime <= System.currentTimeMillis())
            {
                nextFlipTime = System.currentTimeMillis() + flipIntervalMs;
                // Cycles the index through 0, 1, 0 and so on, wrapping at the array length.
                gravityIndex++;
                if(gravityIndex == gravities.length)
                {
                    gravityIndex = 0;
                }

                game.getWorld().setGravity(gravities[gravityIndex]);
            }
        }
    }

    @Override
    public void buildHud(StringBuilder top, StringBuilder bottom) {
        this.buildScoreLine(top, bottom);
    }

    @Override
    public double getSpeed() {
        return 0.25d;
    }
	
}
