/*
 * Extends the level snapshot with how many balls BucketLevel has spawned.
 */
package com.melnetor.antibiotic.level;

class BucketState extends GameSnapshot
{
    public BucketState(BaseLevel level)
    {
        super(level);
        BucketLevel bl = (BucketLevel)level; 

        count =  bl.spawned;
    }

    int count = 0;
}
