package com.melnetor.antibiotic;

/**
 * Callback a HitTarget fires from checkHit when a point lands in its bounds.
 */
public interface HitListener {
	/**
	 * Called when a button is hit.
	 */
	 void onHit();
}
