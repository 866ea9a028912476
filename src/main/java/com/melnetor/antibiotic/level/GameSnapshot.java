/*
 * Serializable copy of a level's progress plus a time offset; restore writes progress back and
 * refreshes the level's text.
 */
package com.melnetor.antibiotic.level;

import java.io.Serializable;

public class GameSnapshot implements Serializable {
	protected int progress;
	protected long remainingMillis;
	
	public GameSnapshot(BaseLevel l) {
		progress = l.progress;
		remainingMillis = l.elapsedTime - System.currentTimeMillis();
	}
	
	public void restore(BaseLevel l) {
		l.progress = progress;
		l.refreshText();
	}
}
