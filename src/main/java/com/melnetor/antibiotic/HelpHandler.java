/*
 * Hit listener that asks the screen's listener to start the next level.
 */
package com.melnetor.antibiotic;

final class HelpHandler implements HitListener {
    final GameScreen game;
    HelpHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.startNextLevel();
    }
}
