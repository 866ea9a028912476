/*
 * Runs one level of a chain-matching ball game on libGDX and Box2D. create() builds the meshes,
 * textures, fonts and nine-patch buttons, loads the level into a new World and starts a thread
 * named "physics" that runs a GameLoop over this screen. Touch input extends a chain of same-type
 * balls, and on release the chain is queued for removal. Each removed ball becomes four
 * short-lived kinematic shards, which render() draws with the remaining balls, the chain links and
 * the HUD. Two fields drive the flow: outcome (NONE, WON, LOST, PAUSED) chooses the overlay
 * buttons and whether touches reach the chain, and state (PLAYING, END_ANIMATING, END_END) drives
 * the end fade. saveState copies the timers, counters and live bodies into the Level, and
 * resetLevel reads them back when the screen is created.
 */
package com.melnetor.antibiotic;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.melnetor.antibiotic.level.BodySpritePair;
import com.melnetor.antibiotic.level.GameMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GameScreen implements ApplicationListener, InputProcessor {

    /**
     * Reference world height, in the same units as the Box2D bodies; create() divides by it to
     * turn a world height into screen pixels for bottomMargin.
     */
    private static final float SCENE_HEIGHT = 4.8f;

    /**
     * Font data from the FreeType generator, rebuilt on each createFonts call and then wrapped in
     * the instance BitmapFonts.
     */
    private static FreeTypeFontGenerator.FreeTypeBitmapFontData bodyFontSource;
    private static FreeTypeFontGenerator.FreeTypeBitmapFontData captionFontSource;
    private static FreeTypeFontGenerator.FreeTypeBitmapFontData titleFontSource;
    /**
     * Five rows of 13 entries, one row per ball type 0–4. create() reads each entry as {u1, u2,
     * v1, v2} for one quad of ballMesh. drawBalls uses columns 0–8 for the animated ball frames
     * and columns 9–12 for the four shard pieces.
     */
    public static float[][][] ballFrameUvs = {{{0.125F, 0.25F, 0.0F, 0.125F}, {0.25F, 0.375F, 0.0F, 0.125F},
            {0.375F, 0.5F, 0.0F, 0.125F}, {0.5F, 0.625F, 0.0F, 0.125F}, {0.625F, 0.75F, 0.0F, 0.125F},
            {0.75F, 0.875F, 0.0F, 0.125F}, {0.875F, 1.0F, 0.0F, 0.125F}, {0.0F, 0.125F, 0.125F, 0.25F},
            {0.125F, 0.25F, 0.125F, 0.25F}, {0.25F, 0.375F, 0.125F, 0.25F}, {0.375F, 0.5F, 0.125F, 0.25F},
            {0.5F, 0.625F, 0.125F, 0.25F}, {0.625F, 0.75F, 0.125F, 0.25F}},
            {{0.75F, 0.875F, 0.125F, 0.25F}, {0.875F, 1.0F, 0.125F, 0.25F}, {0.0F, 0.125F, 0.25F, 0.375F},
            {0.125F, 0.25F, 0.25F, 0.375F}, {0.25F, 0.375F, 0.25F, 0.375F}, {0.375F, 0.5F, 0.25F, 0.375F},
            {0.5F, 0.625F, 0.25F, 0.375F}, {0.625F, 0.75F, 0.25F, 0.375F}, {0.75F, 0.875F, 0.25F, 0.375F},
            {0.875F, 1.0F, 0.25F, 0.375F}, {0.0F, 0.125F, 0.375F, 0.5F}, {0.125F, 0.25F, 0.375F, 0.5F},
            {0.25F, 0.375F, 0.375F, 0.5F}},
            {{0.375F, 0.5F, 0.375F, 0.5F}, {0.5F, 0.625F, 0.375F, 0.5F}, {0.625F, 0.75F, 0.375F, 0.5F},
            {0.75F, 0.875F, 0.375F, 0.5F}, {0.875F, 1.0F, 0.375F, 0.5F}, {0.0F, 0.125F, 0.5F, 0.625F},
            {0.125F, 0.25F, 0.5F, 0.625F}, {0.25F, 0.375F, 0.5F, 0.625F}, {0.375F, 0.5F, 0.5F, 0.625F},
            {0.5F, 0.625F, 0.5F, 0.625F}, {0.625F, 0.75F, 0.5F, 0.625F}, {0.75F, 0.875F, 0.5F, 0.625F},
            {0.875F, 1.0F, 0.5F, 0.625F}},
            {{0.0F, 0.125F, 0.625F, 0.75F}, {0.125F, 0.25F, 0.625F, 0.75F}, {0.25F, 0.375F, 0.625F, 0.75F},
            {0.375F, 0.5F, 0.625F, 0.75F}, {0.5F, 0.625F, 0.625F, 0.75F}, {0.625F, 0.75F, 0.625F, 0.75F},
            {0.75F, 0.875F, 0.625F, 0.75F}, {0.875F, 1.0F, 0.625F, 0.75F}, {0.0F, 0.125F, 0.75F, 0.875F},
            {0.125F, 0.25F, 0.75F, 0.875F}, {0.25F, 0.375F, 0.75F, 0.875F}, {0.375F, 0.5F, 0.75F, 0.875F},
            {0.5F, 0.625F, 0.75F, 0.875F}},
            {{0.625F, 0.75F, 0.75F, 0.875F}, {0.75F, 0.875F, 0.75F, 0.875F}, {0.875F, 1.0F, 0.75F, 0.875F},
            {0.0F, 0.125F, 0.875F, 1.0F}, {0.125F, 0.25F, 0.875F, 1.0F}, {0.25F, 0.375F, 0.875F, 1.0F},
            {0.375F, 0.5F, 0.875F, 1.0F}, {0.5F, 0.625F, 0.875F, 1.0F}, {0.625F, 0.75F, 0.875F, 1.0F},
            {0.75F, 0.875F, 0.875F, 1.0F}, {0.875F, 1.0F, 0.875F, 1.0F}, {0.0F, 0.125F, 1.0F, 1.125F},
            {0.125F, 0.25F, 1.0F, 1.125F}}};
    private BitmapFont titleFont;
    private BitmapFont bodyFont;
    private BitmapFont captionFont;
    private Texture ballAtlas;
    private Texture backgroundTexture;
    private Texture blurTexture;
    private Mesh backgroundMesh;
    World world;
    private float hudX;
    private float hudY;
    private float leftX;
    private float rightX;
    private long startTime;
    private float arenaHalfWidth;
    private float arenaTopY;
    private float bgLeftU;
    private float bgRightU;
    private Texture heyzapTexture;
    /**
     * Strength of the end or pause dim layer, from 0 up to a cap of 0.9; render() steps it and
     * drawEndFade uses it as the alpha.
     */
    private float endFadeAlpha;
    Vector2 dragPosition;
    Body draggedBody;
    Body previousBody;
    private long stateChangedAt;
    /**
     * Lowest y reached by the last toast layout in drawHud. It stays 0 until the first layout, and
     * drawHud uses it to offset the overlay buttons.
     */
    private int toastY;
    /**
     * Cycles through ballTrailMeshes, so each link drawn in a frame takes different jagged shapes.
     */
    private int trailIndex;
    /**
     * drawBalls masks it with 15 to choose a ball's animation step.
     */
    int frameCounter;
    private int bottomMargin;
    private int topMargin;
    private int ballsCleared;
    /**
     * Time of the last pause(). resumeGame adds the pause length to startTime, and elapsedSeconds
     * stops at this value while the outcome is PAUSED.
     */
    private long pausedAt;
    private Texture logoTexture;
    private Mesh logoMesh;
    private NinePatch redFrame;
    private NinePatch blueFrame;
    private NinePatch greenFrame;
    private NinePatch grayFrame;
    private NinePatch pinkFrame;
    private NinePatch orangeNinePatch;
    private TextureRegion btnRed;
    private TextureRegion btnBlue;
    private TextureRegion btnGreenRegion;
    private TextureRegion btnGray;
    private TextureRegion btnPink;
    private TextureRegion btnOrange;
    private GameLoop physicsThreadRunner;
    private Thread physicsThread;
    private int buttonMarginX;
    private int buttonMarginY;
    private int smallMarginY;
    /**
     * Horizontal texture range of backgroundMesh. It may run past 0..1 on wide screens, which the
     * Repeat wrap of the background texture allows.
     */
    private float ballLeftU;
    private float ballRightU;
    private GameRecord toasts;
    private int menuY;
    private boolean disposed;
    Score scoreResult;
    public PhaseState state;
    public GameState outcome;
    public Mesh ballMesh;
    public Texture bgTileTexture;
    public float viewWidth;
    public float viewHeight;
    public float worldWidth;
    public float worldHeight;
    public com.badlogic.gdx.graphics.g2d.BitmapFontCache titleStyleLabel;
    public com.badlogic.gdx.graphics.g2d.BitmapFontCache bodyLabel;
    public com.badlogic.gdx.graphics.g2d.BitmapFontCache captionLabel;
    public Mesh ringMesh;
    private Camera camera;
    private SceneRenderer physicsRenderer;
    private SpriteBatch spriteBatchShapes;
    Vector3 touchPoint = new Vector3();
    Vector2 tmpVector = new Vector2();
    /**
     * Vertex offset into ballMesh for each [type][column] quad, filled in create(); each quad
     * spans six vertices from its offset.
     */
    public int[][] ballFrameOffsets;
    /**
     * Thirty-two jagged link meshes built once in create(), each with its own random inner points.
     */
    private Mesh[] ballTrailMeshes;
    /**
     * Type of the chain being built. Integer.MAX_VALUE means no chain, and type 4 passes the type
     * of the body before it along the chain.
     */
    int lastBallType;
    List chainBodies;
    private List<Body> ballBodies;
    /**
     * Shard bodies from removeQueuedBodies and loadLevel. The list is synchronized, and
     * updateBodies destroys each shard after 4000 ms.
     */
    private List spawnedBodies;
    /**
     * Balls waiting to become shards. Bodies are only destroyed in removeQueuedBodies, which
     * drains this list under its lock.
     */
    private List bodiesToRemove;
    /**
     * Starts at 3, so updateLongestChain reports only chains of four or more.
     */
    private int longestChain;
    private List overlays;
    int touchedBallType;
    /**
     * checkEmptyChain clears this before each probe query and reads it after; true means some ball
     * can still start a chain.
     */
    boolean chainPossible;
    /**
     * Counts consecutive checkEmptyChain calls that found no possible chain; lose() runs when it
     * reaches the level's idle limit.
     */
    private int idleFrames;
    private QueryCallback ballQueryCallback;
    private StringBuilder timeBuilder;
    private int lastSeconds;
    private long lastToastId;
    private boolean firstTouch;
    /**
     * handleTap resets this pair through clearHover before each query. updateChain then reads
     * hoverBody as the body the tap picked.
     */
    float hoverDistance;
    Body hoverBody;
    QueryCallback hoverCallback;
    Vector3 queryPoint;
    private GameScreen activeScreen;
    com.melnetor.antibiotic.level.Level levelModel;
    private float chainRadius;
    /**
     * Chain links are compared as squared lengths against this value, so no square root is taken.
     */
    float chainRadiusSq;
    Level levelRef;
    public GameController listener;
    private GameStateListener feedback;
    private float timeStep;
    long timeStepNanos;
    private float stepsPerMillisecond;
    /**
     * Half-width of the square that handleTap searches around a touch: four ball radii.
     */
    private float tapQueryRange;

    /**
     * Sets up collections, callbacks and the physics timing from the level model. No GL or Box2D
     * objects exist until create() runs.
     */
    public GameScreen(Level level, GameController listener, GameStateListener feedback) {
        ballFrameOffsets = new int[5][13];
        ballTrailMeshes = new Mesh[32];
        lastBallType = Integer.MAX_VALUE;
        chainBodies = new ArrayList();
        ballBodies = new ArrayList();
        spawnedBodies = Collections.synchronizedList(new ArrayList());
        bodiesToRemove = Collections.synchronizedList(new ArrayList());
        longestChain = 3;
        overlays = new ArrayList();
        touchedBallType = -1;
        chainPossible = false;
        idleFrames = 0;
        ballQueryCallback = new ObstacleQuery(this);
        timeBuilder = new StringBuilder(5);
        lastSeconds = 0;
        lastToastId = 0L;
        firstTouch = true;
        hoverDistance = Float.MAX_VALUE;
        hoverBody = null;
        hoverCallback = new NearestBallQuery(this);
        queryPoint = new Vector3();

        if (activeScreen != null) {
            activeScreen.dispose();
            activeScreen = null;
        }
        activeScreen = this;

        // The level model is built from the saved Level's mode, number and pack. Its chain radius,
        // speed and ball radius feed the fields set below.
        levelModel = GameFactory.createGame(level.mode, level.levelNumber, level.pack, listener);
        chainRadius = levelModel.getChainRadius();
        chainRadiusSq = chainRadius * chainRadius;
        levelRef = level;
        this.listener = listener;
        this.feedback = feedback;

        // At speed 1 a step is 0.01 s, so timeStepNanos is 10,000,000; at speed 2 the step is
        // 0.005 s and 5,000,000 ns.
        timeStep = (float) (0.01f / levelModel.getSpeed());
        timeStepNanos = (long) (timeStep * 1e9);
        // Physics steps per millisecond, growing with speed: 0.1 at speed 1, 0.2 at speed 2.
        stepsPerMillisecond = 0.001f / timeStep;
        tapQueryRange = levelModel.getBallRadius() * 4;
    }

    /**
     * physicsThreadRunner must have been set by startPhysicsThread before this is called. The join
     * waits at most 500 ms. The thread reference is cleared even if the join times out, which lets
     * resumeGame start a fresh thread.
     */
    private void stopPhysicsThread() {
        physicsThreadRunner.stop();
        if (physicsThread != null) {
            try {
                physicsThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            physicsThread = null;
        }
    }

    private float square(float a) {
        return a * a;
    }

    /**
     * Compares positions without a square root, which matches the squared chain radius used
     * elsewhere.
     */
    private float distanceSquared(Body a, Body b) {
        Vector2 posA2 = a.getPosition();
        Vector2 posB2 = b.getPosition();
        return square(posA2.x - posB2.x) + square(posA2.y - posB2.y);
    }

    /**
     * createBallBody places the body and adds it to ballBodies. The angle, velocities and body
     * type are then reapplied so a saved ball comes back moving as it was. The type is set last,
     * so a saved non-dynamic body keeps its type.
     */
    private Body createBallBodyWithState(UserData data, float x, float y, float angle, Vector2 lv, float av, BodyDef.BodyType bodyType) {
        Body b = createBallBody(data, x, y);
        b.setTransform(x, y, angle);
        b.setLinearVelocity(lv);
        b.setAngularVelocity(av);
        b.setType(bodyType);
        return b;
    }

    /**
     * The last two arguments become the camera centre, not a size; create() passes (1.8, 2.4), the
     * middle of a 3.6 × 4.8 area.
     */
    private void setCamera(float renderingAreaWidth, float renderingAreaHeight, float worldViewportWidth, float worldViewportHeight) {
        camera.viewportWidth = renderingAreaWidth;
        camera.viewportHeight = renderingAreaHeight;
        camera.position.set(worldViewportWidth, worldViewportHeight, 0f);
        camera.update();
    }

    /**
     * A duration of -1 makes the toast set never expire (Long.MAX_VALUE). Any other value expires
     * that many milliseconds from now; drawHud drops the set once its time has passed.
     */
    private void showToasts(long duration, boolean twoColumns, int menuY, List labels) {
        toasts = new GameRecord();
        toasts.setItems(labels);
        toasts.setTwoColumns(twoColumns);
        toasts.setExpiresAt(duration == -1 ? Long.MAX_VALUE : System.currentTimeMillis() + duration);
        toasts.setY(menuY);
    }

    /**
     * Each string becomes one label. largeText picks font size 2 (bodyFont) and otherwise size 1
     * (titleFont), through fontForSize.
     */
    private void showMessage(long duration, boolean largeText, boolean twoColumns, int y, String... text) {
        List toasts = new ArrayList();
        for (String str : text) {
            toasts.add(new Label(str, largeText ? 2 : 1, GameColors.TOAST_TEXT));
        }
        showToasts(duration, twoColumns, y, toasts);
    }

    /**
     * The logo mesh has its corner at the origin, so the translation sets its lower-left corner.
     * Translating back afterwards restores the matrix for the draws that follow.
     */
    private void drawLogo(GL10 gl) {
        logoTexture.bind();
        gl.glTranslatef(arenaHalfWidth, arenaTopY, 0f);
        logoMesh.render(GL10.GL_TRIANGLES);
        gl.glTranslatef(-arenaHalfWidth, -arenaTopY, 0f);
    }

    /**
     * The blur texture is drawn over the whole background quad, tinted black at the given alpha.
     * The logo is then drawn untinted at the same alpha on top.
     */
    private void drawEndFade(GL10 gl, float alpha) {
        blurTexture.bind();
        gl.glColor4f(0, 0, 0, alpha);
        backgroundMesh.render(GL10.GL_TRIANGLES);
        gl.glColor4f(1, 1, 1, alpha);
        drawLogo(gl);
    }

    /**
     * Only the font's ascent is changed, to 1.4 times the pixel size it was generated at; at size
     * 31 that is 43.4.
     */
    private void setFontSmoothing(BitmapFont font, float size) {
        BitmapFont.BitmapFontData data = font.getData();
        data.ascent = size * 1.4f;
    }

    /**
     * The shard is kinematic and gets no fixture, so it keeps its set velocity and touches
     * nothing. Its UserData is a copy of the removed ball's data, tagged with the piece index that
     * drawBalls uses to pick column piece + 9.
     */
    private void spawnShard(UserData data, Vector2 pos, float angle, Vector2 lin, int shard) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.KinematicBody;
        Body body = world.createBody(def);
        body.setSleepingAllowed(false);
        UserData ud = new UserData(data);
        body.setUserData(ud);
        ud.setPiece(shard);
        body.setTransform(pos.x, pos.y, angle);
        body.setLinearVelocity(lin);
        spawnedBodies.add(body);
    }

    /**
     * Rebuilds the overlay buttons for an outcome under the overlays lock, which drawHud also
     * takes. Buttons are 0.65 × screen width, stacked downward from menuY, each lower by 1.3 times
     * the previous button's height.
     */
    void applyOutcome(GameState outcome) {
        // The lock is on the overlays list itself; drawHud takes the same lock while it draws the
        // buttons.
        synchronized (overlays) {
            int w = (int) (Gdx.graphics.getWidth() * 0.65f);
            this.outcome = outcome;
            // A local copy is used, so stacking the buttons downward never changes the menuY
            // field.
            int menuY = this.menuY;
            if (outcome == GameState.NONE) {
                overlays.clear();
                // A zero-length message expires at once, so drawHud clears any toast still showing
                // when play resumes.
                showMessage(0, true, false, topMargin, "");
            } else if (outcome == GameState.WON) {
                overlays.clear();
                if (levelModel.hasNextLevel()) {
                    TextButton nextButton = new TextButton(str(7), Gdx.graphics.getWidth() / 2, menuY, blueFrame, orangeNinePatch, GameColors.BLUE_TINT, titleFont, w, new NextLevelHandler(this));
                    overlays.add(nextButton);
                    menuY -= (nextButton.getHeight() * 1.3f);
                }
                TextButton undoButton = new TextButton(str(8), Gdx.graphics.getWidth() / 2, menuY, greenFrame, orangeNinePatch, GameColors.TEAL_TINT, titleFont, w, new UndoHandler(this));
                overlays.add(undoButton);
                menuY -= (undoButton.getHeight() * 1.3f);
                TextButton menuButton = new TextButton(str(9), Gdx.graphics.getWidth() / 2, menuY, redFrame, orangeNinePatch, GameColors.RED_TINT, titleFont, w, new MenuHandler(this));
                overlays.add(menuButton);
                // Button texts come from listener.getText by index. Both the text and each
                // handler's action are defined outside this class.
                if (listener.showsCheckinButton()) {
                    // For a screen width of 480, the button is 160 square and placed at x 329.
                    int size = (int) (Gdx.graphics.getWidth() / 3f);
                    PlayfieldSprite heyzapButton = new PlayfieldSprite(heyzapTexture, (int) (1.02f * Gdx.graphics.getWidth() - size), size / 2 + bottomMargin, new ShootAction(this));
                    overlays.add(heyzapButton);
                }
            } else if (outcome == GameState.LOST) {
                overlays.clear();
                TextButton skipButton = new TextButton(str(10), Gdx.graphics.getWidth() / 2, menuY, greenFrame, orangeNinePatch, GameColors.TEAL_TINT, titleFont, w, new SkipHandler(this));
                overlays.add(skipButton);
                menuY -= (skipButton.getHeight() * 1.3f);
                if (levelModel.hasNextLevel()) {
                    TextButton helpButton = new TextButton(str(16), Gdx.graphics.getWidth() / 2, menuY, blueFrame, orangeNinePatch, GameColors.BLUE_TINT, titleFont, w, new HelpHandler(this));
                    overlays.add(helpButton);
                    menuY -= (helpButton.getHeight() * 1.3f);
                }
                TextButton shareButton = new TextButton(str(9), Gdx.graphics.getWidth() / 2, menuY, redFrame, orangeNinePatch, GameColors.RED_TINT, titleFont, w, new ShareHandler(this));
                overlays.add(shareButton);
            } else if (outcome == GameState.PAUSED) {
                // The pause message never expires, so it stays until applyOutcome(NONE) replaces
                // it.
                showMessage(-1, true, false, topMargin, "GAME PAUSED");
                overlays.clear();
                TextButton resumeButton = new TextButton(str(15), Gdx.graphics.getWidth() / 2, menuY, blueFrame, orangeNinePatch, GameColors.BLUE_TINT, titleFont, w, new ResetCallback(this));
                overlays.add(resumeButton);
                menuY -= (resumeButton.getHeight() * 1.3f);
                TextButton quitButton = new TextButton(str(12), Gdx.graphics.getWidth() / 2, menuY, greenFrame, orangeNinePatch, GameColors.TEAL_TINT, titleFont, w, new QuitHandler(this));
                overlays.add(quitButton);
                menuY -= (quitButton.getHeight() * 1.3f);
                if (levelModel.hasNextLevel()) {
                    TextButton hintButton = new TextButton(str(16), Gdx.graphics.getWidth() / 2, menuY, pinkFrame, orangeNinePatch, GameColors.BLUE_TINT, titleFont, w, new HintHandler(this));
                    overlays.add(hintButton);
                    menuY -= (hintButton.getHeight() * 1.3f);
                }
                TextButton replayButton = new TextButton(str(13), Gdx.graphics.getWidth() / 2, menuY, grayFrame, orangeNinePatch, GameColors.GREY_TINT, titleFont, w, new ReplayHandler(this));
                overlays.add(replayButton);
                menuY -= (replayButton.getHeight() * 1.3f);
                TextButton menuButton = new TextButton(str(9), Gdx.graphics.getWidth() / 2, menuY, redFrame, orangeNinePatch, GameColors.RED_TINT, titleFont, w, new PauseMenuHandler(this));
                overlays.add(menuButton);
            }
        }
    }

    /**
     * Notifies the listener. checkWin and lose assign state directly and skip this call, so the
     * listener hears of the end only when render() reaches END_END.
     */
    private void setState(PhaseState state) {
        this.state = state;
        listener.onPhaseChanged(state);
    }

    private void loadLevel(Level level) {
        // Each load starts a fresh World with the level's gravity, with body sleeping enabled and
        // continuous collision off. resetLevel disposes any previous world first.
        world = new World(levelModel.getGravity(), true);
        world.setContinuousPhysics(false);
        levelModel.load(this);
        // Both spawn lists come from the Level; after saveState they hold the balls and shards
        // that were alive at that moment.
        for (BodyDefinition def : (List<BodyDefinition>) level.ballSpawns) {
            createBallBodyWithState(def.shape, def.position.x, def.position.y, def.rotation, def.velocity, def.angularVelocity, def.bodyType);
        }
        for (BodyDefinition def : (List<BodyDefinition>) level.fragmentSpawns) {
            spawnShard(def.shape, def.position, def.rotation, def.velocity, def.groupIndex);
        }
    }

    /**
     * camera.unproject turns the touch pixel (y down) into world coordinates. With a ball radius
     * of 0.1, the search box is 0.8 wide around that point.
     */
    private void handleTap(int x, int y) {
        queryPoint.x = x;
        queryPoint.y = y;
        camera.unproject(queryPoint);
        float queryRange = tapQueryRange;
        float xMin = queryPoint.x - queryRange;
        float xMax = queryPoint.x + queryRange;
        float yMin = queryPoint.y - queryRange;
        float yMax = queryRange + queryPoint.y;
        // The hover is cleared before the query, so a body picked by an earlier tap is not carried
        // into this one.
        clearHover();
        world.QueryAABB(hoverCallback, xMin, yMin, xMax, yMax);
        // updateChain reads hoverBody, which the query may have set.
        updateChain();
    }

    /**
     * Drawn with the SpriteBatch's own projection, so all positions here are in screen pixels.
     */
    private void drawHud(GL10 gl) {
        spriteBatchShapes.begin();
        if (state != PhaseState.END_END) {
            titleStyleLabel.draw(spriteBatchShapes);
            bodyLabel.draw(spriteBatchShapes);
            // The time text is rebuilt only when the whole second changes. For example, 75 s gives
            // "1:15" and 65 s gives "1:05".
            if (levelModel.isTimed()) {
                int seconds = elapsedSeconds();
                if (seconds != lastSeconds) {
                    lastSeconds = seconds;
                    int m = seconds / 60;
                    int s = seconds - (m * 60);
                    timeBuilder.setLength(0);
                    timeBuilder.append(m).append(':');
                    if (s < 10) timeBuilder.append('0');
                    timeBuilder.append(s);
                    captionLabel.setText(timeBuilder, hudX, hudY);
                }
                captionLabel.draw(spriteBatchShapes);
            }
        }
        // An expired set is dropped here, which is how timed messages disappear.
        if (toasts != null) {
            if (toasts.getExpiresAt() > System.currentTimeMillis()) {
                // Layout is computed only once for each toast set id. It sets each label's x and y
                // and moves down 1.3 line heights per row.
                if (lastToastId != toasts.getId()) {
                    int toastY = toasts.getY();
                    lastToastId = toasts.getId();
                    int index = 0;
                    for (Label toast : (List<Label>) toasts.getItems()) {
                        BitmapFont font = fontForSize(toast.fontSize);
                        BitmapFont.TextBounds layout = font.getBounds(toast.text);
                        toast.y = toastY;
                        // In two-column mode, even items go at leftX and odd items at rightX, and
                        // the row moves down after each odd item. Items 0 and 1 share the first
                        // row, 2 and 3 the next.
                        if (toasts.isTwoColumns()) {
                            toast.x = (index % 2 == 0) ? (leftX) : (rightX);
                            if (index % 2 != 0) toastY = (int) (toastY - layout.height * 1.3f);
                        } else {
                            toast.x = (Gdx.graphics.getWidth() - layout.width) / 2f;
                            toastY = (int) (toastY - layout.height * 1.3f);
                        }
                        index++;
                    }
                    this.toastY = toastY;
                }
                int counter = 0;
                for (Label toast : (List<Label>) toasts.getItems()) {
                    BitmapFont fnt = fontForSize(toast.fontSize);
                    // dark outline drawn around the text
                    fnt.setColor(GameColors.NAVY_TINT);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x - 2, toast.y - 2);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x - 2, toast.y + 2);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x + 2, toast.y - 2);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x + 2, toast.y + 2);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x - 2, toast.y + -0);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x + 2, toast.y + 0);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x + 0, toast.y + -2);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x + 0, toast.y + 2);
                    fnt.setColor(toast.scale);
                    fnt.draw(spriteBatchShapes, toast.text, toast.x, toast.y);
                    counter++;
                }
            } else {
                toasts = null;
            }
        }

        synchronized (overlays) {
            if (overlays.size() > 0) {
                // With no toast laid out the offset is 0. Otherwise it is toastY − menuY −
                // buttonMarginY/2; for example, 200 − 320 − 15 = −135 is passed to each overlay's
                // draw.
                int offset = (toastY == 0) ? 0 : (toastY - menuY - buttonMarginY / 2);
                for (HitTarget overlay : (List<HitTarget>) overlays) {
                    if (overlay != null) overlay.draw(spriteBatchShapes, titleFont, offset);
                }
            }
        }
        spriteBatchShapes.end();
    }

    /**
     * Points the shared drag fields at this ball and takes the ball's colour as the touched type.
     * checkEmptyChain relies on this state being set before each probe query.
     */
    private void beginDrag(Body ball) {
        chainPossible = false;
        draggedBody = ball;
        previousBody = null;
        touchedBallType = ((UserData) ball.getUserData()).getColorIndex();
        dragPosition = ball.getPosition();
    }

    /**
     * Size 0 selects captionFont, size 1 titleFont and size 2 bodyFont; any other size returns
     * null.
     */
    private BitmapFont fontForSize(int size) {
        BitmapFont font = null;
        switch (size) {
            case 0:
                font = captionFont;
                break;
            case 1:
                font = titleFont;
                break;
            case 2:
                font = bodyFont;
                break;
        }
        return font;
    }

    private void drawBackground(GL10 gl) {
        backgroundTexture.bind();
        backgroundMesh.render(GL10.GL_TRIANGLES);
    }

    /**
     * Decides whether b may extend the chain; the caller appends it. An empty chain takes any body
     * and sets the chain's type. After that, b must match lastBallType, or the chain so far must be
     * type 4, or b must be type 4 on a level where that type may join anything. A body already in
     * the chain is refused. The new body must also lie within chainRadius of the chain's last body,
     * compared as squared distances. Joining with a type-4 body leaves lastBallType unchanged, so
     * the chain's type carries across it. Any exception counts as a refusal.
     */
    private boolean tryAddToChain(Body b) {
        // Exceptions are caught, printed and reported as a refusal through the return at the end.
        try {
            UserData ud = (UserData) b.getUserData();
            if (chainBodies.size() == 0) {
                // The first body sets the chain type from its own colour.
                lastBallType = ud.getColorIndex();
                return true;
            } else if (ud.getColorIndex() == lastBallType ||
                    lastBallType == 4 ||
                    (levelModel.hasWildcardBalls() && ud.getColorIndex() == 4)) {
                if (chainBodies.contains(b)) {
                    return false;
                }
                float distSquared = distanceSquared((Body) chainBodies.get(chainBodies.size() - 1), b);
                if (distSquared <= chainRadiusSq) {
                    // A type-4 body leaves the chain type as it was.
                    if (ud.getColorIndex() != 4) {
                        lastBallType = ud.getColorIndex();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String str(int i) {
        return listener.getText(i);
    }

    /**
     * Drawing order is level shapes as line strips, level drawing, enabled balls, chain links,
     * shards and then the level overlay; each later layer draws over the earlier ones.
     */
    private void drawBalls(GL10 gl) {
        bgTileTexture.bind();
        List extras = levelModel.getShapes();
        gl.glLineWidth(2f);
        for (BodySpritePair go : (List<BodySpritePair>) extras) {
            gl.glPushMatrix();
            Body body = go.getBody();
            Vector2 p = body.getTransform().getPosition();
            gl.glTranslatef(p.x, p.y, 0);
            // Box2D angles are radians; glRotatef takes degrees.
            gl.glRotatef(body.getAngle() * MathUtils.radiansToDegrees, 0f, 0f, 1f);
            go.getSprite().render(GL10.GL_LINE_STRIP);
            gl.glPopMatrix();
        }
        levelModel.draw(gl);
        ballAtlas.bind();
        for (int i = 0; i < ballBodies.size(); i++) {
            gl.glPushMatrix();
            Body theBall = (Body) ballBodies.get(i);
            UserData ud = (UserData) theBall.getUserData();
            if (ud.enabled) {
                int type = ud.getColorIndex();
                // The animation step comes from the ball's colour sequence at frameCounter & 15,
                // and values above 8 fold back as 15 − value. For example, 12 becomes 3.
                int frame2 = ud.colorSequence[frameCounter & 15];
                if (frame2 > 8) frame2 = 15 - frame2;
                // Type -1 is drawn with row 4 of the frame table.
                if (type == -1) type = 4;
                Vector2 p = theBall.getPosition();
                float rot = theBall.getAngle() * MathUtils.radiansToDegrees;
                gl.glTranslatef(p.x, p.y, 0);
                gl.glRotatef(rot, 0, 0, 1);
                float scale = ud.getScale();
                gl.glScalef(scale, scale, 0);
                int offset = ballFrameOffsets[type][frame2];
                // Six vertices from the offset make the two triangles of this type and frame.
                ballMesh.render(GL10.GL_TRIANGLES, offset, 6);
                gl.glPopMatrix();
            }
        }
        // Each link is placed at body A, turned toward body B (Vector2.angle is in degrees) and
        // stretched in x by the distance. The link mesh spans x 0..1, so it then reaches from A to
        // B.
        if (chainBodies.size() > 1) {
            for (int i = 1; i < chainBodies.size(); i++) {
                gl.glPushMatrix();
                Vector2 posA = ((Body) chainBodies.get(i - 1)).getPosition();
                float ax = posA.x, ay = posA.y;
                Vector2 posB = ((Body) chainBodies.get(i)).getPosition();
                float distance = posB.dst(ax, ay);
                posB.x -= ax;
                posB.y -= ay;
                gl.glTranslatef(ax, ay, 0);
                gl.glRotatef(posB.angle(), 0, 0, 1);
                gl.glScalef(distance, 1, 1);
                for (int k = 0; k < 3; k++) {
                    // Three link meshes are drawn for each link, and the index wraps at 32.
                    if (++trailIndex >= ballTrailMeshes.length) trailIndex = 0;
                    ballTrailMeshes[trailIndex].render(GL10.GL_TRIANGLE_STRIP);
                }
                gl.glPopMatrix();
            }
        }
        for (int i = 0; i < spawnedBodies.size(); i++) {
            Body theBall = (Body) spawnedBodies.get(i);
            UserData ud = (UserData) theBall.getUserData();
            if (ud == null) continue;
            gl.glPushMatrix();
            int type = ud.getColorIndex();
            if (type == -1) type = 4;
            Vector2 p = theBall.getPosition();
            float rot = theBall.getAngle() * MathUtils.radiansToDegrees;
            gl.glTranslatef(p.x, p.y, 0);
            gl.glRotatef(rot, 0, 0, 1);
            gl.glScalef(1, 1, 0);
            // Shards use columns 9–12 of their type's row, chosen by piece index 0–3.
            int offset = ballFrameOffsets[type][ud.getPiece() + 9];
            ballMesh.render(GL10.GL_TRIANGLES, offset, 6);
            gl.glPopMatrix();
        }
        levelModel.drawOverlay(gl);
    }

    /**
     * Only a chain longer than every earlier one is reported. With the starting value of 3, a
     * chain of 5 shows "LONGEST CHAIN 5" for 3000 ms and becomes the new record.
     */
    private void updateLongestChain(int chainBodyCount) {
        if (chainBodyCount > longestChain) {
            longestChain = chainBodyCount;
            showMessage(3000, true, false, topMargin, "LONGEST CHAIN " + chainBodyCount);
        }
    }

    /**
     * A screen width of 320 or less selects the 1024 assets; anything larger selects the 2048 ones.
     */
    private boolean isSmallScreen() {
        return Gdx.graphics.getWidth() <= 320;
    }

    /**
     * Each 128-pixel button image becomes a nine-patch with 14-pixel fixed borders. dispose()
     * frees these textures through the regions.
     */
    private void createButtonRegions() {
        btnRed = new TextureRegion(new Texture(Gdx.files.internal("data/btn_red.png")), 0, 0, 128, 128);
        btnBlue = new TextureRegion(new Texture(Gdx.files.internal("data/btn_blue.png")), 0, 0, 128, 128);
        btnGreenRegion = new TextureRegion(new Texture(Gdx.files.internal("data/btn_green.png")), 0, 0, 128, 128);
        btnGray = new TextureRegion(new Texture(Gdx.files.internal("data/btn_gray.png")), 0, 0, 128, 128);
        btnPink = new TextureRegion(new Texture(Gdx.files.internal("data/btn_pink.png")), 0, 0, 128, 128);
        btnOrange = new TextureRegion(new Texture(Gdx.files.internal("data/btn_orange.png")), 0, 0, 128, 128);
        redFrame = new NinePatch(btnRed, 14, 14, 14, 14);
        blueFrame = new NinePatch(btnBlue, 14, 14, 14, 14);
        greenFrame = new NinePatch(btnGreenRegion, 14, 14, 14, 14);
        grayFrame = new NinePatch(btnGray, 14, 14, 14, 14);
        pinkFrame = new NinePatch(btnPink, 14, 14, 14, 14);
        orangeNinePatch = new NinePatch(btnOrange, 14, 14, 14, 14);
    }

    private void createFonts() {
        // Font pixel sizes follow screen height; at 800 they are 31, 48 and 16. The font data sits
        // in static fields shared by every GameScreen.
        buttonMarginY = (int) (Gdx.graphics.getHeight() * 0.039583333f);
        buttonMarginX = (int) (Gdx.graphics.getHeight() * 0.06041666f);
        smallMarginY = (int) (Gdx.graphics.getHeight() * 0.020833332f);

        System.currentTimeMillis();
        FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("data/RobinGraffitiFilledin.ttf"));
        // Glyphs are generated only for uppercase letters, digits and ":/-!", so any other
        // character has no glyph in these fonts.
        titleFontSource = gen.generateData(buttonMarginY, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:/-!", false);
        bodyFontSource = gen.generateData(buttonMarginX, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:/-!", false);
        captionFontSource = gen.generateData(smallMarginY, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:/-!", false);
        gen.dispose();

        titleFont = new BitmapFont(titleFontSource, titleFontSource.getTextureRegion(), false);
        setFontSmoothing(titleFont, buttonMarginY);
        bodyFont = new BitmapFont(bodyFontSource, bodyFontSource.getTextureRegion(), false);
        setFontSmoothing(bodyFont, buttonMarginX);
        captionFont = new BitmapFont(captionFontSource, captionFontSource.getTextureRegion(), false);
        setFontSmoothing(captionFont, smallMarginY);
        // Each font owns its glyph texture, so disposing the font frees that texture; pause()
        // relies on this and resume() builds the fonts again.
        titleFont.setOwnsTexture(true);
        bodyFont.setOwnsTexture(true);
        captionFont.setOwnsTexture(true);

        // Fixed-width digits keep the timer text the same width as its digits change.
        titleFont.setFixedWidthGlyphs("0123456789");
        bodyFont.setFixedWidthGlyphs("0123456789");
        captionFont.setFixedWidthGlyphs("0123456789");

        titleStyleLabel = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(titleFont);
        titleStyleLabel.setColor(GameColors.WHITE);
        // All three caches are built on titleFont and differ only in colour.
        bodyLabel = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(titleFont);
        bodyLabel.setColor(GameColors.BACKGROUND_TINT);
        captionLabel = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(titleFont);
        captionLabel.setColor(GameColors.BACKGROUND_TINT_DARK);
        // A cache that never had text cannot be drawn, so each starts out empty.
        titleStyleLabel.setText("", 0, 0);
        bodyLabel.setText("", 0, 0);
        captionLabel.setText("", 0, 0);
    }

    /**
     * Frees any previous world and rebuilds the bodies from levelRef, then restores the timers,
     * counters, toasts and overlays saved with it. With no snapshot the level starts fresh and
     * shows its hints for 2500 ms. setState runs last, so the listener hears of the restored phase
     * after everything else is in place.
     */
    private void resetLevel() {
        if (world != null) world.dispose();
        loadLevel(levelRef);
        startTime = levelRef.getStartTime();
        pausedAt = levelRef.getPausedAt();
        ballsCleared = levelRef.getBallsCleared();
        longestChain = levelRef.getLongestChain();
        stateChangedAt = levelRef.getStateChangedAt();
        toasts = levelRef.getToasts();
        // Runs before the snapshot or start hints, and needs titleFont and the nine-patches, which
        // is why create() builds fonts and buttons before calling resetLevel.
        applyOutcome(levelRef.getOutcome());
        if (levelRef.getSnapshot() != null) levelModel.restoreState(levelRef.getSnapshot());
        else {
            levelModel.onStart();
            showMessage(2500, true, false, topMargin, levelModel.getHints());
        }
        setState(levelRef.getState());
    }

    // Probes every ball for a possible chain; the game is lost after too many checks without one.
    final void checkEmptyChain() {
        // Nothing happens when the level turns the idle check off or no balls exist.
        if (!levelModel.isIdleCheckActive() || ballBodies.size() <= 0) return;
        // Only bodies whose user data marks them as balls are probed.
        Set candidates = new HashSet();
        for (Body b : (List<Body>) ballBodies) {
            UserData ud = (UserData) b.getUserData();
            if (ud != null && ud.getKind() == EntityType.BALL) {
                candidates.add(b);
            }
        }
        for (Body candidate : (Set<Body>) candidates) {
            // Each probe covers a square of half-width chainRadius around the candidate.
            float radius = chainRadius;
            Vector2 pos = candidate.getPosition();
            float xMin = pos.x - radius;
            float xMax = pos.x + radius;
            float yMin = pos.y - radius;
            float yMax = radius + pos.y;
            // beginDrag clears chainPossible and points the shared drag fields at this ball before
            // the query. A query that sets chainPossible resets the idle count and ends the scan.
            beginDrag(candidate);
            world.QueryAABB(ballQueryCallback, xMin, yMin, xMax, yMax);
            if (chainPossible) {
                idleFrames = 0;
                return;
            }
        }
        // idleFrames counts failing calls, not rendered frames. With an idle limit of 3, the third
        // failing call in a row loses the level.
        if (!chainPossible) {
            idleFrames++;
            if (idleFrames >= levelModel.getIdleLimit()) {
                lose();
            }
        }
    }

    /**
     * The size check outside the lock is only a quick exit; the draining happens under the list's
     * lock. Any exception is printed and stops the rest of the pass.
     */
    final void removeQueuedBodies() {
        try {
            if (bodiesToRemove.size() > 0) {
                synchronized (bodiesToRemove) {
                    while (bodiesToRemove.size() > 0) {
                        Body body = (Body) bodiesToRemove.get(0);
                        // The body leaves ballBodies first, so no later ball pass includes it.
                        getBallBodies().remove(body);
                        bodiesToRemove.remove(0);
                        // The four shards start at a random angle, 90° apart, each moving at speed
                        // 10. A start of 30° gives 30°, 120°, 210° and 300°. The shard angle is
                        // converted to radians for Box2D.
                        float angle = com.badlogic.gdx.math.MathUtils.random(0, 360);
                        for (int i = 0; i < 4; i++) {
                            Vector2 newLv = new Vector2(10, 0);
                            newLv.rotate(angle);
                            spawnShard((UserData) body.getUserData(), body.getPosition(), angle * MathUtils.degreesToRadians, newLv, i);
                            angle += 90;
                        }
                        // The body is destroyed only after the shards have copied its user data
                        // and position.
                        world.destroyBody(body);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for a win, then cuts the chain at the first link that has grown past chainRadius,
     * then destroys shards older than 4000 ms. Exceptions are printed and end the pass.
     */
    final void updateBodies() {
        try {
            checkWin();
            // check ball chain
            if (chainBodies.size() > 1) {
                for (int i = 1; i < chainBodies.size(); i++) {
                    Body a = (Body) chainBodies.get(i - 1);
                    Body b = (Body) chainBodies.get(i);
                    float ax = a.getPosition().x;
                    float ay = a.getPosition().y;
                    if (b.getPosition().dst2(ax, ay) > chainRadiusSq) {
                        // Bodies from the broken link onward are dropped. In a chain of five where
                        // bodies 2 and 3 drift apart (i = 3), bodies 0–2 remain.
                        while (chainBodies.size() > i) {
                            chainBodies.remove(chainBodies.size() - 1);
                        }
                        feedback.onChainBroken();
                        listener.onChainBroken();
                        break;
                    }
                }
            }
            if (spawnedBodies.size() > 0) {
                long t = System.currentTimeMillis();
                // The size is checked again under the lock, because the list can change between
                // the first check and taking the lock.
                synchronized (spawnedBodies) {
                    if (spawnedBodies.size() > 0) {
                        Iterator it = spawnedBodies.iterator();
                        while (it.hasNext()) {
                            Body body = (Body) it.next();
                            UserData ud = (UserData) body.getUserData();
                            if (ud != null) {
                                if (t - ud.getStartTime() > 4000) {
                                    world.destroyBody(body);
                                    it.remove();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets lastBallType to the colour of the first chain body below 4, or to 4 when there is none,
     * including an empty chain.
     */
    private void refreshChainType() {
        try {
            int type = 4;
            for (Iterator it = chainBodies.iterator(); it.hasNext(); ) {
                Body x = (Body) it.next();
                UserData ud = (UserData) x.getUserData();
                if (ud.getColorIndex() < 4) {
                    type = ud.getColorIndex();
                    break;
                }
            }
            lastBallType = type;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearHover() {
        hoverBody = null;
        hoverDistance = Float.MAX_VALUE;
    }

    /**
     * Moves from PLAYING to END_ANIMATING once the level reports a win. The state is set directly,
     * so onPhaseChanged fires only later, when the fade in render() reaches END_END.
     */
    private void checkWin() {
        if (state == PhaseState.PLAYING && levelModel.isWon()) {
            state = PhaseState.END_ANIMATING;
            stateChangedAt = System.currentTimeMillis();
            // Minutes and seconds for the time label; 125 s becomes m = 2 and s = 5, shown as
            // "2:05".
            int seconds = elapsedSeconds();
            int m = seconds / 60;
            int s = seconds - (m * 60);
            scoreResult = new Score(levelRef.levelNumber, levelRef.pack, elapsedSeconds(), ballsCleared, longestChain);
            int previouslyBest = listener.getBestScore(levelRef.mode, levelRef.pack, levelRef.levelNumber);
            boolean newBest = false;
            // Only a strictly higher score replaces the stored best.
            if (scoreResult.getScore() > previouslyBest) {
                listener.saveHighScore(levelRef.mode, levelRef.pack, levelRef.levelNumber, scoreResult.getScore());
                newBest = true;
            }
            // The labels are read in two columns as caption/value pairs. Empty labels fill cells
            // so the pairs stay aligned, making six rows, or eight with the new-best line.
            List toasts = new ArrayList();
            toasts.add(new Label(str(0), 2, GameColors.CYAN));
            toasts.add(new Label("", 2, GameColors.CYAN));
            toasts.add(new Label(str(1), 1, GameColors.TOAST_TEXT));
            toasts.add(new Label(m + ":" + ((s < 10) ? ("0") : ("")) + s, 1, GameColors.TOAST_TEXT));
            toasts.add(new Label(str(2), 1, GameColors.TOAST_TEXT));
            toasts.add(new Label("" + ballsCleared, 1, GameColors.TOAST_TEXT));
            toasts.add(new Label(str(3), 1, GameColors.TOAST_TEXT));
            toasts.add(new Label("" + longestChain, 1, GameColors.TOAST_TEXT));
            toasts.add(new Label("", 1, GameColors.TOAST_TEXT));
            toasts.add(new Label("", 1, GameColors.TOAST_TEXT));
            toasts.add(new Label(str(4), 1, GameColors.TOAST_TEXT));
            toasts.add(new Label("" + scoreResult.getScore(), 1, GameColors.TOAST_TEXT));
            if (newBest) {
                toasts.add(new Label("", 0, GameColors.TOAST_TEXT));
                toasts.add(new Label("", 0, GameColors.TOAST_TEXT));
                toasts.add(new Label(str(14), 1, GameColors.ORANGE));
                toasts.add(new Label("", 1, GameColors.TOAST_TEXT));
            }
            // The results never expire and are laid out from bottomMargin.
            showToasts(-1, true, bottomMargin, toasts);
            applyOutcome(GameState.WON);
            listener.onLevelEnded(levelRef.mode, levelRef.pack, levelRef.levelNumber, elapsedSeconds(), scoreResult);
            feedback.onLevelWon();
            // Every ball with user data is disabled, which hides it in drawBalls, and queued, so
            // removeQueuedBodies turns it into shards.
            Iterator it = ballBodies.iterator();
            while (it.hasNext()) {
                Body x = (Body) it.next();
                if (x.getUserData() != null) {
                    ((UserData) x.getUserData()).enabled = false;
                    queueRemoval(x);
                }
            }
        }
    }

    /**
     * Moves startTime forward by the pause length, so elapsedSeconds leaves the pause out; a 10 s
     * pause adds 10,000 ms. A new physics thread starts only if none is set.
     */
    final void resumeGame() {
        startTime += (System.currentTimeMillis() - pausedAt);
        levelModel.onResume(System.currentTimeMillis() - pausedAt);
        listener.resume();
        if (physicsThread == null) startPhysicsThread();
    }

    private void startPhysicsThread() {
        physicsThreadRunner = new GameLoop(this);
        physicsThread = new Thread(physicsThreadRunner, "physics");
        physicsThread.start();
    }

    /**
     * Wraps the type and radius in new UserData and creates a dynamic ball through createBallBody.
     */
    public Body createBall(float x, float y, float radius, int type) {
        return createBallBody(new UserData(type, radius, 1.0f), x, y);
    }

    /**
     * Every ball gets the level's damping and friction, zero restitution (no bounce) and the
     * density from its UserData. It joins ballBodies, which drawing, win handling and saving
     * iterate.
     */
    public Body createBallBody(UserData data, float x, float y) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.position.set(x, y);
        Body body = world.createBody(def);
        body.setLinearDamping(levelModel.getLinearDamping());
        body.setAngularDamping(levelModel.getAngularDamping());
        body.setSleepingAllowed(false);
        body.setUserData(data);
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(data.getRadius());
        fixtureDef.shape = shape;
        fixtureDef.restitution = 0;
        fixtureDef.friction = levelModel.getFriction();
        fixtureDef.density = data.getDensity();
        body.createFixture(fixtureDef);
        // The shape is disposed after the fixture is created; Box2D keeps its own copy, as libGDX
        // allows.
        shape.dispose();
        ballBodies.add(body);
        return body;
    }

    @Override
    public void create() {
        // Screens narrower than 3:4 keep a world width of 3.6 and grow the height. At 480×800 the
        // ratio is 0.6, giving worldHeight 6.0 and a vertical texture range of about −0.012 to
        // 1.012.
        float ratio = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        if (ratio < 0.74999994f) {
            worldWidth = 3.6f;
            worldHeight = 3.6f / ratio;
            ballLeftU = 0.1875f;
            ballRightU = 0.8125f;
            float half = 0.625f / ratio / 2f * 0.9836065f;
            bgLeftU = 0.5f - half;
            bgRightU = half + 0.5f;
        } else {
            worldWidth = 4.8f * ratio;
            worldHeight = 4.8f;
            float half = ratio / 0.74999994f / 2f * 0.625f;
            ballLeftU = 0.5f - half;
            ballRightU = half + 0.5f;
            bgLeftU = 0;
            bgRightU = 1;
        }
        // At 480×800 these give arenaHalfWidth 0.9, arenaTopY 3.24 and a bottomMargin of 480
        // pixels.
        arenaHalfWidth = (worldWidth - 1.8f) / 2f;
        arenaTopY = (worldHeight - 2.16f) - (worldHeight - 4.8f) / 2f;
        float worldAreaHeight = arenaTopY - 0.35999998f;
        // Scales that height to screen height over the 4.8 reference height: at 800 and a height of
        // 2.28, bottomMargin is 380.
        bottomMargin = (int) (Gdx.graphics.getHeight() * worldAreaHeight / SCENE_HEIGHT);
        topMargin = (int) (Gdx.graphics.getHeight() * 0.5f);
        viewWidth = Gdx.graphics.getWidth() * 0.025f;
        viewHeight = Gdx.graphics.getHeight() * 0.9375f;
        hudX = Gdx.graphics.getWidth() * 0.796875f;
        hudY = Gdx.graphics.getHeight() * 0.9375f;
        leftX = Gdx.graphics.getWidth() * 0.09375f;
        rightX = Gdx.graphics.getWidth() * 0.75f;
        menuY = (int) (Gdx.graphics.getHeight() * 0.4f);
        // The red background is the default; ARCADE and BRAIN levels choose from tables indexed by
        // levelNumber − 1, so level numbers start at 1.
        String asset = "data/bg/" + (isSmallScreen() ? "1024" : "2048") + "/bgnew_" + "red" +
                ".jpg";
        if (levelRef.mode == GameMode.ARCADE) {
            asset = (isSmallScreen() ? GameColors.BACKGROUNDS_1024 : GameColors.BACKGROUNDS_2048)[levelRef.levelNumber - 1];
        } else if (levelRef.mode == GameMode.BRAIN) {
            asset = (isSmallScreen() ? GameColors.RED_BACKGROUNDS_1024 : GameColors.RED_BACKGROUNDS_2048)[levelRef.levelNumber - 1];
        }
        // Button image for the check-in sprite that applyOutcome adds on a win.
        heyzapTexture = new Texture(Gdx.files.internal("data/heyzap_button.png"), false);
        heyzapTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        heyzapTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Opaque images use RGB565; the ball atlas and logo need alpha and use RGBA4444.
        backgroundTexture = new Texture(Gdx.files.internal(asset), Pixmap.Format.RGB565, false);
        backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        backgroundTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        blurTexture = new Texture(Gdx.files.internal("data/tex_blur" + ".png"), Pixmap.Format.RGB565,
                false);
        blurTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        blurTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        bgTileTexture = new Texture(Gdx.files.internal("data/tex_bg_512.png"), Pixmap.Format.RGB565, false);
        bgTileTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        bgTileTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        String asset2 = Gdx.graphics.getWidth() <= 320 ? "data/balls_1024.png" : "data/balls_2048.png";
        ballAtlas = new Texture(Gdx.files.internal(asset2), Pixmap.Format.RGBA4444, false);
        ballAtlas.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        ballAtlas.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        float ballLeftU = this.ballLeftU;
        float ballRightU = this.ballRightU;
        float bgLeftU = this.bgLeftU;
        float bgRightU = this.bgRightU;
        // Two triangles cover the visible world rectangle around (1.8, 2.4). Their vertex order is
        // lower-left, upper-left, upper-right, then lower-left, lower-right, upper-right. The
        // texture's V runs from bgRightU at the bottom to bgLeftU at the top.
        backgroundMesh = new Mesh(true, 6, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position")
                , new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
        backgroundMesh.setVertices(new float[]{(1.8f) - worldWidth / 2, (2.4f) - worldHeight / 2, 0, ballLeftU,
                bgRightU, (1.8f) - worldWidth / 2, (2.4f) + worldHeight / 2, 0, ballLeftU, bgLeftU, (1.8f) + worldWidth / 2,
                (2.4f) + worldHeight / 2, 0, ballRightU, bgLeftU, (1.8f) - worldWidth / 2, (2.4f) - worldHeight / 2, 0, ballLeftU, bgRightU,
                (1.8f) + worldWidth / 2, (2.4f) - worldHeight / 2, 0, ballRightU, bgRightU, (1.8f) + worldWidth / 2, (2.4f) + worldHeight / 2, 0,
                ballRightU, bgLeftU});

        logoTexture = new Texture(Gdx.files.internal(isSmallScreen() ? "data/biglogo_512.png" :
                "data/biglogo_1024.png"), Pixmap.Format.RGBA4444, false);
        logoTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoMesh = new Mesh(true, 6, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3,
                "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
        // A 1.8 × 1.8 square with its corner at the origin; V is 1 at the bottom edge and 0 at the
        // top.
        logoMesh.setVertices(new float[]{0f, 0f, 0f, 0f, 1f, 0f, 1.8f, 0f, 0f, 0f, 1.8f, 1.8f, 0f, 1f, 0f, 0f,
                0f, 0f, 0f, 1f, 1.8f, 0f, 0f, 1f, 1f, 1.8f, 1.8f, 0f, 1f, 0f});
        float trailWidth = 0.03f;
        float trailLength = 0.1f;
        // Each link mesh runs from x 0 to 1 in fifths, so the scale in drawBalls stretches it
        // between two balls. The end points sit at y 0, so each link starts and ends at the ball
        // centres.
        for (int i = 0; i < ballTrailMeshes.length; i++) {
            float[] verts = new float[4 * 5 * 4];
            Mesh mesh = new Mesh(true, 4 * 5 * 4, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3,
                    "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
            ballTrailMeshes[i] = mesh;
            verts[0] = 0f;
            verts[1] = trailWidth / 2f;
            verts[2] = 0f;
            verts[3] = 0f;
            verts[4] = (0.5f + trailLength / 2f) * 0.0625f;
            verts[5] = 0f;
            verts[6] = -trailWidth / 2f;
            verts[7] = 0f;
            verts[8] = 0f;
            verts[9] = (0.5f - trailLength / 2f) * 0.0625f;
            int index = 2;
            // jagged link: inner points are randomly offset
            for (int seg = 0; seg <= 5; seg++) {
                verts[index * 10 + 0] = seg * 1f / 5f;
                // Inner points are shifted by a random amount within ±trailLength/2 around the
                // link's ±trailWidth/2 edges.
                verts[index * 10 + 1] = (seg != 0 && seg != 5) ? (float) (Math.random() * trailLength - trailLength / 2f) + trailWidth / 2f : 0f;
                verts[index * 10 + 2] = 0f;
                verts[index * 10 + 3] = seg * 1f / 5f * 0.0625f;
                verts[index * 10 + 4] = (0.5f + trailLength / 2f) * 0.0625f;
                verts[index * 10 + 5] = seg * 1f / 5f;
                verts[index * 10 + 6] = (seg != 0 && seg != 5) ? (float) (Math.random() * trailLength - trailLength / 2f) - trailWidth / 2f : 0f;
                verts[index * 10 + 7] = 0f;
                verts[index * 10 + 8] = seg * 1f / 5f * 0.0625f;
                verts[index * 10 + 9] = (0.5f - trailLength / 2f) * 0.0625f;
                index++;
            }
            mesh.setVertices(verts);
        }

        // The ring uses the level's ball radius, so its size matches the balls.
        float radius = levelModel.getBallRadius();
        ringMesh = new Mesh(true, 25, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
        float[] verts = new float[121];
        // 24 points 15 degrees apart. Each is mapped onto the unit texture
        // square around its centre, (0.5, 0.5).
        for (int i = 0; i < 24; i++) {
            verts[i * 5 + 0] = (float) (Math.sin(((MathUtils.degreesToRadians * (i)) * 360 / 24f)) * radius);
            verts[i * 5 + 1] = (float) (Math.cos(((MathUtils.degreesToRadians * (i)) * 360 / 24f)) * radius);
            verts[i * 5 + 2] = 0f;
            verts[i * 5 + 3] = 0.5f + (float) (Math.sin(((MathUtils.degreesToRadians * (i)) * 360 / 24f)) * 0.5f);
            verts[i * 5 + 4] = 0.5f - (float) (Math.cos(((MathUtils.degreesToRadians * (i)) * 360 / 24f)) * 0.5f);
        }
        ringMesh.setVertices(verts);

        // 65 quads of six vertices (5 types × 13 columns), each a 2r square centred on the origin.
        // ballFrameOffsets stores index × 6 for each quad, the vertex drawBalls starts from.
        ballMesh = new Mesh(true, 6 * 5 * 13, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3,
                "a_position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));
        verts = new float[6 * 5 * 13 * 5];
        int i = 0, index = 0;
        for (int row = 0; row <= 4; row++) {
            for (int col = 0; col < 13; col++) {
                ballFrameOffsets[row][col] = index * 6;
                float u1 = ballFrameUvs[row][col][0];
                float u2 = ballFrameUvs[row][col][1];
                float v1 = ballFrameUvs[row][col][2];
                float v2 = ballFrameUvs[row][col][3];
                // Corner (r, r) takes (u1, v1), (r, −r) takes (u1, v2), (−r, −r) takes (u2, v2)
                // and (−r, r) takes (u2, v1).
                verts[i++] = radius;
                verts[i++] = radius;
                verts[i++] = 0;
                verts[i++] = u1;
                verts[i++] = v1;
                verts[i++] = radius;
                verts[i++] = -radius;
                verts[i++] = 0;
                verts[i++] = u1;
                verts[i++] = v2;
                verts[i++] = -radius;
                verts[i++] = -radius;
                verts[i++] = 0;
                verts[i++] = u2;
                verts[i++] = v2;
                verts[i++] = radius;
                verts[i++] = radius;
                verts[i++] = 0;
                verts[i++] = u1;
                verts[i++] = v1;
                verts[i++] = -radius;
                verts[i++] = radius;
                verts[i++] = 0;
                verts[i++] = u2;
                verts[i++] = v1;
                verts[i++] = -radius;
                verts[i++] = -radius;
                verts[i++] = 0;
                verts[i++] = u2;
                verts[i++] = v2;
                index++;
            }
        }
        ballMesh.setVertices(verts);

        camera = new OrthographicCamera();
        // The camera shows worldWidth × worldHeight units centred on (1.8, 2.4).
        setCamera(this.worldWidth, this.worldHeight,
                1.8f, 2.4f);
        camera.update();

        physicsRenderer = new SceneRenderer(this, true, true, true, true);
        spriteBatchShapes = new SpriteBatch();

        // Fonts and button patches must exist before resetLevel, because applyOutcome and
        // showMessage use them.
        createFonts();
        createButtonRegions();
        resetLevel();

        Gdx.input.setInputProcessor(this);
        // With continuous rendering off, libGDX calls render only on input events or when
        // rendering is requested.
        Gdx.graphics.setContinuousRendering(false);
        // The physics thread starts only after the world and level are fully loaded.
        startPhysicsThread();
        listener.onGameStarted();
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Adds to the synchronized removal list; the body stays in the world until removeQueuedBodies
     * runs.
     */
    public void queueRemoval(Body b) {
        bodiesToRemove.add(b);
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // While overlay buttons are shown, drags are ignored; otherwise each drag point runs the
        // same query as a tap and may extend or trim the chain.
        if (overlays != null && overlays.size() > 0) {
        } else {
            handleTap(x, y);
        }
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // The first target that reports a hit stops the loop, so one touch triggers at most one
        // button.
        if (overlays.size() > 0) {
            for (HitTarget target : (List<HitTarget>) overlays) {
                if (target.checkHit(x, y)) {
                    break;
                }
            }
        } else {
            handleTap(x, y);
        }
        return true;
    }

    /**
     * Draws the background, balls and links, advances the end fade, then draws the HUD. An
     * exception is printed, and the next render call starts from a cleared screen.
     */
    @Override
    public void render() {
        try {
            GL10 gl = Gdx.graphics.getGL10();
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            camera.apply(gl);
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_LINE_SMOOTH);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(1, 1, 1, 1);

            drawBackground(gl);

            drawBalls(gl);

            if (state == PhaseState.END_ANIMATING) {
                // Each rendered frame adds 0.025, so the fade reaches its 0.9 cap after about 36
                // frames. At the cap the phase becomes END_END, and the listener is notified then.
                endFadeAlpha += 0.025f;
                if (endFadeAlpha > 0.9f) {
                    endFadeAlpha = 0.9f;
                    setState(PhaseState.END_END);
                }
            }

            // The dim stays full after the end and while paused, and drops to 0 whenever play is
            // running and no end fade is under way.
            if (state == PhaseState.END_END || outcome == GameState.PAUSED) endFadeAlpha = 0.9f;
            if (state != PhaseState.END_ANIMATING && outcome == GameState.NONE) endFadeAlpha = 0.0f;

            if (endFadeAlpha > 0) {
                drawEndFade(gl, endFadeAlpha);
            }

            drawHud(gl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean keyUp(int button) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // A final query at the release point adds the ball under the finger before the chain is
        // judged.
        if (overlays != null && overlays.size() > 0) {
        } else {
            handleTap(x, y);

            // A chain of at least the level's minimum length is scored and queued for removal.
            // With a minimum of 3, releasing a chain of 4 adds 4 to ballsCleared and to the level
            // score. Shorter chains are only reported as failed releases.
            if (chainBodies.size() >= levelModel.getMinChainLength()) {
                feedback.onChainReleased(true);
                listener.onChainReleased(true);

                updateLongestChain(chainBodies.size());
                ballsCleared += chainBodies.size();
                levelModel.addScore(chainBodies.size());

                for (Body b : (List<Body>) chainBodies) {
                    queueRemoval(b);
                }
            } else {
                feedback.onChainReleased(false);
                listener.onChainReleased(false);
            }

            // Resetting the chain and its type here means the next touch starts a new chain from
            // any ball.
            chainBodies.clear();
            levelModel.onChainChanged(0);
            lastBallType = Integer.MAX_VALUE;
        }

        return true;
    }

    @Override
    public void pause() {
        // The pause overlay is shown only when play was running, so a win or loss overlay stays in
        // place.
        pausedAt = System.currentTimeMillis();
        if (outcome == GameState.NONE) applyOutcome(GameState.PAUSED);
        levelModel.onPause();
        listener.pause();
        // The physics thread stops before the fonts are freed. resume() only rebuilds fonts;
        // physics restarts only when resumeGame runs.
        stopPhysicsThread();
        // resume builds the fonts again.
        titleFont.dispose();
        bodyFont.dispose();
        captionFont.dispose();
    }

    @Override
    public void resume() {
        createFonts();
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            activeScreen = null;
            try {
                stopPhysicsThread();
                ballAtlas.dispose();
                backgroundTexture.dispose();
                bgTileTexture.dispose();
                logoTexture.dispose();
                blurTexture.dispose();
                ballMesh.dispose();
                ringMesh.dispose();
                backgroundMesh.dispose();
                logoMesh.dispose();
                for (Mesh mesh : ballTrailMeshes) {
                    mesh.dispose();
                }
                bodyLabel.clear();
                bodyLabel = null;
                titleStyleLabel.clear();
                titleStyleLabel = null;
                captionLabel.clear();
                captionLabel = null;
                titleFont.dispose();
                titleFont = null;
                bodyFont.dispose();
                bodyFont = null;
                captionFont.dispose();
                captionFont = null;
                spriteBatchShapes.dispose();
                spriteBatchShapes = null;
                levelModel.dispose();
                world.dispose();
                btnBlue.getTexture().dispose();
                btnRed.getTexture().dispose();
                btnGreenRegion.getTexture().dispose();
                btnGray.getTexture().dispose();
                btnOrange.getTexture().dispose();
                btnPink.getTexture().dispose();
                heyzapTexture.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes into the same Level held in levelRef and returns it. Both spawn lists are cleared,
     * then refilled from the live balls and shards that still have user data. If world is null,
     * the lists stay empty.
     */
    public Level saveState() {
        Level level = levelRef;
        level.setState(state);
        level.setStartTime(startTime);
        level.setPausedAt(pausedAt);
        level.setStateChangedAt(stateChangedAt);
        level.setBallsCleared(ballsCleared);
        level.setLongestChain(longestChain);
        level.setToasts(toasts);
        level.setOutcome(outcome);
        level.setSnapshot(levelModel.saveState());
        level.ballSpawns.clear();
        level.fragmentSpawns.clear();
        if (world != null) {
            Iterator it = ballBodies.iterator();
            while (it.hasNext()) {
                Body b = (Body) it.next();
                if (b.getUserData() != null)
                    level.addBallSpawn((UserData) b.getUserData(), b.getPosition(), b.getAngle(), b.getLinearVelocity(), b.getAngularVelocity(),
                            b.getType());
            }
            it = spawnedBodies.iterator();
            while (it.hasNext()) {
                Body b = (Body) it.next();
                if (b.getUserData() != null) {
                    UserData ud = (UserData) b.getUserData();
                    level.addFragmentSpawn(ud, b.getPosition(), b.getAngle(), b.getLinearVelocity(), b.getAngularVelocity(), b.getType(), ud.getPiece());
                }
            }
        }
        return level;
    }

    /**
     * Time runs from startTime to the pause moment while paused, to now while playing, and to
     * stateChangedAt after the level ends. With startTime 0 and now at 95,400 ms, the result is
     * 95; integer division drops the remainder.
     */
    public int elapsedSeconds() {
        return (int) ((((outcome == GameState.PAUSED) ? (pausedAt) : ((state == PhaseState.PLAYING ? System.currentTimeMillis() : (stateChangedAt))))
                - startTime) / 1000);
    }

    /**
     * An accepted body is appended and all three listeners hear the new length. A refused body
     * that is already in the chain, but not last, trims the chain back to it. For chain A, B, C,
     * D, hovering B removes D and then C, with a notice and a type refresh after each removal.
     */
    protected void updateChain() {
        Body hovered = hoverBody;
        if (hovered != null && hovered.getUserData() != null) {
            if (tryAddToChain(hovered)) {
                chainBodies.add(hovered);
                levelModel.onChainChanged(chainBodies.size());
                feedback.onChainLengthChanged(chainBodies.size());
                listener.onChainLengthChanged((chainBodies.size()));
            } else {
                int chainSizeOld = chainBodies.indexOf(hovered);
                if (chainSizeOld >= 0 && chainSizeOld < chainBodies.size() - 1) {
                    while (chainBodies.size() > chainSizeOld + 1) {
                        chainBodies.remove(chainBodies.size() - 1);
                        feedback.onChainLengthChanged((chainBodies.size()));
                        listener.onChainLengthChanged((chainBodies.size()));
                        levelModel.onChainChanged(chainBodies.size());
                        refreshChainType();
                    }
                }
            }
        }
    }

    public World getWorld() {
        return world;
    }

    /**
     * Returns the live list, so changes made through it affect drawing, saving and the win
     * handling directly.
     */
    public List<Body> getBallBodies() {
        return ballBodies;
    }

    public void lose() {
        // Only a level in PLAYING can be lost. stateChangedAt is set before elapsedSeconds runs,
        // so the reported time stops at the moment of loss. The loss message never expires, and
        // onLevelEnded receives no score.
        if (state == PhaseState.PLAYING) {
            state = PhaseState.END_ANIMATING;
            applyOutcome(GameState.LOST);
            stateChangedAt = System.currentTimeMillis();
            showMessage(-1, true, false, topMargin, str(6));
            listener.onLevelEnded(levelRef.mode, levelRef.pack, levelRef.levelNumber, elapsedSeconds(), null);
            feedback.onLevelLost();
        }
    }

    public boolean isPaused() {
        return outcome == GameState.PAUSED;
    }

    /**
     * True only when no outcome is set, so it is false after a win, a loss or a pause.
     */
    public boolean isRunning() {
        return outcome == GameState.NONE;
    }

    /**
     * Fixed in the constructor from the level speed, 0.001 / timeStep.
     */
    public float getStepsPerMillisecond() {
        return stepsPerMillisecond;
    }

}
