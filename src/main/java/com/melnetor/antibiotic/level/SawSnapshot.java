package com.melnetor.antibiotic.level;

class SawSnapshot extends GameSnapshot {
    long[] switchTimes;
    int[] scheduleIndices;
    float[] targetOffsets;
    float[] currentOffsets;
    float[] stepOffsets;

    /**
     * The switch times are copied value by value. The other arrays are the level's own, so later
     * ticks also change them.
     */
    public SawSnapshot(BaseLevel level) {
        super(level);
        SawLevel saw = (SawLevel) level;
        switchTimes = new long[saw.nextSwitchTime.length];
        for (int i = 0; i < switchTimes.length; ++i) {
            switchTimes[i] = saw.nextSwitchTime[i];
        }
        scheduleIndices = saw.scheduleIndex;
        targetOffsets = saw.targetOffset;
        currentOffsets = saw.currentOffset;
        stepOffsets = saw.stepOffset;
    }
}
