/*
 * Hit listener that asks the screen's listener to retry the level.
 */
package com.melnetor.antibiotic;

final class UndoHandler implements HitListener {
    final GameScreen game;
    UndoHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.retryLevel();
    }
}
