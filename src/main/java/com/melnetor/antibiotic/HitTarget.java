package com.melnetor.antibiotic;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Base class for all hit targets.
 */
public abstract class HitTarget {
	
	protected HitListener listener;
	protected com.badlogic.gdx.math.Rectangle bounds;
	protected int offset;
	protected long lastHitTime;

	/**
	 * Draws the button.
	 */
	public abstract void draw(SpriteBatch batch, BitmapFont bitmapFont, int offset);

	/**
	 * Checks if this button was hit.
	 */
	public boolean checkHit(int x, int y) {
		// Flips y against the screen height and removes the scroll offset. offset is the one
		// stored by the last draw call, or 0 before any draw.
		int y2 = com.badlogic.gdx.Gdx.graphics.getHeight() - y - offset;
		// The subclass must set bounds and listener before this runs. The listener fires before
		// lastHitTime is stamped.
		if (bounds.contains(x, y2)) {
			listener.onHit();
			lastHitTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public abstract double getHeight();
}
