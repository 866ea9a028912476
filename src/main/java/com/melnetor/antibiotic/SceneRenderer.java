package com.melnetor.antibiotic;

import com.badlogic.gdx.graphics.b;
import com.badlogic.gdx.graphics.g2d.l;
import com.badlogic.gdx.graphics.glutils.o;
import com.badlogic.gdx.math.f;

public class SceneRenderer {

  private static final b[] palette = {b.d, b.e, b.f, b.l, b.b};
  
  /**
   * Static and shared by every renderer: 1000 slots, refilled with new objects on each
   * construction.
   */
  private static f[] pathPoints = new f[1000];
  
  private static f scratchA = new f();
  private static f scratchB = new f();
  
  private final b colorOlive = new b(0.5f, 0.5f, 0.3f, 1f);
  private final b colorGreen = new b(0.5f, 0.9f, 0.5f, 1f);
  private final b colorBlue = new b(0.5f, 0.5f, 0.9f, 1f);
  private final b colorGrey = new b(0.6f, 0.6f, 0.6f, 1);
  private final b colorPink = new b(0.9f, 0.7f, 0.7f, 1f);
  private final b colorCyan = new b(0.5f, 0.8f, 0.8f, 1f);
  private final b colorMagenta = new b(1f, 0f, 1f, 1f);

  private final f position = new f();
  private final f velocity = new f();
  private final f normal = new f();
  private GameScreen owner;
  protected o renderer;
  public l batch;
  private static f tempVecA;
  private static f tempVecB;
  
  private boolean enableShadows = false;
  private boolean enableLighting = false;
  private boolean enableOutline = false;
  private boolean enableDepth = false;
  
  public SceneRenderer(GameScreen owner, boolean enableShadows, boolean enableLighting, boolean enableOutline, boolean enableDepth) {
    this.owner = owner;
    renderer = new o();
    batch = new l();
    // tempVecA and tempVecB are static, so each new renderer replaces the objects earlier
    // renderers use.
    tempVecA = new f();
    tempVecB = new f();
    
    for (int i = 0; i < pathPoints.length; i++) {
      pathPoints[i] = new f();
    }
    
    // All four flags come only from the constructor. The field initialisers set them false first.
    this.enableShadows = enableShadows;
    this.enableLighting = enableLighting;
    this.enableOutline = enableOutline;
    this.enableDepth = enableDepth;
  }
  
}
