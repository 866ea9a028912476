package com.melnetor.antibiotic;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;

public class PlayfieldSprite extends HitTarget {
	private Texture texture;
	private int posX, posY, width, height;

	public PlayfieldSprite(Texture texture, int x, int y, HitListener hitListener) {
		super();
		this.texture = texture;
		listener = hitListener;
		posX = x;
		posY = y;
		// Width is one third of the screen width, and height is half the width. For example, 480
		// gives 160 by 80.
		width = (int) (com.badlogic.gdx.Gdx.graphics.getWidth() / 3.0F);
		height = width / 2;
		bounds = new Rectangle(posX, posY, width, height);
	}

	@Override
	public double getHeight() {
		// This is fixed, whatever size the sprite is drawn at.
		return 34.0;
	}

	@Override
	public void draw(SpriteBatch batch, BitmapFont graphics, int offsetY) {
		// The offsetY argument is ignored, so the sprite always draws at its fixed position.
		this.offset = 0;
		// v runs from 1 to 0, so the texture is drawn flipped vertically
		batch.draw(texture, posX, posY + this.offset, width, height, 0.0F, 1.0F, 1.0F, 0.0F);
	}
}
