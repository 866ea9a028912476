package com.melnetor.antibiotic.level;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Holds a body and a Mesh. Both are set once in the constructor and have no setters.
 */
public class BodySpritePair
{
	private Body body;
	private Mesh sprite;

	public BodySpritePair(Body body, Mesh sprite)
	{
		this.body = body;
		this.sprite = sprite;
	}

	public Mesh getSprite()
	{
		return sprite;
	}

	public Body getBody()
	{
		return body;
	}
}
