/*
 * Adds a PendulumPair's angle to the base snapshot so restoreState can reapply it.
 */
package com.melnetor.antibiotic.level;

class PendulumPairState extends GameSnapshot {
	float angle;

	public PendulumPairState(BaseLevel level) {
		super(level);
		angle = ((PendulumPair) level).angle;
	}

}
