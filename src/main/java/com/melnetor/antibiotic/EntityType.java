/*
 * Kinds of physics body user data; NearestBallQuery only considers BALL bodies.
 */
package com.melnetor.antibiotic;

public enum EntityType {
    BALL,
    FRAGMENT
}
