package com.melnetor.antibiotic.level;

import com.badlogic.gdx.graphics.h;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Holds a body and an h. Both are set once in the constructor and have no setters.
 */
public class BodySpritePair
{
	private Body body;
	private h sprite;

	public BodySpritePair(Body body, h sprite)
	{
		this.body = body;
		this.sprite = sprite;
	}

	public h getSprite()
	{
		return sprite;
	}

	public Body getBody()
	{
		return body;
	}
}
