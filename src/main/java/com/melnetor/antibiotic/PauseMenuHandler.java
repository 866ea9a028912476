/*
 * On a hit, asks the game screen's listener to quit the level.
 */
package com.melnetor.antibiotic;

final class PauseMenuHandler implements HitListener {
    final GameScreen game;
    PauseMenuHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.quitLevel();
    }
}
