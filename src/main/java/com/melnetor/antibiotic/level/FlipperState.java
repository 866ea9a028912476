/*
 * Extends the level snapshot with FlipperLevel's paddle angle, in radians.
 */
package com.melnetor.antibiotic.level;

class FlipperState extends GameSnapshot
{
    public FlipperState(BaseLevel level)
    {
        super(level);
        FlipperLevel flipperLevel = (FlipperLevel)level;

        angle = flipperLevel.angle;
    }

    float angle;
}
