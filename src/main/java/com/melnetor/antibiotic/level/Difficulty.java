/*
 * Four difficulty tiers that levels switch on for rates and targets.
 */
package com.melnetor.antibiotic.level;

public enum Difficulty 
{
   EASY, 
   MEDIUM,
   HARD,
   INSANE
}
