/*
 * Callbacks for chain length changes, chain release or breakage, winning or losing a level, and
 * sound toggling.
 */
package com.melnetor.antibiotic;

public interface GameStateListener {

  public void onChainLengthChanged(int chainLength);
  
  public void onChainReleased(boolean cleared);
  
  public void onLevelWon();
  
  public void onChainBroken();

  public void onSoundEnabledChanged(boolean enabled);
  
  public void onLevelLost();
}
