/*
 * Box2D query callback that finds the ball body nearest the screen's queryPoint. For each fixture
 * whose body carries BALL user data, it compares the squared distance with game.hoverDistance and,
 * when smaller, records both that distance and the body. The value hoverDistance holds before the
 * query acts as the starting limit.
 */
package com.melnetor.antibiotic;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

final class NearestBallQuery implements QueryCallback {
    final GameScreen game;
    NearestBallQuery(GameScreen g) {
        game = g;
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        try {
            Body b = fixture.getBody();
            Object userData = b.getUserData();
            if(userData != null) {
                UserData data = (UserData) userData;
                if (data.getKind() == EntityType.BALL) {
                    // Squared distance avoids a square root, so hoverDistance holds squared units.
                    float dist = b.getPosition().dst2(game.queryPoint.x, game.queryPoint.y);
                    if (dist < game.hoverDistance) {
                        game.hoverDistance = dist;
                        game.hoverBody = b;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true so the query visits every fixture, even after an exception has been
        // printed.
        return true;
    }
}
