/*
 * Hit listener that asks the screen's listener to open the options.
 */
package com.melnetor.antibiotic;

final class ReplayHandler implements HitListener {
    final GameScreen game;
    ReplayHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.openOptions();
    }
}
