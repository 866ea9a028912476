/*
 * Hit listener that resets the outcome to NONE and then resumes the game.
 */
package com.melnetor.antibiotic;

final class ResetCallback implements HitListener {
    final GameScreen game;
    ResetCallback(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.applyOutcome(GameState.NONE);
        game.resumeGame();
    }
}
