package com.melnetor.antibiotic;

/**
 * Receiver of game state changes. Each method reports one kind of event.
 */
public interface GameStateListener {

  public void onLevelChanged(int level);
  
  public void onFlagChanged(boolean flag);
  
  public void onPause();
  
  public void onStart();

  public void onMuteChanged(boolean status);
  
  public void onEnd();
}
