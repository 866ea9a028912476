/*
 * Hit listener that asks the screen's listener to resume.
 */
package com.melnetor.antibiotic;

final class ResumeHandler implements HitListener {
    final GameScreen game;
    ResumeHandler(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.resume();
    }
}
