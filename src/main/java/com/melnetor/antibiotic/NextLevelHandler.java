/*
 * Hit listener that asks the screen's listener to start the next level.
 */
package com.melnetor.antibiotic;

final class NextLevelHandler implements HitListener {
    final GameScreen game;
    NextLevelHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.startNextLevel();
    }
}
