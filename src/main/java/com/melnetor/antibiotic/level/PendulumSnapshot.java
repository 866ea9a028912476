package com.melnetor.antibiotic.level;

/**
 * Only valid for a SeesawLevel; any other level fails the cast. Records two platforms. The phase
 * start times are copied value by value, and the other values are copies too.
 */
class PendulumSnapshot extends GameSnapshot {
    long[] switchTimes;
    int[] scheduleIndices;
    com.badlogic.gdx.math.Vector2[] bodyPositions;
    com.badlogic.gdx.math.Vector2[] bodyVelocities;

    public PendulumSnapshot(BaseLevel level) {
        super(level);
        bodyPositions = new com.badlogic.gdx.math.Vector2[2];
        bodyVelocities = new com.badlogic.gdx.math.Vector2[2];
        SeesawLevel seesaw = (SeesawLevel) level;
        switchTimes = new long[seesaw.phaseStart.length];
        for (int i = 0; i < switchTimes.length; ++i) {
            switchTimes[i] = seesaw.phaseStart[i];
        }
        scheduleIndices = seesaw.stepIndex.clone();
        bodyPositions[0] = seesaw.platforms[0].getPosition().cpy();
        bodyPositions[1] = seesaw.platforms[1].getPosition().cpy();
        bodyVelocities[0] = seesaw.platforms[0].getLinearVelocity().cpy();
        bodyVelocities[1] = seesaw.platforms[1].getLinearVelocity().cpy();
    }
}
