/*
 * Hit listener that asks the screen's listener to restart the level.
 */
package com.melnetor.antibiotic;

final class QuitHandler implements HitListener {
    final GameScreen game;
    QuitHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.restartLevel();
    }
}
