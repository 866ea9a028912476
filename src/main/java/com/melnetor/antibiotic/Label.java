package com.melnetor.antibiotic;

import java.io.Serializable;

/**
 * Serializable text label. x and y are not set by the constructor and stay 0 until assigned.
 */
public class Label implements Serializable {

  String text;
  int fontSize;
  float scale;
  public float x;
  public float y;
  
  public Label(String text, int fontSize, float scale)
  {
    this.text = text;
    this.fontSize = fontSize;
    this.scale = scale;
    
  }
  
}
