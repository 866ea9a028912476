/*
 * Maps a game mode and level number to a new Level, passing the difficulty and controller to its
 * constructor. ARCADE and BRAIN each pick one of twelve level types by a number from 1 to 12. DOJO
 * yields a FlipperLevel whatever the number. Three cases return null: a number outside 1 to 12 in
 * ARCADE or BRAIN, an enum value with no case, and an exception thrown during construction.
 * Callers must therefore handle a null result.
 */
package com.melnetor.antibiotic;

import com.melnetor.antibiotic.level.BallTrap;
import com.melnetor.antibiotic.level.BladeLevel;
import com.melnetor.antibiotic.level.BrainStage6;
import com.melnetor.antibiotic.level.BrainStage7;
import com.melnetor.antibiotic.level.BucketLevel;
import com.melnetor.antibiotic.level.Bumper;
import com.melnetor.antibiotic.level.Chain;
import com.melnetor.antibiotic.level.CurvedWallObstacle;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.DropLevel;
import com.melnetor.antibiotic.level.FlipperLevel;
import com.melnetor.antibiotic.level.GameMode;
import com.melnetor.antibiotic.level.GravityFlipLevel;
import com.melnetor.antibiotic.level.GravityLevel;
import com.melnetor.antibiotic.level.HazardLevel;
import com.melnetor.antibiotic.level.Level;
import com.melnetor.antibiotic.level.PendulumPair;
import com.melnetor.antibiotic.level.PropellerLevel;
import com.melnetor.antibiotic.level.PulleySwing;
import com.melnetor.antibiotic.level.SawLevel;
import com.melnetor.antibiotic.level.SeesawLevel;
import com.melnetor.antibiotic.level.SpikeLevel;
import com.melnetor.antibiotic.level.SpinnerObstacle;
import com.melnetor.antibiotic.level.SpinningRing;
import com.melnetor.antibiotic.level.Spiral;
import com.melnetor.antibiotic.level.SpiralObstacle;
import com.melnetor.antibiotic.level.WallHazardLevel;
import com.melnetor.antibiotic.level.WallLevel;

public class GameFactory {

  public static Level createGame(GameMode mode, int level,
      Difficulty difficulty, final GameController controller) {
    
    
    // Exceptions from a level constructor are printed and swallowed here, so the method returns
    // null instead of propagating them. A null mode also ends here, because switching on it throws
    // NullPointerException.
    try {

      switch(mode) {
        case ARCADE:

          switch(level) {
            case 1: return new DropLevel(difficulty, controller);
            case 2: return new PropellerLevel(difficulty, controller);
            case 3: return new WallHazardLevel(difficulty, controller);
            case 4: return new BladeLevel(difficulty, controller);
            case 5: return new SeesawLevel(difficulty, controller);
            case 6: return new SawLevel(difficulty, controller);
            case 7: return new SpinnerObstacle(difficulty, controller);
            case 8: return new CurvedWallObstacle(difficulty, controller);
            case 9: return new SpiralObstacle(difficulty, controller);
            case 10: return new PulleySwing(difficulty, controller);
            case 11: return new PendulumPair(difficulty, controller);
            case 12: return new HazardLevel(difficulty, controller);

          }
          // Without this break, an unmatched ARCADE number such as 13 would fall into the DOJO
          // case and return a FlipperLevel instead of null.
          break;
          
        case DOJO:
          // The level number is ignored for DOJO, so any value gives the same level type,
          // including the 0 passed by DojoClickListener.
          return new FlipperLevel(difficulty, controller);
          
        case BRAIN:
          
          // These cases are not in numeric order: 4 maps to GravityLevel and 8 to
          // GravityFlipLevel, both listed after 7. No break follows this switch, but BRAIN is the
          // last case, so an unmatched number still reaches the null return.
          switch(level) {
            case 1: return new Bumper(difficulty, controller);
            case 2: return new SpinningRing(difficulty, controller);
            case 3: return new SpikeLevel(difficulty, controller);
            case 5: return new WallLevel(difficulty, controller);
            case 6: return new BrainStage6(difficulty, controller);
            case 7: return new BrainStage7(difficulty, controller);
            case 4: return new GravityLevel(difficulty, controller);
            case 8: return new GravityFlipLevel(difficulty, controller);
            case 9: return new BucketLevel(difficulty, controller);
            case 10: return new BallTrap(difficulty, controller);
            case 11: return new Chain(difficulty, controller);
            case 12: return new Spiral(difficulty, controller);
          }
      }
    } catch (Exception e) {
       e.printStackTrace();
    }

    // Reached for an unmatched level number, for a mode with no case, and after a caught
    // exception.
    return null;
  }
  
}
