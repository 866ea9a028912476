/*
 * Plays real levels through GameHarness and, through Robolectric shadows, checks what chains and
 * level outcomes do to the two sound pools, the vibrator, the shared preferences and the event
 * lists the test reads. start opens the level at EASY skill, reads the activity's sound player and
 * its pools by field name, clears the event list, draws one frame and calls holdPhysics. Each test
 * closes the harness in finally, so no thread outlives it.
 */
package com.melnetor.antibiotic;

import static com.melnetor.antibiotic.GameScreenTest.drag;
import static com.melnetor.antibiotic.GameScreenTest.get;
import static com.melnetor.antibiotic.GameScreenTest.holdPhysics;
import static com.melnetor.antibiotic.GameScreenTest.press;
import static com.melnetor.antibiotic.GameScreenTest.release;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import com.badlogic.gdx.physics.box2d.Body;
import com.melnetor.antibiotic.full.R;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.List;

/** In a running level, each game event reaches the sound player and the connector. */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {
    private GameHarness h;
    private ShadowSoundPool buzz;
    private ShadowSoundPool effects;
    private ShadowVibrator vibrator;

    private GameScreen start(GameMode mode, int level) throws Exception {
        // Skips the test, rather than failing it, on machines where the libGDX natives don't load.
        GameHarness.assumeNatives();
        h = GameHarness.start(mode, level, Difficulty.EASY);
        // The shadows record which sound resources were played and the vibrator's last pattern and
        // repeat index.
        Object sound = get(h.activity, "soundPlayer");
        buzz = shadowOf((SoundPool) get(sound, "buzzPool"));
        effects = shadowOf((SoundPool) get(sound, "effectPool"));
        vibrator = shadowOf((Vibrator) h.activity.getSystemService(Context.VIBRATOR_SERVICE));
        // Cleared before the first frame, so the contains checks see only events from this test's
        // level.
        com.b.a.f.events.clear();
        h.frame();
        holdPhysics(h.screen());
        return h.screen();
    }

    @Test
    public void chainEventsAndTheWinReachSoundVibrationScoresAndAnalytics() throws Exception {
        GameScreen s = start(GameMode.BRAIN, 12);
        try {
            // Too short: two balls make the buzz and a looping pulse, the release clears nothing.
            Body a = s.createBall(2.6f, -0.3f, 0.15f, 1);
            Body b = s.createBall(2.9f, -0.3f, 0.15f, 1);
            drag(s, a, b);
            assertTrue(buzz.wasResourcePlayed(R.raw.bzz));
            assertTrue(vibrator.isVibrating());
            assertEquals(1, vibrator.getRepeat());
            // Index 1 of an Android vibration pattern is the first on time; it is kept to compare
            // with the longer chain below.
            long pulse = vibrator.getPattern()[1];
            release(s, b);
            assertFalse(effects.wasResourcePlayed(R.raw.destroy));
            assertFalse(vibrator.isVibrating());
            assertTrue(((List<?>) get(s, "bodiesToRemove")).isEmpty());

            // Stretched: a link pulled past the chain's reach breaks there.
            drag(s, a, b);
            // Moving b to x 3.5 puts it 0.9 from a at 2.6, beyond the chain's reach, so
            // updateBodies leaves one body in the chain.
            b.setTransform(3.5f, -0.3f, 0);
            s.updateBodies();
            assertEquals(1, s.chainBodies.size());
            assertTrue(effects.wasResourcePlayed(R.raw.fail));
            // A repeat index of -1 means the vibrator plays this pattern once and does not loop.
            assertArrayEquals(new long[] {0, 70, 30, 90, 30, 110, 30}, vibrator.getPattern());
            assertEquals(-1, vibrator.getRepeat());
            release(s, a);

            // Dragged back to the first ball and on: the reach counts from the chain's last ball.
            Body p = s.createBall(0.6f, 1.5f, 0.15f, 2);
            Body q = s.createBall(0.9f, 1.5f, 0.15f, 2);
            Body r = s.createBall(1.2f, 1.5f, 0.15f, 2);
            Body t = s.createBall(0.6f, 1.8f, 0.15f, 2);
            drag(s, p, q, r, p, t);
            // Returning to p cuts the chain back to p alone, so t, 0.3 from p but about 0.67 from
            // r, joins as the second ball.
            assertEquals(java.util.Arrays.asList(p, t), s.chainBodies);
            release(s, t);

            // A chain of 20 pulses faster as it grows, clears on release and wins this level.
            Body[] chain = new Body[20];
            for (int i = 0; i < 20; i++) {
                // Snake layout of four rows of five: even rows run left to right and odd rows
                // right to left, so each ball is 0.3 from the one before. Example: i=4 is row 0,
                // col 4 at x 1.5, and i=5 is row 1, col 4, directly above it.
                int row = i / 5, col = row % 2 == 0 ? i % 5 : 4 - i % 5;
                chain[i] = s.createBall(0.3f + col * 0.3f, -0.3f + row * 0.3f, 0.15f, 0);
            }
            drag(s, chain);
            assertEquals(20, s.chainBodies.size());
            assertEquals(1, vibrator.getRepeat());
            assertTrue(vibrator.getPattern()[1] < pulse);
            release(s, chain[19]);
            assertTrue(effects.wasResourcePlayed(R.raw.destroy));
            assertArrayEquals(new long[] {0, 200, 70, 150, 70, 100, 70, 50}, vibrator.getPattern());
            assertEquals(-1, vibrator.getRepeat());

            s.resumeGame();
            // The gong comes last in the win, after the score and the analytics event.
            h.frameUntil(() -> effects.wasResourcePlayed(R.raw.gong), 5000);
            assertEquals(GameState.WON, s.outcome);
            assertFalse(s.getBallBodies().contains(chain[0]));
            assertTrue(com.b.a.f.events.contains("L_WON"));
            assertEquals("20", com.b.a.f.lastParameters.get("bc"));
            assertEquals("20", com.b.a.f.lastParameters.get("lc"));
            SharedPreferences prefs = h.activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            // The stored high score must equal the tot value sent with the win event.
            assertEquals(Integer.parseInt(com.b.a.f.lastParameters.get("tot")),
                    prefs.getInt(LevelKeys.highScoreKey(GameMode.BRAIN, Difficulty.EASY, 12), 0));
            assertTrue(prefs.getBoolean(LevelKeys.solvedKey(GameMode.BRAIN, Difficulty.EASY, 12), false));

            // NEXT LEVEL after level 12: canPlayLevel refuses 13, so the upgrade screen opens.
            h.frame();
            assertEquals(UpgradeActivity.class.getName(),
                    press(h, R.string.btn_next_level).getComponent().getClassName());
        } finally {
            h.close();
        }
    }

    @Test
    public void optionsMuteTheChainAndALossIsHeardAndReported() throws Exception {
        GameScreen s = start(GameMode.ARCADE, 1);
        try {
            SharedPreferences prefs = h.activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            // commit writes both options synchronously before the drag that follows.
            prefs.edit().putBoolean("IS_SOUND", false).putBoolean("IS_VIBRATE", false).commit();
            Body a = s.createBall(0.25f, 0f, 0.18f, 3);
            Body b = s.createBall(0.25f, 0.36f, 0.18f, 3);
            drag(s, a, b);
            assertEquals(2, s.chainBodies.size());
            assertFalse(buzz.wasResourcePlayed(R.raw.bzz));
            assertFalse(vibrator.isVibrating());
            release(s, b);

            prefs.edit().putBoolean("IS_SOUND", true).putBoolean("IS_VIBRATE", true).commit();
            s.lose();
            assertEquals(GameState.LOST, s.outcome);
            assertTrue(effects.wasResourcePlayed(R.raw.looser));
            assertTrue(com.b.a.f.events.contains("L_LOST"));
            // A loss leaves the level unmarked as solved.
            assertFalse(prefs.getBoolean(LevelKeys.solvedKey(GameMode.ARCADE, Difficulty.EASY, 1), false));

            // Leaving at once: the sound player is released while the buzz still fades out.
            h.withFrames(() -> {
                h.activity.finish();
                h.controller.pause().stop().destroy();
            });
            // Runs the main looper's tasks that fall due within a second, so work posted before
            // the release runs now; the test passes if none of it throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            h.close();
        }
    }
}
