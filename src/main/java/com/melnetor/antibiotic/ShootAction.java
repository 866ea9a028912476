/*
 * Hit listener that reports a won level with its mode, pack, number, elapsed seconds and score
 * result.
 */
package com.melnetor.antibiotic;

final class ShootAction implements HitListener {
    final GameScreen game;
    ShootAction(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.checkinLevelWon(game.levelRef.mode, game.levelRef.pack, game.levelRef.levelNumber, game.elapsedSeconds(), game.scoreResult);
    }
}
