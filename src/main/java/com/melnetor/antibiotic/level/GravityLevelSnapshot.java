/*
 * Adds the gravity index and milliseconds until the next switch to the base snapshot; the level
 * must be a GravityLevel.
 */
package com.melnetor.antibiotic.level;

class GravityLevelSnapshot extends GameSnapshot {
	int gravityIndex;
	long remainingMillis2;
		
	public GravityLevelSnapshot(BaseLevel level) {
		super(level);		
		
		GravityLevel gravityLevel = (GravityLevel)level;
		
		remainingMillis2 = gravityLevel.nextGravityTime - System.currentTimeMillis();
		gravityIndex = gravityLevel.gravityIndex;
	}
}
