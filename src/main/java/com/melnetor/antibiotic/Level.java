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
    List ballSpawns = new ArrayList();
    List fragmentSpawns = new ArrayList();

    public Level(GameMode fragment, int levelIndex, Difficulty ballType) {
        this.levelNumber = levelIndex;
        this.pack = ballType;
        this.mode = fragment;
        this.startTime = System.currentTimeMillis();
        this.state = PhaseState.PLAYING;
        this.setPhase(GameState.NONE);
    }

    public PhaseState getState() {
        return this.state;
    }
    public void setScore(int s) {
        this.score = s;
    }
    public void setStartTime(long start) {
        this.startTime = start;
    }
    public void setScene(GameRecord record) {
        this.scene = record;
    }
    public void addBallSpawn(UserData data, Vector2 pos, float rotation, Vector2 velocity, float damping, BodyDef.BodyType type) {
        BodyDefinition def = new BodyDefinition(this, data, pos, rotation, velocity, damping, type, 0);
        this.ballSpawns.add(def);
    }
    public void addFragmentSpawn(UserData data, Vector2 pos, float rotation, Vector2 velocity, float damping, BodyDef.BodyType type, int numFragments) {
        BodyDefinition def = new BodyDefinition(this, data, pos, rotation, velocity, damping, type, numFragments);
        this.fragmentSpawns.add(def);
    }
    public void setWinCondition(GameSnapshot condition) {
        this.winCondition = condition;
    }
    public void setPhase(GameState phase) {
        this.phase = phase;
    }
    public void setState(PhaseState state) {
        this.state = state;
    }
    public long getStartTime() {
        return this.startTime;
    }
    public void setStars(int stars) {
        this.stars = stars;
    }
    public void setElapsedTime(long time) {
        this.elapsedTime = time;
    }

    public long getElapsedTime() {
        return this.elapsedTime;
    }
    public void setBestTime(long time) {
        this.bestTime = time;
    }

    public int getScore() { return score; }
    public int getStars() { return stars; }
    public long getBestTime() { return bestTime; }
    public GameSnapshot getWinCondition() { return winCondition; }
    public GameState getPhase() { return phase; }
    public GameRecord getScene() { return scene; }
}
