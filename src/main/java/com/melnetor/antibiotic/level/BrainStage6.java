/*
 * Sets up a physics level: a four-bladed cross sits on a dynamic body, hinged by a motorised
 * revolute joint to a static body at the pivot, and two meshes draw the same blades. load builds
 * the fixtures, the mesh vertex arrays, the joint and the texture in one pass. draw then reads the
 * body's angle each frame, so the meshes follow the physics. tick tops the ball count up to 65
 * every half second and pushes each ball towards the pivot, with gravity set to zero. A chain adds
 * a point of progress only when its size reaches the difficulty's threshold.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;


/**
 * The level is a four-bladed cross turned by a motor about (1.8, 2.4), with balls pulled towards
 * that point. Load creates all bodies and GL resources, and draw and dispose assume it has already
 * run.
 */
public class BrainStage6 extends BaseLevel {
    /**
     * This one instance is shared by every level object and handed out by getGravity, so callers
     * must not modify it.
     */
    private static final Vector2 origin = new Vector2(0f, 0f);
    /**
     * Pivot of the cross in world units, set in load. tick uses the literals 1.8 and 2.4 instead
     * of these fields, so both must be changed together.
     */
    private float originX, originY;
    /**
     * Dynamic body that carries all four blade fixtures; its angle drives the rotation in draw.
     */
    private Body pendulumBody;
    /**
     * spineMesh holds the four filled triangles (12 vertices) and ribMesh the blade side edges as
     * 8 line segments (16 vertices), both in blade-local coordinates around the pivot.
     */
    private Mesh spineMesh, ribMesh;
    private Texture tex;

    public BrainStage6(Difficulty difficulty, GameController game) {
        super(difficulty, game);
    }

    private void spawnParticles() {
        // Tops the field up to 65 balls: with 58 present, spawn is 7. At 65 or more it is zero or
        // negative, so the loop does nothing.
        int spawn = 65 - game.getBallBodies().size();
        for (int i = 0; i < spawn; i++) {
            float x, y;
            // spawn just outside a random edge of the world
            switch (MathUtils.random(3)) {
                case 0:
                    // random(4, 7) is an integer from 4 to 7 inclusive, so with radius 0.15 a ball
                    // starts 0.6 to 1.05 units beyond the edge.
                    x = -getBallRadius() * MathUtils.random(4, 7);
                    y = MathUtils.random(game.worldHeight);
                    break;
                case 1:
                    x = MathUtils.random(game.worldWidth);
                    y = game.worldHeight + getBallRadius() * MathUtils.random(4, 7);
                    break;
                case 2:
                    x = game.worldWidth + getBallRadius() * MathUtils.random(4, 7);
                    y = MathUtils.random(game.worldHeight);
                    break;
                case 3:
                    x = MathUtils.random(game.worldWidth);
                    y = -getBallRadius() * MathUtils.random(4, 7);
                    break;
                // random(3) only yields 0 to 3, so this branch exists just to give x and y a
                // definite value.
                default:
                    x = y = 0;
            }
            game.createBall(x, y, getBallRadius(), pickCount(3));
        }
    }

    /**
     * Minimum chain size that addScore counts. An unlisted difficulty gives 0, so every chain
     * would count.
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

    /**
     * Motor speed in radians per second: at 0.1 a full turn takes about 63 s (2π / 0.1), at 0.3
     * about 21 s.
     */
    private float motorSpeed() {
        switch (difficulty) {
            case EASY:
            case MEDIUM:
                return 0.1f;
            case HARD:
                return 0.2f;
            case INSANE:
                return 0.3f;
            default:
                return 0.0f;
        }
    }

    /**
     * Needs load to have run first. pendulumBody, the meshes and tex are null before it, and the
     * GL resources are freed by dispose.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.GL10 batch) {
        // The push/pop pair keeps the translate and rotate from leaking into whatever is drawn
        // after this level.
        batch.glPushMatrix();
        // radians to degrees
        float angle = (pendulumBody.getAngle() * MathUtils.radiansToDegrees);
        // Translating before rotating spins the blade-local vertices around the pivot, matching
        // how the fixtures sit relative to the body position.
        batch.glTranslatef(originX, originY, 0);
        batch.glRotatef(angle, 0, 0, 1);
        tex.bind();
        // Filled triangles go first, then the edge lines on top with the same bound texture.
        spineMesh.render(GL10.GL_TRIANGLES);
        ribMesh.render(GL10.GL_LINES);
        batch.glPopMatrix();
    }

    @Override
    public void load(GameScreen screen) {
        super.load(screen);
        originX = 1.8f;
        originY = 2.4f;
        // Each vertex is 5 floats (x, y, z, then u, v), and 12 vertices = 4 blades × 3 corners.
        // Both meshes are static and use no index buffer.
        spineMesh = new Mesh(true, 12, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
        ribMesh = new Mesh(true, 16, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));

        // 60 floats = 3 vertices × 4 blades × 5 floats. The rib array has 80 because each blade
        // has 4 line vertices.
        float spineVerticies[] = new float[3 * 4 * 5];
        float ribVerticies[] = new float[4 * 4 * 5];

        // Static anchor for the joint. It has no fixtures, so nothing collides with it.
        BodyDef center = new BodyDef();
        center.type = BodyDef.BodyType.StaticBody;
        center.position.set(originX, originY);
        Body centerBody = game.getWorld().createBody(center);

        BodyDef pendulumDef = new BodyDef();
        pendulumDef.type = BodyDef.BodyType.DynamicBody;
        // Placing the dynamic body at the pivot lets every fixture and mesh vertex be written
        // relative to (0, 0).
        pendulumDef.position.set(originX, originY);
        pendulumBody = game.getWorld().createBody(pendulumDef);

        // blade length and half width
        float sl = 1.4399999f;
        float sw = 0.17999999f;
        // the same extents in texture space
        float slTex = 0.5f;
        float swTex = 0.065f;

        // blade pointing up
        FixtureDef shape1Def = new FixtureDef();
        PolygonShape shape1 = new PolygonShape();
        shape1.set(new Vector2[]{
                new Vector2(sw, 0),
                new Vector2(0, sl),
                new Vector2(-sw, 0)
        });
        // The texture coordinates map the blade-local origin to the texture centre (0.5, 0.5). The
        // tip at sl lands on the texture edge, since 0.5 + slTex = 1.
        spineVerticies[0] = sw;
        spineVerticies[1] = 0;
        spineVerticies[2] = 0;
        spineVerticies[3] = 0.5f + swTex;
        spineVerticies[4] = 0.5f;
        spineVerticies[5] = 0;
        spineVerticies[6] = sl;
        spineVerticies[7] = 0;
        spineVerticies[8] = 0.5f;
        spineVerticies[9] = 0.5f + slTex;
        spineVerticies[10] = -sw;
        spineVerticies[11] = 0;
        spineVerticies[12] = 0;
        spineVerticies[13] = 0.5f - swTex;
        spineVerticies[14] = 0.5f;
        // Rib vertices come in pairs for GL_LINES: tip to one base corner, then tip to the other.
        // The base edge across the pivot is not outlined.
        ribVerticies[0] = 0;
        ribVerticies[1] = sl;
        ribVerticies[2] = 0;
        ribVerticies[3] = 0.5f;
        ribVerticies[4] = 0.5f + slTex;
        ribVerticies[5] = -sw;
        ribVerticies[6] = 0;
        ribVerticies[7] = 0;
        ribVerticies[8] = 0.5f - swTex;
        ribVerticies[9] = 0.5f;
        ribVerticies[10] = 0;
        ribVerticies[11] = sl;
        ribVerticies[12] = 0;
        ribVerticies[13] = 0.5f;
        ribVerticies[14] = 0.5f + slTex;
        ribVerticies[15] = sw;
        ribVerticies[16] = 0;
        ribVerticies[17] = 0;
        ribVerticies[18] = 0.5f + swTex;
        ribVerticies[19] = 0.5f;

        shape1Def.shape = shape1;
        shape1Def.restitution = 0;
        shape1Def.density = 0.01f;
        pendulumBody.createFixture(shape1Def);
        // The fixture keeps its own copy of the shape, so the native shape can be freed right
        // after createFixture. The other three blades do the same.
        shape1.dispose();

        // blade pointing down
        FixtureDef shape2Def = new FixtureDef();
        PolygonShape shape2 = new PolygonShape();
        shape2.set(new Vector2[]{
                new Vector2(-sw, 0),
                new Vector2(0, -sl),
                new Vector2(sw, 0),
        });
        // Each blade fills 15 spine floats and 20 rib floats, so the second blade writes from
        // offsets 15 and 20.
        spineVerticies[15] = -sw;
        spineVerticies[16] = 0;
        spineVerticies[17] = 0;
        spineVerticies[18] = 0.5f - swTex;
        spineVerticies[19] = 0.5f;
        spineVerticies[20] = 0;
        spineVerticies[21] = -sl;
        spineVerticies[22] = 0;
        spineVerticies[23] = 0.5f;
        spineVerticies[24] = 0.5f - slTex;
        spineVerticies[25] = sw;
        spineVerticies[26] = 0;
        spineVerticies[27] = 0;
        spineVerticies[28] = 0.5f + swTex;
        spineVerticies[29] = 0.5f;
        ribVerticies[20] = 0;
        ribVerticies[21] = -sl;
        ribVerticies[22] = 0;
        ribVerticies[23] = 0.5f;
        ribVerticies[24] = 0.5f - slTex;
        ribVerticies[25] = -sw;
        ribVerticies[26] = 0;
        ribVerticies[27] = 0;
        ribVerticies[28] = 0.5f - swTex;
        ribVerticies[29] = 0.5f;
        ribVerticies[30] = 0;
        ribVerticies[31] = -sl;
        ribVerticies[32] = 0;
        ribVerticies[33] = 0.5f;
        ribVerticies[34] = 0.5f - slTex;
        ribVerticies[35] = sw;
        ribVerticies[36] = 0;
        ribVerticies[37] = 0;
        ribVerticies[38] = 0.5f + swTex;
        ribVerticies[39] = 0.5f;

        shape2Def.shape = shape2;
        shape2Def.restitution = 0;
        shape2Def.density = 0.01f;
        pendulumBody.createFixture(shape2Def);
        shape2.dispose();

        // blade pointing left
        FixtureDef shape3Def = new FixtureDef();
        PolygonShape shape3 = new PolygonShape();
        shape3.set(new Vector2[]{
                new Vector2(-sl, 0),
                new Vector2(0, -sw),
                new Vector2(0, sw),
        });
        spineVerticies[30] = -sl;
        spineVerticies[31] = 0;
        spineVerticies[32] = 0;
        spineVerticies[33] = 0.5f - slTex;
        spineVerticies[34] = 0.5f;
        spineVerticies[35] = 0;
        spineVerticies[36] = -sw;
        spineVerticies[37] = 0;
        spineVerticies[38] = 0.5f;
        spineVerticies[39] = 0.5f - swTex;
        spineVerticies[40] = 0;
        spineVerticies[41] = sw;
        spineVerticies[42] = 0;
        spineVerticies[43] = 0.5f;
        spineVerticies[44] = 0.5f + swTex;
        ribVerticies[40] = -sl;
        ribVerticies[41] = 0;
        ribVerticies[42] = 0;
        ribVerticies[43] = 0.5f - slTex;
        ribVerticies[44] = 0.5f;
        ribVerticies[45] = 0;
        ribVerticies[46] = -sw;
        ribVerticies[47] = 0;
        ribVerticies[48] = 0.5f;
        ribVerticies[49] = 0.5f - swTex;
        ribVerticies[50] = -sl;
        ribVerticies[51] = 0;
        ribVerticies[52] = 0;
        ribVerticies[53] = 0.5f - slTex;
        ribVerticies[54] = 0.5f;
        ribVerticies[55] = 0;
        ribVerticies[56] = sw;
        ribVerticies[57] = 0;
        ribVerticies[58] = 0.5f;
        ribVerticies[59] = 0.5f + swTex;

        shape3Def.shape = shape3;
        shape3Def.restitution = 0;
        shape3Def.density = 0.01f;
        pendulumBody.createFixture(shape3Def);
        shape3.dispose();

        // blade pointing right
        FixtureDef shape4Def = new FixtureDef();
        PolygonShape shape4 = new PolygonShape();
        shape4.set(new Vector2[]{
                new Vector2(sl, 0),
                new Vector2(0, sw),
                new Vector2(0, -sw),
        });
        spineVerticies[45] = sl;
        spineVerticies[46] = 0;
        spineVerticies[47] = 0;
        spineVerticies[48] = 0.5f + slTex;
        spineVerticies[49] = 0.5f;
        spineVerticies[50] = 0;
        spineVerticies[51] = sw;
        spineVerticies[52] = 0;
        spineVerticies[53] = 0.5f;
        spineVerticies[54] = 0.5f + swTex;
        spineVerticies[55] = 0;
        spineVerticies[56] = -sw;
        spineVerticies[57] = 0;
        spineVerticies[58] = 0.5f;
        spineVerticies[59] = 0.5f - swTex;
        ribVerticies[60] = sl;
        ribVerticies[61] = 0;
        ribVerticies[62] = 0;
        ribVerticies[63] = 0.5f + slTex;
        ribVerticies[64] = 0.5f;
        ribVerticies[65] = 0;
        ribVerticies[66] = -sw;
        ribVerticies[67] = 0;
        ribVerticies[68] = 0.5f;
        ribVerticies[69] = 0.5f - swTex;
        ribVerticies[70] = sl;
        ribVerticies[71] = 0;
        ribVerticies[72] = 0;
        ribVerticies[73] = 0.5f + slTex;
        ribVerticies[74] = 0.5f;
        ribVerticies[75] = 0;
        ribVerticies[76] = sw;
        ribVerticies[77] = 0;
        ribVerticies[78] = 0.5f;
        ribVerticies[79] = 0.5f + swTex;

        shape4Def.shape = shape4;
        shape4Def.restitution = 0;
        shape4Def.density = 0.01f;
        pendulumBody.createFixture(shape4Def);
        shape4.dispose();

        RevoluteJointDef joint = new RevoluteJointDef();
        // Both bodies sit at the anchor, so the local anchors are zero and the cross turns about
        // its own origin.
        joint.initialize(centerBody, pendulumBody, new Vector2(originX, originY));
        joint.motorSpeed = motorSpeed();
        // With a torque cap this large, the motor in practice holds motorSpeed however many balls
        // press on the light blades.
        joint.maxMotorTorque = 1E18f;
        joint.enableMotor = true;
        // Without a limit, the cross keeps making full turns.
        joint.enableLimit = false;
        game.getWorld().createJoint(joint);

        // Uploaded only after all four blades have written their slots in both arrays.
        spineMesh.setVertices(spineVerticies);
        ribMesh.setVertices(ribVerticies);

        tex = new Texture(Gdx.files.internal("data/tex_bg_512.png"));
        // The repeat wrap and nearest filtering apply to the texture sampled by both meshes.
        tex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    }

    @Override
    public void buildHud(StringBuilder top, StringBuilder bottom) {
        buildScoreLine(top, bottom);
    }

    @Override
    public void dispose() {
        tex.dispose();
        spineMesh.dispose();
        ribMesh.dispose();
    }

    @Override
    public double getSpeed() {
        return 1;
    }

    @Override
    public void addScore(int amount) {
        // A qualifying chain adds exactly one progress point whatever its size. On EASY a chain of
        // 9 counts once and a chain of 4 not at all.
        if (amount >= requiredScore()) {
            progress++;
            refreshText();
        }
    }

    @Override
    public void tick() {
        if (game.isRunning()) {
            // elapsedTime == 0 makes the first batch spawn at once. After that, a batch spawns
            // once more than 500 ms have passed.
            if (elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - 500) {
                elapsedTime = System.currentTimeMillis();
                spawnParticles();
            }

            // pull every ball towards the pivot
            for (Body b : game.getBallBodies()) {
                Vector2 v = b.getPosition();
                // The impulse is -0.001 times the offset from the pivot, so it grows with
                // distance: a ball at (2.8, 2.4) gets (-0.001, 0). It is applied at the ball's
                // centre, so it adds no spin.
                b.applyLinearImpulse((v.x - 1.8f) * -0.001f, (v.y - 2.4f) * -0.001f, v.x, v.y, true);
            }
        }
    }

    @Override
    public Vector2 getGravity() {
        // Zero gravity leaves the pull in tick as the only steady force on the balls.
        return origin;
    }

    @Override
    public float getBallRadius() {
        return 0.15f;
    }

    @Override
    public int getTargetScore() {
        return 10;
    }

    @Override
    public String[] getHints() {
        // Hints are built from the number of chains needed and the minimum chain size.
        return game.listener.getChainsObjective(getTargetScore(), requiredScore());
    }

    @Override
    public boolean isIdleCheckActive() {
        return true;
    }
}
