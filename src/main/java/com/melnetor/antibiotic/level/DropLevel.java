/*
 * Runs a level where balls pour into a U-shaped container, and the game is lost as soon as any
 * ball touches one of two limit chains beside the container's rim. load builds the walls and limit
 * fixtures and registers the level as the world's contact listener. onStart drops an opening
 * column of balls, and tick then adds one ball per difficulty-dependent interval. beginContact
 * compares the touching fixtures with the stored limit fixtures to decide a loss.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.melnetor.antibiotic.GameController;
import com.melnetor.antibiotic.GameScreen;

public class DropLevel extends BaseLevel implements ContactListener
{
    /**
     * Geometry set by load: centerX 1.8 and halfWidth 1.17 put the walls at x 0.63 and 2.97.
     * offset 0.9 bounds the spawn range, and topY 1.6 is where the walls meet the bottom arc.
     */
    private float offset, halfWidth, centerX, topY;

    public DropLevel(Difficulty difficulty, GameController listener)
    {
        super(difficulty, listener);
    }

    /**
     * Kept so beginContact can recognise a limit contact by fixture identity.
     */
    private Fixture leftFixture, rightFixture;

    @Override
    public void load(GameScreen game)
    {
        super.load(game);

        centerX = 1.8f;
        halfWidth =  0.65f * centerX;
        offset = 0.9f;

        topY = 1.6f;

        // The side walls rise from topY to 4.32, and the arc of radius halfWidth around (centerX,
        // topY) closes the bottom.
        createChainBody(new Vector2[] {new Vector2(centerX - halfWidth , topY), new Vector2(centerX - halfWidth, 4.32f)});
        createChainBody(new Vector2[] {new Vector2(centerX + halfWidth, topY), new Vector2(centerX + halfWidth, 4.32f)});
        createChainBody(arcPoints(centerX, topY, halfWidth,  90, 270, 40));

        {
            // Sensors beside the opening: a ball touching them loses the game
            BodyDef groundDef = new BodyDef();
            groundDef.type = BodyType.StaticBody;
            // The limit body sits at half the world width and 0.2 below y = 0. The chain points
            // below are relative to that position, so the chains end up at world height 4.12.
            groundDef.position.set(this.game.worldWidth / 2, - 0.2f);

            Body limiter = this.game.getWorld().createBody(groundDef);

            ChainShape leftSide = new ChainShape();
            // Runs from 1.35 (halfWidth + ballRadius) to 2.34 (2 × halfWidth) to the left of the
            // body's x position.
            leftSide.createChain(new Vector2[] {new Vector2(-halfWidth- getBallRadius(), 4.32f), new Vector2(-(halfWidth * 2), 4.32f)});

            leftFixture =  limiter.createFixture(leftSide, 0.0f);
            // The fixture holds its own copy of the shape, so the ChainShape's native memory can
            // be freed at once.
            leftSide.dispose();

            ChainShape rightSide = new ChainShape();
            rightSide.createChain(new Vector2[] {new Vector2(halfWidth + getBallRadius(), 4.32f), new Vector2(halfWidth * 2, 4.32f)});
            rightFixture =  limiter.createFixture(rightSide, 0.0f);
            rightSide.dispose();
        }

        // Replaces any contact listener already set on the world; without this call beginContact
        // is never invoked.
        game.getWorld().setContactListener(this);
    }
    
    private void spawnFallingBall()
    {
        
        // Both bounds are again 1.8 at ball radius 0.18.
        float rangeMin = centerX - offset + getBallRadius() * 5;
        float rangeMax = centerX + offset - getBallRadius() * 5;
        
        float spawnX = (MathUtils.random(rangeMin, rangeMax));
        // A random extra height of up to 23 × 0.18 = 4.14 keeps consecutive balls from starting at
        // the same height.
        float spawnY = game.worldHeight + MathUtils.random(0, getBallRadius() * 23);

        game.createBall(spawnX, spawnY, getBallRadius(), pickCount(4));
    }

    @Override
    public void buildHud(StringBuilder top, StringBuilder bottom) {
        this.buildTimeLine(top, bottom);
    }

    @Override
    public void beginContact(Contact contact) {

        Body fail = null;

        // A body with user data is treated as a ball; the limit body gets no user data here.
        // Fixture A is checked first, so when both bodies carry user data only fixture B is
        // compared with the limits, and two touching balls never match.
        if(contact.getFixtureA().getBody().getUserData() != null)
        {
            if(contact.getFixtureB() == leftFixture)
            {
                fail = contact.getFixtureA().getBody();
            }
            else if(contact.getFixtureB() == rightFixture)
            {
                fail = contact.getFixtureA().getBody();
            }
        }
        else if(contact.getFixtureB().getBody().getUserData() != null)
        {
            if(contact.getFixtureA() == leftFixture)
            {
                fail = contact.getFixtureB().getBody();
            }
            else if(contact.getFixtureA() == rightFixture)
            {
                fail = contact.getFixtureB().getBody();
            }
        }
        
        if(fail != null)
        {
            // A single touch ends the game; endContact, preSolve and postSolve do nothing.
            game.lose();
        }
    }

    @Override
    public double getSpeed() {
        return 0.8f;
    }

    @Override
    public void addScore(int scoreAdd)
    {
        this.progress += scoreAdd;
        refreshText();
    }

    @Override
    public void endContact(Contact contact) {
        
    }
    
    
    @Override
    public void tick()
    {

        if(game.isRunning())
        {

            // An elapsedTime of 0 spawns at once, then one ball follows after each interval. At
            // 220 ms on INSANE that is at most about 4.5 balls a second.
            if(elapsedTime == 0 || elapsedTime < System.currentTimeMillis() - getIntervalMs())
            {
                elapsedTime = System.currentTimeMillis();
                spawnFallingBall();
            }
        }
    }

    private long getIntervalMs()
    {
        switch(difficulty)
        {
            case EASY:
                return 700;
            case MEDIUM:
                return 400;
            case HARD:
                return 300;
            case INSANE:
                return 220;
        }
        
        return 0;
    }
    
    private int getBurstCount()
    {
        switch(difficulty)
        {
            case EASY:
                return 30;
            case MEDIUM:
            case HARD:
            case INSANE:
                return 40;
        }
        
        return 0;
    }
    
    @Override
    public void onStart()
    {
        // Stacks the opening balls in one column above centerX, each 4 × 0.18 = 0.72 higher than
        // the last. With 40 balls the top one starts at worldHeight + 28.8.
        float spawnHeight = game.worldHeight ;
        
        for(int i = 0; i < getBurstCount(); i++)
        {
            spawnHeight += getBallRadius() * 4;
            // MathUtils.random(3) is inclusive, so colour indices run from 0 to 3.
            game.createBall(centerX, spawnHeight, getBallRadius(), MathUtils.random(3));
        }
    }

    @Override
    public boolean hasNextLevel()
    {
        return true;
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public Vector2 getGravity() {
        return gravity;
    }

    @Override
    public float getBallRadius() {
        return 0.18f;
    }

    @Override
    public int getTargetScore() {
        // The target grows by 50 for each difficulty tier.
        switch (difficulty) {
            case EASY:
                return 50;
            case MEDIUM:
                return 100;
            case HARD:
                return 150;
            case INSANE:
                return 200;
        }
        return 0;
    }

    @Override
    public String[] getHints() {
        return game.listener.getNoEscapeObjective(getTargetScore());
    }

    @Override
    public boolean isIdleCheckActive() {
        return false;
    }
}
