package com.melnetor.antibiotic;

import java.io.Serializable;
import java.util.List;

/**
 * Result of one game. startTime is fixed when the record is created, and duration is set
 * separately rather than derived from it.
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

  public void setScore(int score) {
    this.score = score;
  }

  public void setDuration(long duration) {
    this.duration = duration; 
  }

  public void setItems(List items) {
    this.items = items;
    
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public long getDuration() {
    
    return duration;
  }

  public int getScore() {
    return score;
  }

  public boolean isFinished() {
    return finished;
  }

  public long getId() {
    return startTime;
  }

}
