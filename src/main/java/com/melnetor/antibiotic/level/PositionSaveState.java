package com.melnetor.antibiotic.level;

/**
 * Built only from a BladeLevel; any other level throws ClassCastException.
 */
class PositionSaveState extends GameSnapshot {
	float posX;
	float posY;
	long timestamp;
	
	public PositionSaveState(BaseLevel level){
		super(level);
		BladeLevel jenkinsState = (BladeLevel) level;
		posX = jenkinsState.targetAngle;
		posY = jenkinsState.currentAngle;
		timestamp = jenkinsState.lastFlipTime;
	}
}
