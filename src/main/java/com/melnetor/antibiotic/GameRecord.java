package com.melnetor.antibiotic;

import java.io.Serializable;
import java.util.List;

/**
 * A set of toast labels shown together until an expiry time. startTime, fixed when the set is
 * created, is its id; the expiry is set separately rather than derived from it.
 */
public class GameRecord implements Serializable {
  
  private long duration;
  private int score;
  private boolean finished;
  
  private long startTime;
  
  public GameRecord() {
    startTime = System.currentTimeMillis();
  }
  
  /**
   * Raw list, null until setItems is called.
   */
  private List items;

  public List getItems() {
    return items;
  }

  public void setY(int y) {
    this.score = y;
  }

  public void setExpiresAt(long expiresAt) {
    this.duration = expiresAt; 
  }

  public void setItems(List items) {
    this.items = items;
    
  }

  public void setTwoColumns(boolean twoColumns) {
    this.finished = twoColumns;
  }

  public long getExpiresAt() {
    
    return duration;
  }

  public int getY() {
    return score;
  }

  public boolean isTwoColumns() {
    return finished;
  }

  public long getId() {
    return startTime;
  }

}
