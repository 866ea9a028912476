/*
 * Declares what a level provides: geometry loading, frame and physics ticks, scoring and win
 * checks, snapshots, drawing, and tuning values such as gravity and damping.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector2;
import com.melnetor.antibiotic.GameScreen;

import java.util.List;

public interface Level 
{
	/**
	 * Interface fields are implicitly public static final. Several levels return this one shared
	 * Vector2 from getGravity, so changing its components would affect all of them.
	 */
	Vector2 gravity = new Vector2(0, -9.81f);
	
	List getShapes();
	
	void onResume(long pausedMillis);
	void draw(GL10 gl);
    void restoreState(GameSnapshot state);

    void load(GameScreen game);
    void dispose();
    void onChainChanged(int chainLength);
    void drawOverlay(GL10 gl);
    boolean isWon();
    double getSpeed();
    void addScore(int scoreAdd);
    float getLinearDamping();
    float getAngularDamping();

    void tickPhysics();
    void tick();
    GameSnapshot saveState();

    void onStart();
    void onPause();
    boolean isTimed();

    float getChainRadius();

    boolean hasNextLevel();
    int getIdleLimit();
    float getFriction();
    int getMinChainLength();

    boolean hasWildcardBalls();
    Vector2 getGravity();

    float getBallRadius();
    int getTargetScore();
    String[] getHints();
    boolean isIdleCheckActive();
}
