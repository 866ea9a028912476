/*
 * Starts the game activity through GameHarness on Robolectric and checks GameScreen from the
 * outside. It drives GameScreen through the libGDX lifecycle of create, render, pause, resume and
 * dispose, and through real touches on the GL view. It presses each overlay button at its drawn
 * position and reads the Intent that press started. It also brings a saved Bundle back through a
 * Parcel into a recreated activity, and restores level snapshots more than once. The static
 * helpers that place, drag and release touches on bodies and read private fields by reflection are
 * used by the tests below.
 */
package com.melnetor.antibiotic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.melnetor.antibiotic.full.R;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;
import com.melnetor.antibiotic.level.GameSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** libGDX drives the game screen; overlay buttons; state kept when the activity is recreated. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    public void libGdxCallsTheScreensLifecycleAndTouch() throws Exception {
        GameHarness.assumeNatives();
        GameHarness h = GameHarness.start(GameMode.ARCADE, 1, Difficulty.EASY);
        GameScreen s = h.screen();
        try {
            // create(): world and level set up, the level's first balls made, more spawned by
            // the physics thread as frames go on; render() draws without an error.
            assertNotNull(s.getWorld());
            // The ball count right after create() is the baseline, so the wait below only ends
            // once the physics thread has spawned at least one more ball.
            int first = s.getBallBodies().size();
            assertTrue(first > 0);
            // System.err is captured during the render frames so any printed stack trace can be
            // found; it is restored in finally, so a timeout in frameUntil still puts the real
            // stream back.
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true));
            try {
                h.frameUntil(() -> s.getBallBodies().size() > first, 5000);
            } finally {
                System.setErr(err);
            }
            // The captured log is also the failure message, so a failing run shows the trace that
            // was printed.
            assertFalse(log.toString(), log.toString().contains("Exception"));

            // pause(): the activity pausing shows the PAUSED overlay and stops the physics.
            h.withFrames(() -> h.controller.pause());
            assertTrue(s.isPaused());
            // resume(): the fonts are made again.
            Object font = s.titleStyleLabel;
            h.controller.resume();
            h.frame();
            assertNotSame(font, s.titleStyleLabel);

            // Touches on the GL view reach touchDown, touchDragged and touchUp through libGDX.
            s.applyOutcome(GameState.NONE);
            // The two balls share colour 0 and sit 0.36 apart in y with radius 0.18, so they just
            // touch (2 × 0.18 = 0.36) and can form a chain.
            Body a = s.createBall(0.25f, 0f, 0.18f, 0);
            Body b = s.createBall(0.25f, 0.36f, 0.18f, 0);
            touchView(h, MotionEvent.ACTION_DOWN, a);
            assertEquals(1, s.chainBodies.size());
            touchView(h, MotionEvent.ACTION_MOVE, b);
            assertEquals(2, s.chainBodies.size());
            touchView(h, MotionEvent.ACTION_UP, b);
            // touchUp ends the chain, so chainBodies is empty again whether or not a two-ball
            // chain scores.
            assertEquals(0, s.chainBodies.size());

            // dispose(): finishing the activity frees the screen.
            h.withFrames(() -> {
                h.activity.finish();
                h.controller.pause().stop().destroy();
            });
            // A null label after destroy shows that dispose ran through the libGDX backend.
            assertNull(s.titleStyleLabel);
        } finally {
            h.close();
        }
    }

    @Test
    public void everyOverlayButtonDoesWhatItsLabelSays() throws Exception {
        GameHarness.assumeNatives();
        GameHarness h = GameHarness.start(GameMode.ARCADE, 1, Difficulty.EASY);
        GameScreen s = h.screen();
        try {
            h.frame();
            h.withFrames(() -> h.controller.pause());
            h.controller.resume();
            // pausedAt and wakeAt bracket more than two seconds of paused wall time. For example,
            // with pausedAt 3, a clock that counted the pause would read at least 5 after the
            // sleep, while the check below allows at most 4.
            int pausedAt = s.elapsedSeconds();
            long wakeAt = System.currentTimeMillis() + 2100;
            h.frame();
            // Quit starts nothing, so press returns null, and the activity finishes.
            assertNull(press(h, R.string.btn_quit));
            assertTrue(h.activity.isFinishing());
            assertLevel(h, press(h, R.string.btn_restart), 1);
            assertLevel(h, press(h, R.string.btn_skip_lost_level), 2);
            Intent options = press(h, R.string.btn_options);
            assertEquals(PrefsActivity.class.getName(), options.getComponent().getClassName());
            // Options opens the preferences screen on top of the game, so the game activity is not
            // finishing.
            assertFalse(h.activity.isFinishing());

            // RESUME: overlay gone, physics thread running again, the paused time not counted.
            Thread.sleep(Math.max(0, wakeAt - System.currentTimeMillis()));
            // frameCounter is read before resuming, so the wait below needs new frames and a clock
            // past pausedAt + 1, which proves that both the renderer and the timer run again.
            int frames = s.frameCounter;
            assertNull(press(h, R.string.btn_resume));
            assertEquals(GameState.NONE, s.outcome);
            // The level's HUD is written again into the font caches made on resume.
            assertTrue(s.titleStyleLabel.getBounds().width > 0);
            assertTrue(((List<?>) get(s, "overlays")).isEmpty());
            assertTrue(s.elapsedSeconds() <= pausedAt + 1);
            h.frameUntil(() -> s.frameCounter > frames && s.elapsedSeconds() > pausedAt + 1, 4000);

            // applyOutcome(WON) builds the win overlay directly; the frame lays out its buttons
            // before they are pressed.
            s.applyOutcome(GameState.WON);
            h.frame();
            assertLevel(h, press(h, R.string.btn_next_level), 2);
            assertLevel(h, press(h, R.string.btn_play_again), 1);
            assertNull(press(h, R.string.btn_quit));
            assertTrue(h.activity.isFinishing());

            s.applyOutcome(GameState.LOST);
            h.frame();
            assertLevel(h, press(h, R.string.btn_try_again), 1);
            assertLevel(h, press(h, R.string.btn_skip_lost_level), 2);
            assertNull(press(h, R.string.btn_quit));
            assertTrue(h.activity.isFinishing());
        } finally {
            h.close();
        }
    }

    @Test
    public void savedStateComesBackWhenTheActivityIsRecreated() throws Exception {
        GameHarness.assumeNatives();
        GameHarness h = GameHarness.start(GameMode.ARCADE, 1, Difficulty.EASY);
        GameScreen s = h.screen();
        GameActivity again = null;
        try {
            h.frame();
            // Physics is held before the balls are made, so the physics thread cannot move them
            // before the drag reaches them.
            holdPhysics(s);
            // A chain of four: four balls cleared, longest chain 4, the level's progress 4.
            Body[] chain = new Body[4];
            // Four balls of colour 2 at y 0, 0.36, 0.72 and 1.08, each touching the next, make one
            // straight chain.
            for (int i = 0; i < 4; i++) chain[i] = s.createBall(0.25f, i * 0.36f, 0.18f, 2);
            drag(s, chain);
            release(s, chain[3]);
            // The cleared balls are removed only once physics runs again, hence the wait until the
            // first chain ball has left the list.
            s.resumeGame();
            h.frameUntil(() -> !s.getBallBodies().contains(chain[0]), 5000);
            // The one-second wait makes elapsedSeconds at least 1, so the restored clock is
            // checked against a non-zero value.
            Thread.sleep(1000);
            // Pause and stop come before saveInstanceState, in the order Android calls them when
            // an activity goes to the background.
            h.withFrames(() -> h.controller.pause().stop());
            Bundle out = new Bundle();
            h.controller.saveInstanceState(out);
            // Balls and seconds are read after the stop, so they describe exactly the state that
            // was saved.
            List<String> balls = describe(s);
            int seconds = s.elapsedSeconds();
            h.close();

            // As after the process was killed: the Bundle goes through a Parcel.
            Parcel p = Parcel.obtain();
            out.writeToParcel(p, 0);
            p.setDataPosition(0);
            Bundle in = Bundle.CREATOR.createFromParcel(p);
            p.recycle();
            // setup(in) hands the restored Bundle to the new activity as its saved instance state.
            again = Robolectric.buildActivity(GameActivity.class, h.activity.getIntent()).setup(in).get();
            // A new activity has no GL surface under Robolectric, so surface() supplies one before
            // the screen is read.
            surface(again);
            GameScreen r = (GameScreen) again.getApplicationListener();

            assertEquals(balls, describe(r));
            // The restored game comes back behind the PAUSED overlay while its phase stays
            // PLAYING.
            assertEquals(GameState.PAUSED, r.outcome);
            assertFalse(((List<?>) get(r, "overlays")).isEmpty());
            assertEquals(PhaseState.PLAYING, r.state);
            assertEquals(seconds, r.elapsedSeconds());
            assertTrue(seconds >= 1);
            Level saved = r.saveState();
            assertEquals(4, saved.getBallsCleared());
            assertEquals(4, saved.getLongestChain());
            assertEquals(4, get(r.levelModel, "progress"));
        } finally {
            h.close();
            // The recreated activity is outside the harness, so its screen is disposed here
            // separately.
            if (again != null) ((GameScreen) again.getApplicationListener()).dispose();
        }
    }

    /** A level's snapshot keeps the moment it was taken, and restores it more than once. */
    @Test
    public void aLevelSnapshotKeepsTheMomentItWasTaken() throws Exception {
        GameHarness.assumeNatives();
        // ARCADE 5 moves its platforms on a schedule, 6 its saw blades, 10 its swinging arms.
        String[][] fields = {{"stepIndex"}, {"scheduleIndex", "targetOffset", "currentOffset", "stepOffset"},
                {}};
        int[] levels = {5, 6, 10};
        for (int n = 0; n < levels.length; n++) {
            GameHarness h = GameHarness.start(GameMode.ARCADE, levels[n], Difficulty.EASY);
            try {
                h.frame();
                holdPhysics(h.screen());
                Object level = h.screen().levelModel;
                // Level 5 checks its platforms, level 10 its two arms, and level 6 no bodies, only
                // its schedule arrays.
                Body[] bodies = n == 0 ? (Body[]) get(level, "platforms") : n == 2
                        ? new Body[] {(Body) get(level, "leftArm"), (Body) get(level, "rightArm")} : new Body[0];
                String before = state(level, fields[n], bodies);
                // The snapshot is taken once; the loop restores it twice, so a restore must not
                // use up or change the snapshot.
                GameSnapshot snap = h.screen().levelModel.saveState();
                for (int twice = 0; twice < 2; twice++) {
                    // Play on: the schedules step in place and the bodies move.
                    for (String name : fields[n]) {
                        Object a = get(level, name);
                        // Only the first element of each array is changed, in place, so the
                        // level's own array object carries the change that restore must undo.
                        if (a instanceof int[]) ((int[]) a)[0]++;
                        else ((float[]) a)[0] += 0.5f;
                    }
                    for (Body b : bodies) {
                        b.setTransform(b.getPosition().x + 0.5f, b.getPosition().y, 0);
                        // The platforms are also given velocity, so for level 5 the restore must
                        // reset velocity as well as position.
                        if (n == 0) b.setLinearVelocity(1, 1);
                    }
                    assertNotEquals(before, state(level, fields[n], bodies));
                    h.screen().levelModel.restoreState(snap);
                    assertEquals(before, state(level, fields[n], bodies));
                }
            } finally {
                h.close();
            }
        }
    }

    /**
     * The level model's state is turned into one comparable string: each named field (which must
     * be an int[] or float[]) as Arrays.toString, then each body's position and linear velocity.
     */
    private static String state(Object level, String[] fields, Body[] bodies) {
        StringBuilder out = new StringBuilder();
        for (String name : fields) {
            Object a = get(level, name);
            out.append(a instanceof int[] ? Arrays.toString((int[]) a) : Arrays.toString((float[]) a));
        }
        for (Body b : bodies) out.append(b.getPosition()).append(b.getLinearVelocity());
        return out.toString();
    }

    // ---- helpers shared with GameEventsTest ----

    /** Stops the physics thread with no overlay left, so the test can arrange the balls. */
    static void holdPhysics(GameScreen s) {
        s.pause();
        s.applyOutcome(GameState.NONE);
    }

    /** Where a body shows on the screen, in touch coordinates (y down). */
    static int[] at(GameScreen s, Body b) {
        Vector3 v = new Vector3(b.getPosition().x, b.getPosition().y, 0);
        ((Camera) get(s, "camera")).project(v);
        return new int[] {Math.round(v.x), Gdx.graphics.getHeight() - Math.round(v.y)};
    }

    /** Touches the first body and drags across the others, holding the finger down. */
    static void drag(GameScreen s, Body... bodies) {
        // The first body gets touchDown and each later one touchDragged, so the finger stays down
        // across the whole list.
        for (int i = 0; i < bodies.length; i++) {
            int[] p = at(s, bodies[i]);
            if (i == 0) s.touchDown(p[0], p[1], 0, 0);
            else s.touchDragged(p[0], p[1], 0);
        }
    }

    static void release(GameScreen s, Body last) {
        int[] p = at(s, last);
        s.touchUp(p[0], p[1], 0, 0);
    }

    /** Touches the overlay button with this label where it is drawn; returns what it started. */
    static Intent press(GameHarness h, int label) {
        // The button is matched by its label text resolved from resources; if two overlays share a
        // text, the last one in the list is used.
        String text = h.activity.getString(label);
        HitTarget button = null;
        for (Object o : (List<?>) get(h.screen(), "overlays")) {
            if (o instanceof TextButton && text.equals(get(o, "text"))) button = (HitTarget) o;
        }
        assertNotNull("no button " + text, button);
        set(h.activity, Activity.class, "mFinished", false);
        // The touch aims at the button's centre with the drawn offset added, flipped to y down.
        // For example, height 800, bounds y 300, height 60 and offset 10 give touch y 800 − 300 −
        // 30 − 10 = 460.
        Rectangle r = button.bounds;
        h.screen().touchDown((int) (r.x + r.width / 2),
                (int) (Gdx.graphics.getHeight() - r.y - r.height / 2 - button.offset), 0, 0);
        // The value is the next Intent Robolectric recorded as started, or null if the press
        // started none.
        return shadowOf(h.activity).getNextStartedActivity();
    }

    /** The game finished and started again at this level, same mode and skill. */
    private static void assertLevel(GameHarness h, Intent started, int level) {
        assertTrue(h.activity.isFinishing());
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing level extra fail the check instead of matching.
        assertEquals(level, started.getIntExtra("EXTRA_LEVEL", -1));
        assertEquals(GameMode.ARCADE, started.getSerializableExtra("EXTRA_MODE"));
        assertEquals(Difficulty.EASY, started.getSerializableExtra("EXTRA_SKILL"));
    }

    private static void touchView(GameHarness h, int action, Body b) {
        int[] p = at(h.screen(), b);
        long now = SystemClock.uptimeMillis();
        // The event goes through the GL view's touch handling, and the frame that follows lets
        // libGDX hand the queued event to the screen.
        h.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0));
        h.frame();
    }

    private static List<String> describe(GameScreen s) {
        List<String> out = new ArrayList<>();
        for (Body b : s.getBallBodies()) {
            // Each ball is described by colour index and position in list order, so a restore must
            // also keep the order of the balls.
            out.add(((UserData) b.getUserData()).getColorIndex() + "@" + b.getPosition());
        }
        return out;
    }

    /** The device's part for a new GameActivity, as GameHarness does it. */
    private static void surface(GameActivity a) throws Exception {
        AndroidGraphics g = (AndroidGraphics) a.getGraphics();
        // setupGL is private in AndroidGraphics, so it is called by reflection with the harness's
        // GL object, then the surface is sized 480 × 800.
        Method setup = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setup.setAccessible(true);
        setup.invoke(g, GameHarness.GL);
        g.onSurfaceChanged(GameHarness.GL, 480, 800);
    }

    static Object get(Object o, String name) {
        // The search walks up the class chain because getDeclaredField only sees fields declared
        // on that exact class; a name found nowhere fails the test.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static void set(Object o, Class<?> c, String name, Object value) {
        try {
            // Here the declaring class is given explicitly, as for mFinished, which is declared on
            // Activity and not on the subclass.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
