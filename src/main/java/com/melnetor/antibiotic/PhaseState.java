/*
 * Level phase; GameLoop skips all stepping once the state is END_END.
 */
package com.melnetor.antibiotic;

public enum PhaseState {
    PLAYING,
    END_ANIMATING,
    END_END
}
