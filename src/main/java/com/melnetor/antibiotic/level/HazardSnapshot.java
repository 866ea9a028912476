/*
 * Adds a SpinningRing level's spawned count to the base snapshot.
 */
package com.melnetor.antibiotic.level;

class HazardSnapshot extends GameSnapshot {
	int value = 0;
	
	public HazardSnapshot(BaseLevel level) {
		super(level);
		value = ((SpinningRing)level).spawned;
	}
}
