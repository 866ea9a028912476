package com.melnetor.antibiotic;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the device's part for GameActivity under Robolectric, which has no GPU: a GL10 that does
 * nothing stands in for the driver, and the test calls the renderer as the GL thread would.
 */
final class GameHarness {
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                Class<?> t = method.getReturnType();
                if (t == boolean.class) return false;
                if (t == int.class) return 0;
                if (t == String.class) return "";
                return null;
            });

    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final AndroidGraphics graphics;

    private GameHarness(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        Method setup = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setup.setAccessible(true);
        setup.invoke(graphics, GL);
        graphics.onSurfaceChanged(GL, 480, 800);
    }

    /** Asks for the level as the level grid does and starts the GameActivity that this opens. */
    static GameHarness start(Activity from, GameMode mode, int level, Difficulty skill) throws Exception {
        GameActivity.startLevel(from, new LoadingDialogHandler(from), mode, level, skill);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return new GameHarness(intent);
    }

    /** Starts a level from a plain activity. */
    static GameHarness start(GameMode mode, int level, Difficulty skill) throws Exception {
        return start(Robolectric.setupActivity(MainActivity.class), mode, level, skill);
    }

    GameScreen screen() {
        return (GameScreen) activity.getApplicationListener();
    }

    void frame() {
        graphics.onDrawFrame(GL);
    }

    /** Draws frames until the condition holds, for at most the given time. */
    void frameUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in " + millis + " ms", System.currentTimeMillis() < end);
            frame();
            Thread.sleep(10);
        }
    }

    /**
     * Runs a lifecycle step that waits for the GL thread (pause, destroy) while another thread
     * draws frames, as the GL thread does on a device.
     */
    void withFrames(Runnable step) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        Thread gl = new Thread(() -> {
            while (!done.get()) {
                frame();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        gl.start();
        try {
            step.run();
        } finally {
            done.set(true);
            gl.join();
        }
    }

    /** Stops the physics thread and frees the screen, so that no thread outlives the test. */
    void close() {
        screen().dispose();
    }

    /** Skips a test that needs the game screen where libGDX 0.9.9 has no natives (Arm). */
    static void assumeNatives() {
        assumeTrue("libGDX 0.9.9 has no natives for " + System.getProperty("os.arch"), nativesLoad());
    }

    /** True when libGDX's own natives load on this machine (0.9.9 has none for Arm). */
    static boolean nativesLoad() {
        try {
            GdxNativesLoader.load();
            return true;
        } catch (Throwable t) {
            GdxNativesLoader.disableNativesLoading = true;
            return false;
        }
    }
}
