/*
 * Hit listener that asks the screen's listener to retry the level.
 */
package com.melnetor.antibiotic;

final class SkipHandler implements HitListener {
    final GameScreen game;
    SkipHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.retryLevel();
    }
}
