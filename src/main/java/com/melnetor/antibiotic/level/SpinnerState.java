/*
 * Snapshot that also records the spinner's rotation angle for restoreState.
 */
package com.melnetor.antibiotic.level;

class SpinnerState extends GameSnapshot {
    float angle;

    public SpinnerState(BaseLevel level) {
        super(level);
        angle = ((SpinnerObstacle) level).angle;
    }
}
