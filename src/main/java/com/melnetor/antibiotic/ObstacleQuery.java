/*
 * Box2D query callback that decides whether a chain can form near the drag point. It looks for
 * bodies, other than draggedBody, whose color index equals touchedBallType and which lie within
 * chainRadiusSq of dragPosition. The first match is stored in previousBody, and a second,
 * different match sets chainPossible and stops the query.
 */
package com.melnetor.antibiotic;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

final class ObstacleQuery implements QueryCallback {
    final GameScreen game;
    ObstacleQuery(GameScreen g) {
        game = g;
    }

    public boolean reportFixture(Fixture fixture) {
        Body b = fixture.getBody();
        if(b != game.draggedBody) {
            Object userData = fixture.getBody().getUserData();
            if (userData != null) {
                UserData data = (UserData) userData;
                int color = data.getColorIndex();
                if (color == game.touchedBallType) {
                    // Squared distance against a squared radius; a body exactly on the radius
                    // counts.
                    if (b.getPosition().dst2(game.dragPosition) <= game.chainRadiusSq) {
                        // If previousBody was already set before the query, the first different
                        // match is enough to set chainPossible.
                        if (game.previousBody == null) {
                            game.previousBody = b;
                        } else {
                            if (game.previousBody != b) {
                                game.chainPossible = true;
                                return false;
                            }
                        }
                    }
                }
            }
        }
        // Returning true keeps the query going.
        return true;
    }
}
