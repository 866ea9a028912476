/*
 * Hit listener that asks the screen's listener to start the next level.
 */
package com.melnetor.antibiotic;

final class HintHandler implements HitListener {
    final GameScreen game;
    HintHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.startNextLevel();
    }
}
