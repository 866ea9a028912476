/*
 * Snapshots a PropellerLevel: flipTimes is copied element by element, while yValues and xValues
 * share the level's currentAngles and targetAngles arrays.
 */
package com.melnetor.antibiotic.level;

class RestoredState extends GameSnapshot {

	long[] timestamps;
	float[] xValues;
	float[] yValues;

	public RestoredState(BaseLevel level) {
		super(level);
		
		PropellerLevel lvl = (PropellerLevel)level;
		
		timestamps = new long[lvl.flipTimes.length];
		for (int i = 0; i < timestamps.length; i++) {
			timestamps[i] = lvl.flipTimes[i];
		}
		
		yValues = lvl.currentAngles;
		xValues = lvl.targetAngles;
	}
}
