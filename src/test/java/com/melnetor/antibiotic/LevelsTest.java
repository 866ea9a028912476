package com.melnetor.antibiotic;

import static com.melnetor.antibiotic.level.GameMode.ARCADE;
import static com.melnetor.antibiotic.level.GameMode.BRAIN;
import static com.melnetor.antibiotic.level.GameMode.DOJO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.melnetor.antibiotic.level.BaseLevel;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Each of the 25 levels, started as the level grid starts it (EASY), shows its objective,
 * spawns balls, scores a chain made by touch, and reaches its own win and its own loss. One row per
 * level: objective text, chain length and what the level counts for it, win trigger, loss trigger.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LevelsTest {
    interface Step {
        void run(GameHarness h, GameScreen s) throws Exception;
    }

    /** Loss triggers: escape = a ball on the level's loss line at (x, y); idle = no chain left. */
    @Parameters(name = "{0} {1}")
    public static List<Object[]> levels() {
        return Arrays.asList(
                row(ARCADE, 1, c -> c.getNoEscapeObjective(50), 3, 3, rest(), escape(0.1f, 4.12f, false)),
                row(ARCADE, 2, c -> c.getClearObjective(50), 3, 3, rest(), escape(1.8f, -0.2f, true)),
                row(ARCADE, 3, c -> c.getClearObjective(70), 3, 3, rest(), escape(1.8f, -1.5f, true)),
                row(ARCADE, 4, c -> c.getClearObjective(40), 3, 3, rest(), escape(1.8f, -2.4f, true)),
                row(ARCADE, 5, c -> c.getNoEscapeObjective(50), 3, 3, rest(), escape(1.8f, -0.2f, false)),
                row(ARCADE, 6, c -> c.getClearObjective(40), 3, 3, rest(), escape(1.8f, -2.4f, true)),
                row(ARCADE, 7, c -> c.getNoEscapeObjective(50), 3, 3, rest(), escape(1.8f, -0.2f, false)),
                row(ARCADE, 8, c -> c.getNoEscapeObjective(50), 3, 3, rest(), escape(3.6f, 1f, false)),
                row(ARCADE, 9, c -> c.getNoEscapeObjective(50), 3, 3, rest(), escape(1.8f, -1.2f, false)),
                row(ARCADE, 10, c -> c.getNoEscapeObjective(50), 3, 3, rest(), escape(1.8f, -0.2f, false)),
                row(ARCADE, 11, c -> c.getNoEscapeObjective(100), 3, 3, rest(), escape(1.8f, -0.2f, false)),
                // An ordinary ball on the ground is only replaced; the big marked ball there loses.
                row(ARCADE, 12, c -> c.getBigVirusObjective(50), 3, 3, rest(), escape(1.8f, -1.74f, true,
                        s -> big(s).get(0).setTransform(1.8f, -1.5f, 0))),
                row(DOJO, 1, GameController::getDojoObjective, 3, 3, endless(), never()),
                row(BRAIN, 1, c -> c.getClearObjective(50), 3, 3, rest(), never()),
                row(BRAIN, 2, c -> c.getClearObjective(70), 3, 3, rest(), idle(3, (h, s) -> set(s.levelModel, "spawned", 105))),
                row(BRAIN, 3, c -> c.getOneChainObjective(15), 15, 15, null, idle(3, LevelsTest::clock)),
                row(BRAIN, 4, c -> c.getOneChainObjective(15), 15, 15, null, idle(30, LevelsTest::clock)),
                row(BRAIN, 5, c -> c.getOneChainObjective(20), 20, 20, null, idle(3, LevelsTest::clock)),
                row(BRAIN, 6, c -> c.getChainsObjective(10, 5), 5, 1, chains(10, 5), idle(3, null)),
                row(BRAIN, 7, c -> c.getChainsObjective(14, 5), 5, 1, chains(14, 5), idle(3, null)),
                row(BRAIN, 8, c -> c.getChainsObjective(10, 5), 5, 1, chains(10, 5), never()),
                row(BRAIN, 9, GameController::getTrapObjective, 3, 3, cups(), idle(20, LevelsTest::pour)),
                row(BRAIN, 10, c -> c.getChainsObjective(15, 5), 5, 1, chains(15, 5), idle(3, null)),
                row(BRAIN, 11, GameController::getClearAllObjective, 3, -3, emptied(), idle(30, LevelsTest::pour)),
                row(BRAIN, 12, c -> c.getOneChainObjective(20), 20, 20, null, never()));
    }

    private final GameMode mode;
    private final int number;
    private final Function<GameController, String[]> objective;
    private final int chainLength;
    private final int counted;
    private final Step win;
    private final Step loss;

    public LevelsTest(GameMode mode, int number, Function<GameController, String[]> objective,
            int chainLength, int counted, Step win, Step loss) {
        this.mode = mode;
        this.number = number;
        this.objective = objective;
        this.chainLength = chainLength;
        this.counted = counted;
        this.win = win;
        this.loss = loss;
    }

    private static Object[] row(GameMode m, int n, Function<GameController, String[]> objective,
            int chainLength, int counted, Step win, Step loss) {
        return new Object[] {m, n, objective, chainLength, counted, win, loss};
    }

    @Test
    public void playsToItsOwnWinAndLoss() throws Exception {
        GameHarness.assumeNatives();
        GameHarness h = GameHarness.start(mode, number, Difficulty.EASY);
        try {
            GameScreen s = h.screen();
            List<String> intro = new ArrayList<>();
            for (Object label : ((GameRecord) get(s, GameScreen.class, "toasts")).getItems()) {
                intro.add(((Label) label).text);
            }
            assertEquals(Arrays.asList(objective.apply(s.listener)), intro);
            h.frameUntil(() -> !s.getBallBodies().isEmpty(), 5000);

            quiet(s);
            int before = progress(s);
            List<Body> chain = line(s, chainLength);
            List<Object> cleared = data(chain);
            touch(s, chain);
            assertEquals(counted, progress(s) - before);
            s.resumeGame();
            h.frameUntil(() -> gone(s, cleared) && (win != null || s.outcome == GameState.WON), 5000);
            if (win != null) {
                quiet(s);
                win.run(h, s);
            }
        } finally {
            h.close();
        }
        h = GameHarness.start(mode, number, Difficulty.EASY);
        try {
            GameScreen s = h.screen();
            h.frameUntil(() -> !s.getBallBodies().isEmpty(), 5000);
            quiet(s);
            loss.run(h, h.screen());
        } finally {
            h.close();
        }
    }

    // ---- wins

    /** The rest of the target in one addScore, as GameScreen reports a chain. */
    private static Step rest() {
        return (h, s) -> {
            s.levelModel.addScore(s.levelModel.getTargetScore());
            won(h, s);
        };
    }

    /** A shorter chain counts nothing; the remaining chains of the length are reported. */
    private static Step chains(int count, int length) {
        return (h, s) -> {
            int before = progress(s);
            s.levelModel.addScore(length - 1);
            assertEquals(before, progress(s));
            for (int i = 1; i < count; i++) s.levelModel.addScore(length);
            won(h, s);
        };
    }

    private static Step endless() {
        return (h, s) -> {
            s.levelModel.addScore(1_000_000);
            s.resumeGame();
            run(h, 600);
            assertEquals(GameState.NONE, s.outcome);
        };
    }

    /** After the pour, the cups cleared and the two big balls set into them. */
    private static Step cups() {
        return (h, s) -> {
            pour(h, s);
            s.resumeGame();
            h.frameUntil(() -> big(s).size() == 2, 5000);
            quiet(s);
            for (Body b : new ArrayList<>(s.getBallBodies())) {
                if (colour(b) != -1) s.queueRemoval(b);
            }
            s.removeQueuedBodies();
            // The two cup centres of BucketLevel.load (innerLeft, innerRight, innerY).
            big(s).get(0).setTransform(1.114f, 0.969f, 0);
            big(s).get(1).setTransform(2.486f, 0.969f, 0);
            won(h, s);
        };
    }

    /** After the pour, every ball removed as a cleared chain is. */
    private static Step emptied() {
        return (h, s) -> {
            pour(h, s);
            for (Body b : new ArrayList<>(s.getBallBodies())) s.queueRemoval(b);
            won(h, s);
        };
    }

    private static void won(GameHarness h, GameScreen s) throws Exception {
        s.resumeGame();
        h.frameUntil(() -> s.outcome == GameState.WON, 10000);
    }

    // ---- losses

    private static Step escape(float x, float y, boolean costsOnePoint) {
        return escape(x, y, costsOnePoint, s -> s.createBall(x, y, s.levelModel.getBallRadius(), 0));
    }

    /**
     * With one point scored, a ball is put on the level's loss line. Where an escape only costs a
     * point, that ball is removed and play goes on, and the next escape (fatal) loses.
     */
    private static Step escape(float x, float y, boolean harmless, java.util.function.Consumer<GameScreen> fatal) {
        return (h, s) -> {
            s.levelModel.addScore(1);
            if (harmless) {
                List<Object> escaped = data(Collections.singletonList(s.createBall(x, y, s.levelModel.getBallRadius(), 0)));
                s.resumeGame();
                h.frameUntil(() -> gone(s, escaped), 5000);
                assertEquals(GameState.NONE, s.outcome);
                quiet(s);
            }
            fatal.accept(s);
            s.resumeGame();
            h.frameUntil(() -> s.outcome == GameState.LOST, 5000);
        };
    }

    /**
     * Idle loss: with no chain possible, the limit-th scan of the board in a row loses, but only
     * once the level is complete (made so by {@code complete}, if it is not from the start).
     */
    private static Step idle(int limit, Step complete) {
        return (h, s) -> {
            if (complete != null) {
                keepOne(s);
                scan(s, limit);
                assertEquals(GameState.NONE, s.outcome);
                complete.run(h, s);
            }
            line(s, 3);
            scan(s, 1); // a possible chain resets the count
            keepOne(s);
            scan(s, limit - 1);
            assertEquals(GameState.NONE, s.outcome);
            scan(s, 1);
            assertEquals(GameState.LOST, s.outcome);
        };
    }

    /** No loss: neither idle scans nor a ball falling out of the field end the game. */
    private static Step never() {
        return (h, s) -> {
            keepOne(s);
            scan(s, 40);
            s.createBall(1.8f, -1f, s.levelModel.getBallRadius(), 0);
            s.resumeGame();
            run(h, 600);
            assertEquals(GameState.NONE, s.outcome);
        };
    }

    private static void clock(GameHarness h, GameScreen s) throws Exception {
        set(s, "startTime", (Long) get(s, GameScreen.class, "startTime") - 21000);
    }

    private static void pour(GameHarness h, GameScreen s) throws Exception {
        s.resumeGame();
        h.frameUntil(s.levelModel::isIdleCheckActive, 10000);
        quiet(s);
    }

    // ---- helpers

    /** Stops the physics thread (waiting until it has ended) without the pause overlay. */
    private static void quiet(GameScreen s) throws Exception {
        Thread physics = (Thread) get(s, GameScreen.class, "physicsThread");
        s.pause();
        if (physics != null) physics.join(5000);
        s.applyOutcome(GameState.NONE);
    }

    /** Same-coloured touching balls in rows of five, each next to the one before. */
    private static List<Body> line(GameScreen s, int n) {
        float r = s.levelModel.getBallRadius();
        List<Body> balls = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int row = i / 5;
            int col = row % 2 == 0 ? i % 5 : 4 - i % 5;
            balls.add(s.createBall(1.8f + (col - 2) * 2 * r, 2.4f + row * 2 * r, r, 0));
        }
        return balls;
    }

    private static void touch(GameScreen s, List<Body> chain) throws Exception {
        Camera camera = (Camera) get(s, GameScreen.class, "camera");
        int[][] at = new int[chain.size()][];
        for (int i = 0; i < at.length; i++) {
            Vector3 v = new Vector3(chain.get(i).getPosition().x, chain.get(i).getPosition().y, 0);
            camera.project(v);
            at[i] = new int[] {Math.round(v.x), Math.round(Gdx.graphics.getHeight() - v.y)};
        }
        s.touchDown(at[0][0], at[0][1], 0, 0);
        for (int i = 1; i < at.length; i++) s.touchDragged(at[i][0], at[i][1], 0);
        assertEquals(chain, s.chainBodies);
        s.touchUp(at[at.length - 1][0], at[at.length - 1][1], 0, 0);
    }

    private static void keepOne(GameScreen s) {
        List<Body> balls = s.getBallBodies();
        assertFalse(balls.isEmpty());
        for (Body b : balls.subList(1, balls.size())) s.queueRemoval(b);
        s.removeQueuedBodies();
    }

    /** Box2D reuses Body objects, so a ball is known by its user data. */
    private static List<Object> data(List<Body> balls) {
        List<Object> data = new ArrayList<>();
        for (Body b : balls) data.add(b.getUserData());
        return data;
    }

    /** Read while the physics thread may change the list: a clash only means "not yet". */
    private static boolean gone(GameScreen s, List<Object> data) {
        try {
            for (Body b : s.getBallBodies()) if (data.contains(b.getUserData())) return false;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void scan(GameScreen s, int times) {
        for (int i = 0; i < times; i++) s.checkEmptyChain();
    }

    private static void run(GameHarness h, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        h.frameUntil(() -> System.currentTimeMillis() > end, millis + 5000);
    }

    private static int colour(Body b) {
        return ((UserData) b.getUserData()).getColorIndex();
    }

    private static List<Body> big(GameScreen s) {
        List<Body> big = new ArrayList<>();
        try {
            for (Body b : s.getBallBodies()) if (colour(b) == -1) big.add(b);
        } catch (RuntimeException e) {
            big.clear();
        }
        return big;
    }

    private static int progress(GameScreen s) throws Exception {
        return (Integer) get(s.levelModel, BaseLevel.class, "progress");
    }

    private static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
