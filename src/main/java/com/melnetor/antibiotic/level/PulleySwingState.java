/*
 * Snapshot of both PulleySwing arm positions, copied with cpy; leftPos holds rightArm's and
 * rightPos holds leftArm's, matching restoreState.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.Vector2;

class PulleySwingState extends GameSnapshot {
	Vector2 leftPos;
	Vector2 rightPos;

	public PulleySwingState(BaseLevel level) {
		super(level);
		leftPos = ((PulleySwing) level).rightArm.getPosition().cpy();
		rightPos = ((PulleySwing) level).leftArm.getPosition().cpy();
	}

}
