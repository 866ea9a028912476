/*
 * Runs the fixed-step simulation for a GameScreen on its own thread. Each pass steps the physics
 * world and the level model, then uses counters to advance the animation frame, update bodies and
 * check for an empty chain. It asks for a render at most every 25 ms and sleeps for whatever
 * remains of timeStepNanos. stop() sets a volatile flag that is checked between stages, so the
 * loop ends part-way through a pass.
 */
package com.melnetor.antibiotic;

class GameLoop implements Runnable {
    /**
     * Pass counters, each reset when its own threshold is passed.
     */
    private int chainCheckTicks;
    private int bodyUpdateTicks;
    private int animTicks;

    final GameScreen game;
    /**
     * Volatile so that a stop() call from another thread is seen by the loop.
     */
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
        long lastRenderRequest = 0;
        while(!stopped) {
            if(game.outcome == GameState.PAUSED) {
                continue;
            }
            if(game.state == PhaseState.END_END) {
                continue;
            }
            long start = System.nanoTime();
            // Advances the world by a fixed 0.01 s with 7 velocity and 11 position iterations,
            // whatever time has really passed.
            game.world.step(0.01F, 7, 11);
            game.levelModel.tickPhysics();
            bodyUpdateTicks++;
            chainCheckTicks++;
            animTicks++;

            if(stopped) {
                break;
            }

            // The counter must exceed 4, so frameCounter advances on every fifth pass.
            if(animTicks > 4) {
                animTicks = 0;
                game.frameCounter++;
            }

            // Runs on every fourth pass; queued removals below run on every pass.
            if(bodyUpdateTicks > 3) {
                bodyUpdateTicks = 0;
                game.updateBodies();
            }

            game.removeQueuedBodies();

            if(stopped) {
                break;
            }

            // Runs on every 21st pass.
            if(chainCheckTicks > 20) {
                chainCheckTicks = 0;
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
            if(end - lastRenderRequest > 25000000L) {
                // The model tick sits inside the render throttle, so it runs at most once per 25
                // ms, not once per physics step.
                if(game.state != PhaseState.END_END) {
                    game.levelModel.tick();
                }
                com.badlogic.gdx.Gdx.graphics.requestRendering();
                lastRenderRequest = end;
            }

            if(stopped) {
                break;
            }

            // For example, a timeStepNanos of 10,000,000 and an elapsed time of 3,000,000 give a 7
            // ms sleep. An overrun gives a negative wait and no sleep, and integer division drops
            // any part below a millisecond.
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
