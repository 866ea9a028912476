package com.melnetor.antibiotic;

class GameLoop implements Runnable {
    private int autosaveTicks;
    private int physicsTicks;
    private int animTicks;

    final GameScreen game;
    volatile boolean stopped;
    GameLoop(GameScreen screen) {
        game = screen;
        stopped = false;
    }
    public void stop() {
        stopped = true;
    }
    @Override
    public void run() {
        long lastGc = 0;
        while(!stopped) {
            if(game.outcome == GameState.PAUSED) {
                continue;
            }
            if(game.state == PhaseState.END_END) {
                continue;
            }
            long start = System.nanoTime();
            game.world.step(0.01F, 7, 11);
            game.levelModel.tickPhysics();
            physicsTicks++;
            autosaveTicks++;
            animTicks++;

            if(stopped) {
                break;
            }

            if(animTicks > 4) {
                animTicks = 0;
                game.frameCounter++;
            }

            if(physicsTicks > 3) {
                physicsTicks = 0;
                game.updateBodies();
            }

            game.removeQueuedBodies();

            if(stopped) {
                break;
            }

            if(autosaveTicks > 20) {
                autosaveTicks = 0;
                game.checkEmptyChain();
            }

            if(stopped) {
                break;
            }

            long end = System.nanoTime();
            long elapsed = (end - start);

            if(stopped) {
                break;
            }

            // at most every 25 ms
            if(end - lastGc > 25000000L) {
                if(game.state != PhaseState.END_END) {
                    game.levelModel.tick();
                }
                com.badlogic.gdx.Gdx.graphics.requestRendering();
                lastGc = end;
            }

            if(stopped) {
                break;
            }

            long waitTime = game.timeStepNanos - elapsed;
            if(waitTime > 0) {
                long millis = waitTime / 1000000;
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
