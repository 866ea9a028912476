package com.melnetor.antibiotic.level;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector2;
import com.melnetor.antibiotic.GameScreen;

import java.util.List;

/**
 * Contract every level implements.
 */
public interface Level 
{
	/**
	 * Interface fields are implicitly public static final, so every level shares this one vector.
	 * Its components can still be mutated, which would affect all levels that return it.
	 */
	Vector2 gravity = new Vector2(0, -9.81f);
	
	List getShapes();
	
	void update(long deltaMillis);
	void draw(GL10 camera);
    void restoreState(GameSnapshot state);

    void load(GameScreen game);
    void reset();
    void onScore(int scoreAdd);
    void drawOverlay(GL10 camera);
    boolean isWon();
    double getScale();
    void addScore(int scoreAdd);
    float getProgress();
    float getTime();

    void tickPhysics();
    void tick();
    GameSnapshot saveState();

    void onHit();
    void onReset();
    boolean isTimed();

    float getHeight();

    boolean isDanger();
    int getLimit();
    float getAngle2();
    int getCount();

    boolean isFinished();
    Vector2 getStart();

    float getSpawnRate();
    int getTargetScore();
    String[] getHints();
    boolean isComplete();
}
