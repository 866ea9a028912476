/*
 * Defines three game mode constants, with no fields or methods.
 */
package com.melnetor.antibiotic.level;

public enum GameMode 
{
   ARCADE,
   BRAIN,
   DOJO
}
