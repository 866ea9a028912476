/*
 * Outcome of a level; while it is PAUSED, GameLoop skips stepping.
 */
package com.melnetor.antibiotic;

public enum GameState {
    NONE,
    PAUSED,
    WON,
    LOST
}
