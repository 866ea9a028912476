package com.melnetor.antibiotic.level;

/**
 * Snapshot that also keeps how many balls a Chain level has spawned.
 */
class ChainState extends GameSnapshot {
	int count = 0;

	public ChainState(BaseLevel level) {
		super(level);
		// Throws ClassCastException for any level that is not a Chain.
		count = ((Chain) level).spawned;
	}
}
