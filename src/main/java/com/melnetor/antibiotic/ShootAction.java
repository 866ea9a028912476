package com.melnetor.antibiotic;

final class ShootAction implements HitListener {
    final GameScreen game;
    ShootAction(GameScreen g) {
        game = g;
    }

    @Override
    public void onHit() {
        game.listener.submitScore(game.config.fragmentType, game.config.ballType, game.config.levelIndex, game.elapsedSeconds(), game.scoreResult);
    }
}
