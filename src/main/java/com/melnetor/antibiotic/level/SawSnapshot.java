package com.melnetor.antibiotic.level;

class SawSnapshot extends GameSnapshot {
    long[] switchTimes;
    int[] scheduleIndices;
    float[] targetOffsets;
    float[] currentOffsets;
    float[] stepOffsets;

    /**
     * The switch times are copied value by value, and the other arrays are copies too, so later
     * ticks leave them alone.
     */
    public SawSnapshot(BaseLevel level) {
        super(level);
        SawLevel saw = (SawLevel) level;
        switchTimes = new long[saw.nextSwitchTime.length];
        for (int i = 0; i < switchTimes.length; ++i) {
            switchTimes[i] = saw.nextSwitchTime[i];
        }
        scheduleIndices = saw.scheduleIndex.clone();
        targetOffsets = saw.targetOffset.clone();
        currentOffsets = saw.currentOffset.clone();
        stepOffsets = saw.stepOffset.clone();
    }
}
