package com.melnetor.antibiotic;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A button with text in the center of it to indicate what it does.
 */
public class TextButton extends HitTarget {

	/**
	 * Static padding is shared by all buttons. Changing it affects every button built afterwards.
	 */
	static int padX = 10;
	static int padY = 15;

	private String text;
	private int left;
	private int top;
	private int textX;
	private float width;
	private float height;
	private float textY;
	private TextBounds textBounds;
	private NinePatch normalBackground;
	private NinePatch pressedBackground;
	private float textTint;

	/**
	 * The text button's constructor.
	 * @param text The text which is displayed inside the text button.
	 * @param centerX The x position to center the button. 
	 * @param top The top position of the button.
	 * @param background The background for the button when not hit.
	 * @param pressedBackground The background for the button when it is hit.
	 * @param textTint The color of the text. 
	 * @param bitmapFont The bitmap font to use when measuring.
	 * @param width The width of the button.
	 * @param listener The hit listener for chain reaction when hit.
	 */
	public TextButton(final String text,
			final int centerX,
			final int top,
			final NinePatch background,
			final NinePatch pressedBackground,
			final float textTint,
			final BitmapFont bitmapFont,
			int width,
			HitListener listener) {
		super();
		// When screen height is 480 or less, padding drops to 7 and 10. It is never restored, so later
		// buttons keep the smaller padding too.
		if(com.badlogic.gdx.Gdx.graphics.getHeight() <= 480) {
			TextButton.padX = 7;
			TextButton.padY = 10;
		}
		this.text = text;
		normalBackground = background;
		this.pressedBackground = pressedBackground;
		this.textTint = textTint;
		textBounds = bitmapFont.getBounds(text);
		this.width = width;
		// Centers the box on centerX. For example, centerX 200 and width 300 gives left 50.
		left = (int) (centerX - this.width / 2);
		this.top = top;
		// textBounds.height plus padY above and below. With height 20 and padY 15, height is 50.
		height = textBounds.height + padY * 2;
		// Centers the text on centerX. For example, centerX 200 and textBounds.width 60 gives textX
		// 170.
		textX = (int) (centerX - (textBounds.width / 2));
		textY = this.top - textBounds.height + padY + 3;
		// The hit box uses the same left, top, width and height that draw uses, before offset is
		// applied.
		bounds = new com.badlogic.gdx.math.Rectangle(left, this.top, this.width, height);
		this.listener = listener;
	}

	@Override
	public void draw(SpriteBatch batch, BitmapFont bitmapFont, int offset) {
		// Saved so that checkHit removes the same offset the button was last drawn at.
		this.offset = offset;
		// draw the background button
		NinePatch background = normalBackground;
		// Shows the pressed background for 600 ms after the last hit.
		if (System.currentTimeMillis() - lastHitTime < 600) {
			background = pressedBackground;
		}
		background.draw(batch, left, top + offset,
				width, height);
		// The outline passes use textTint. The final pass below uses GameColors.BUTTON_TEXT.
		bitmapFont.setColor(textTint);
		// draw the text shifted around its position to create an outline
		bitmapFont.draw(batch, text, textX + 1, textY + offset + 1);
		bitmapFont.draw(batch, text, textX + 1, textY + offset - 1);
		bitmapFont.draw(batch, text, textX - 1, textY + offset + 1);
		bitmapFont.draw(batch, text, textX - 1, textY + offset - 1);
		bitmapFont.draw(batch, text, textX + 0, textY + offset + 1);
		bitmapFont.draw(batch, text, textX + 0, textY + offset - 1);
		bitmapFont.draw(batch, text, textX - 1, textY + offset + 0);
		bitmapFont.draw(batch, text, textX + 1, textY + offset - 0);
		bitmapFont.setColor(GameColors.BUTTON_TEXT);
		// draw text once
		bitmapFont.draw(batch, text, textX, textY + offset);
	}

	@Override
	public double getHeight() {
		return height;
	}
}
