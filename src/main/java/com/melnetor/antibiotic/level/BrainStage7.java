/*
 * Builds a funnel of stacked arc pairs: two inner trees near x = 1.8 and two mirrored outer trees
 * farther out, closed by tall side walls and a floor at the trees' lowest row. load must run
 * before onStart, because the 140 starting balls are placed between the outer walls whose x values
 * load stores in posX1 and posX2. Balls move under the inherited gravity with no damping and low
 * friction. A chain earns one point of progress only when it reaches the difficulty's minimum
 * size.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

import java.util.List;

public class BrainStage7 extends BaseLevel {
    /**
     * Layout values set in load. posY is the top row, off1 and off2 are the two arc radii (off2 is
     * also the row spacing), and posX1/posX2 bound the spawn range.
     */
    private float posY, off1, off2, posX1, posX2;
    /**
     * Latest chain size reported by onChainChanged.
     */
    private int score;
    /**
     * Balls owed to the next tickPhysics call, which spawns them all at once.
     */
    private int pendingSpawns;

    public BrainStage7(Difficulty difficulty, GameController game) {
        super(difficulty, game);
    }

    /**
     * Minimum chain size for a progress point; an unlisted difficulty gives 0.
     */
    private int requiredScore() {
        switch (difficulty) {
            case EASY:
                return 5;
            case MEDIUM:
                return 6;
            case HARD:
                return 7;
            case INSANE:
                return 8;
            default:
                return 0;
        }
    }

    // builds a zig-zag column of paired arcs going down from posY; returns the x of the
    // first point of both top arcs and the y of the lowest row
    private float[] buildTree(float baseX, int dir, float ang) {
        float y = posY;
        // wx1 shifts alternate rows left and right. With off2 = 0.63 it is about 0.341, signed by
        // dir. Rows step down by off2 six times, so with posY = 3.84 the lowest row sits near
        // 0.06.
        float wx1 = off2 * 0.542f * dir;
        List<Vector2> first = arcPoints(baseX - wx1, y, off1, dir * ang, dir * 135, 15);
        createChainBody(first);
        // The top outer arc passes 90 where the inner arc passes ang, and the bottom row passes 90
        // instead of 135.
        List<Vector2> first2 = arcPoints(baseX - wx1, y, off2, dir * 90, dir * 135, 15);
        createChainBody(first2);

        y -= off2;
        createChainBody(arcPoints(baseX + wx1, y, off1, -dir * 45, -dir * 135, 15));
        createChainBody(arcPoints(baseX + wx1, y, off2, -dir * 45, -dir * 135, 15));
        y -= off2;
        createChainBody(arcPoints(baseX - wx1, y, off1, dir * 45, dir * 135, 15));
        createChainBody(arcPoints(baseX - wx1, y, off2, dir * 45, dir * 135, 15));
        y -= off2;
        createChainBody(arcPoints(baseX + wx1, y, off1, -dir * 45, -dir * 135, 15));
        createChainBody(arcPoints(baseX + wx1, y, off2, -dir * 45, -dir * 135, 15));
        y -= off2;
        createChainBody(arcPoints(baseX - wx1, y, off1, dir * 45, dir * 135, 15));
        createChainBody(arcPoints(baseX - wx1, y, off2, dir * 45, dir * 135, 15));
        y -= off2;
        createChainBody(arcPoints(baseX + wx1, y, off1, -dir * 45, -dir * 135, 15));
        createChainBody(arcPoints(baseX + wx1, y, off2, -dir * 45, -dir * 135, 15));
        y -= off2;
        createChainBody(arcPoints(baseX - wx1, y, off1, dir * 45, dir * 90, 15));
        createChainBody(arcPoints(baseX - wx1, y, off2, dir * 45, dir * 90, 15));

        // res[0] and res[1] are the first points of the inner and outer top arcs, which load uses
        // as wall x positions.
        return new float[]{first.get(0).x, first2.get(0).x, y};
    }

    private void spawnParticles() {
        // Spawn x stays 0.3 (twice the ball radius) inside posX1..posX2, and y runs from
        // worldHeight up to 0.75 above it.
        game.createBall(MathUtils.random(posX1 + getBallRadius() * 2, posX2 - getBallRadius() * 2), game.worldHeight + MathUtils.random(0f, getBallRadius() * 5), getBallRadius(), pickCount(3));
    }

    @Override
    public void load(GameScreen screen) {
        super.load(screen);

        posY = 3.8400002f;
        // off1 = 0.3 (one ball diameter) and off2 = 0.3 + 0.33 = 0.63.
        off1 = getBallRadius() * 2;
        off2 = off1 + getBallRadius() * 2.2f;

        // The inner trees sit at 1.8 ∓ 0.288 with ang 90. Their first-arc x values place the short
        // walls built next.
        float[] res = buildTree(1.8f - getBallRadius() * 1.92f, 1, 90);
        float[] res2 = buildTree(getBallRadius() * 1.92f + 1.8f, -1, 90);
        this.posX1 = res[0];
        this.posX2 = res2[0];

        // The short walls rise 0.45 above posY.
        createSegmentBody(posX1, posY + getBallRadius() * 3, posX1, posY);
        createSegmentBody(posX2, posY + getBallRadius() * 3, posX2, posY);

        // The outer trees sit at 1.8 ∓ 1.425 with ang 30, and dir is swapped relative to the inner
        // pair.
        res = buildTree(1.8f - 9.5f * getBallRadius(), -1, 30);
        res2 = buildTree(1.8f + 9.5f * getBallRadius(), 1, 30);

        // This overwrites posX1/posX2 with the outer arcs' x. spawnParticles reads these fields,
        // so the 140 balls of onStart land between the tall walls. Moving the spawn loop earlier would
        // place them between the short walls instead.
        this.posX1 = res[1];
        this.posX2 = res2[1];

        createSegmentBody(posX1, posY + 4.8f, posX1, posY);
        createSegmentBody(posX2, posY + 4.8f, posX2, posY);
        // The floor spans the outer walls at res[2], the lowest row. All four trees share this y
        // because they use the same posY and off2.
        createSegmentBody(posX1, res[2], posX2, res[2]);
    }

    @Override
    public void onStart() {
        // All 140 balls are created in this one call, before play begins.
        for (int i = 0; i < 140; i++) {
            spawnParticles();
        }
    }

    @Override
    public void buildHud(StringBuilder top, StringBuilder bottom) {
        buildScoreLine(top, bottom);
    }

    @Override
    public void onChainChanged(int newScore) {
        // Chains of 0 or 1 show as 0 in the HUD.
        if (newScore <= 1) {
            newScore = 0;
        }
        score = newScore;
        refreshText();
    }

    @Override
    public double getSpeed() {
        // 1.1f widens to a double slightly above 1.1.
        return 1.1f;
    }

    @Override
    public void addScore(int amount) {
        if (amount >= requiredScore()) {
            progress++;
            refreshText();
        }
    }

    @Override
    public float getLinearDamping() {
        return 0;
    }

    @Override
    public float getAngularDamping() {
        return 0;
    }

    @Override
    public void tickPhysics() {
        if (game.isRunning()) {
            // Spawns every pending ball within one physics step and leaves the count at zero.
            while (pendingSpawns > 0) {
                spawnParticles();
                pendingSpawns--;
            }

            if (elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - 300) {
                elapsedTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public float getChainRadius() {
        // 0.15 × 2 × 1.7 = 0.51.
        return getBallRadius() * 2.0f * 1.7f;
    }

    @Override
    public float getFriction() {
        return 0.01f;
    }

    @Override
    public Vector2 getGravity() {
        return gravity;
    }

    @Override
    public float getBallRadius() {
        return 0.15f;
    }

    @Override
    public int getTargetScore() {
        // Harder levels need fewer chains, but longer ones: EASY wants 14 chains of at least 5,
        // INSANE 8 of at least 8.
        switch (difficulty) {
            case EASY:
                return 14;
            case MEDIUM:
                return 12;
            case HARD:
                return 10;
            case INSANE:
                return 8;
            default:
                return 0;
        }
    }

    @Override
    public String[] getHints() {
        return game.listener.getChainsObjective(getTargetScore(), requiredScore());
    }

    @Override
    public boolean isIdleCheckActive() {
        return true;
    }
}
