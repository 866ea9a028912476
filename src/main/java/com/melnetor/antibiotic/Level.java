/*
 * Serializable record of one level: the mode, number and difficulty it was built with, the spawn
 * definitions for balls and fragments, timing values, the phase state and outcome, and attached
 * snapshot and record objects. The constructor stamps the start time and starts the level in
 * PLAYING with outcome NONE. The spawn helpers wrap their arguments in a BodyDefinition that keeps
 * a reference back to this level. Accessor names differ from the private fields they use, so
 * follow the code rather than the field names.
 */
package com.melnetor.antibiotic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;
import com.melnetor.antibiotic.level.GameSnapshot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Level implements Serializable {
    int levelNumber;
    Difficulty pack;
    GameMode mode;
    private long elapsedTime;
    private long bestTime;
    private int score;
    private int stars;
    private long startTime;
    private PhaseState state;
    private GameState phase;
    private GameSnapshot winCondition;
    private GameRecord scene;
    /**
     * Untyped lists of BodyDefinition objects, in the order they were added.
     */
    List ballSpawns = new ArrayList();
    List fragmentSpawns = new ArrayList();

    public Level(GameMode fragment, int levelIndex, Difficulty ballType) {
        this.levelNumber = levelIndex;
        this.pack = ballType;
        this.mode = fragment;
        // Wall-clock milliseconds, which setStartTime can replace.
        this.startTime = System.currentTimeMillis();
        this.state = PhaseState.PLAYING;
        this.setOutcome(GameState.NONE);
    }

    public PhaseState getState() {
        return this.state;
    }
    /**
     * Stored in score and read back by getBallsCleared.
     */
    public void setBallsCleared(int s) {
        this.score = s;
    }
    public void setStartTime(long start) {
        this.startTime = start;
    }
    public void setToasts(GameRecord record) {
        this.scene = record;
    }
    /**
     * Ball spawns always pass 0 as the fragment count.
     */
    public void addBallSpawn(UserData data, Vector2 pos, float rotation, Vector2 velocity, float damping, BodyDef.BodyType type) {
        BodyDefinition def = new BodyDefinition(this, data, pos, rotation, velocity, damping, type, 0);
        this.ballSpawns.add(def);
    }
    public void addFragmentSpawn(UserData data, Vector2 pos, float rotation, Vector2 velocity, float damping, BodyDef.BodyType type, int numFragments) {
        BodyDefinition def = new BodyDefinition(this, data, pos, rotation, velocity, damping, type, numFragments);
        this.fragmentSpawns.add(def);
    }
    public void setSnapshot(GameSnapshot condition) {
        this.winCondition = condition;
    }
    public void setOutcome(GameState phase) {
        this.phase = phase;
    }
    public void setState(PhaseState state) {
        this.state = state;
    }
    public long getStartTime() {
        return this.startTime;
    }
    /**
     * Stored in stars and read back by getLongestChain.
     */
    public void setLongestChain(int stars) {
        this.stars = stars;
    }
    /**
     * Stored in elapsedTime and read back by getPausedAt.
     */
    public void setPausedAt(long time) {
        this.elapsedTime = time;
    }

    public long getPausedAt() {
        return this.elapsedTime;
    }
    /**
     * Stored in bestTime and read back by getStateChangedAt.
     */
    public void setStateChangedAt(long time) {
        this.bestTime = time;
    }

    public int getBallsCleared() { return score; }
    public int getLongestChain() { return stars; }
    public long getStateChangedAt() { return bestTime; }
    public GameSnapshot getSnapshot() { return winCondition; }
    public GameState getOutcome() { return phase; }
    public GameRecord getToasts() { return scene; }
}
