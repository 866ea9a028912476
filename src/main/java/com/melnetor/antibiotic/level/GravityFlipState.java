/*
 * Extends the level snapshot with GravityFlipLevel's gravity index and its absolute next-flip time
 * in milliseconds.
 */
package com.melnetor.antibiotic.level;

class GravityFlipState extends GameSnapshot
{
    public GravityFlipState(BaseLevel level)
    {
        super(level);
        GravityFlipLevel gf = (GravityFlipLevel)level; 

        gravityIndex = gf.gravityIndex;
        nextFlipTime = gf.nextFlipTime;
    }

    int gravityIndex;
    long nextFlipTime;
}
