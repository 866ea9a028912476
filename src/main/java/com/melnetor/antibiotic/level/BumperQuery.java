package com.melnetor.antibiotic.level;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

/**
 * Box2D AABB callback for Bumper.probe: the first fixture whose body has user data sets owner.hit
 * and stops the query, and any other fixture lets the query continue.
 */
final class BumperQuery implements QueryCallback {
    final Bumper owner;

    BumperQuery(Bumper b) {
        this.owner = b;
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        if (fixture.getBody().getUserData() != null) {
            owner.hit = true;
            return false;
        }
        return true;
    }
}
