/*
 * Holds drawing resources for a GameScreen: its own ShapeRenderer and SpriteBatch, fixed colours,
 * reusable vectors, and four feature flags taken from the constructor. The static vectors and
 * pathPoints are shared by all instances. Each construction replaces tempVecA and tempVecB and
 * refills every pathPoints slot with a new Vector2.
 */
package com.melnetor.antibiotic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class SceneRenderer {

  private static final Color[] palette = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE};
  
  /**
   * This is a fixed pool of 1000 points. Its slots stay null until the first SceneRenderer is
   * constructed.
   */
  private static Vector2[] pathPoints = new Vector2[1000];
  
  private static Vector2 scratchA = new Vector2();
  private static Vector2 scratchB = new Vector2();
  
  private final Color colorOlive = new Color(0.5f, 0.5f, 0.3f, 1f);
  private final Color colorGreen = new Color(0.5f, 0.9f, 0.5f, 1f);
  private final Color colorBlue = new Color(0.5f, 0.5f, 0.9f, 1f);
  private final Color colorGrey = new Color(0.6f, 0.6f, 0.6f, 1);
  private final Color colorPink = new Color(0.9f, 0.7f, 0.7f, 1f);
  private final Color colorCyan = new Color(0.5f, 0.8f, 0.8f, 1f);
  private final Color colorMagenta = new Color(1f, 0f, 1f, 1f);

  private final Vector2 position = new Vector2();
  private final Vector2 velocity = new Vector2();
  private final Vector2 normal = new Vector2();
  private GameScreen owner;
  protected ShapeRenderer renderer;
  public SpriteBatch batch;
  /**
   * These are static but assigned in the constructor, so every instance sees the vectors made by
   * the most recent SceneRenderer.
   */
  private static Vector2 tempVecA;
  private static Vector2 tempVecB;
  
  /**
   * The constructor always overwrites these false initial values, so they hold only while it runs.
   */
  private boolean enableShadows = false;
  private boolean enableLighting = false;
  private boolean enableOutline = false;
  private boolean enableDepth = false;
  
  public SceneRenderer(GameScreen owner, boolean enableShadows, boolean enableLighting, boolean enableOutline, boolean enableDepth) {
    this.owner = owner;
    renderer = new ShapeRenderer();
    batch = new SpriteBatch();
    tempVecA = new Vector2();
    tempVecB = new Vector2();
    
    for (int i = 0; i < pathPoints.length; i++) {
      pathPoints[i] = new Vector2();
    }
    
    this.enableShadows = enableShadows;
    this.enableLighting = enableLighting;
    this.enableOutline = enableOutline;
    this.enableDepth = enableDepth;
  }
  
}
