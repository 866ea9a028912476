/*
 * Hit listener that asks the screen's listener to quit the level.
 */
package com.melnetor.antibiotic;

final class ShareHandler implements HitListener {
    final GameScreen game;
    ShareHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.quitLevel();
    }
}
