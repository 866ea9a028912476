/*
 * Bundles what is needed to recreate one physics body: shape data, position, rotation, linear and
 * angular velocity, Box2D body type and group index, together with the Level it belongs to.
 */
package com.melnetor.antibiotic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;

import java.io.Serializable;

class BodyDefinition implements Serializable {
	final Level owner;
	UserData shape;
	Vector2 position;
	float rotation;
	Vector2 velocity;
	float angularVelocity;
	BodyType bodyType;
	int groupIndex;

	public BodyDefinition(final Level level, final UserData shape, final Vector2 position,
			final float rotation, final Vector2 velocity,
			final float angularVel, final BodyType bodyType,
			final int group) {
		this.owner = level;
		this.shape = shape;
		// The caller's vectors are stored by reference, so later changes to them show up here.
		this.position = position;
		this.rotation = rotation;
		this.velocity = velocity;
		this.angularVelocity = angularVel;
		this.bodyType = bodyType;
		this.groupIndex = group;
	}
}
