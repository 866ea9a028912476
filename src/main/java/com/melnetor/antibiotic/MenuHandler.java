/*
 * Hit listener that asks the screen's listener to quit the level.
 */
package com.melnetor.antibiotic;

final class MenuHandler implements HitListener {
    final GameScreen game;
    MenuHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.quitLevel();
    }
}
