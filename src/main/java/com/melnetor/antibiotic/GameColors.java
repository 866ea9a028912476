/*
 * Central table of packed colours and texture paths for the game's balls, explosions and
 * backgrounds. Colours are stored as libGDX packed float bits, the single-float form a SpriteBatch
 * takes for vertex colour, so each is computed once when the interface loads. The ball and
 * explosion path arrays are grouped into colour-indexed tables, and the background lists come in
 * two resolutions with matching order.
 */
package com.melnetor.antibiotic;

import com.badlogic.gdx.graphics.Color;

public interface GameColors {

	/**
	 * Packed once at class load; only the float is kept, not the Color object.
	 */
	static final float CYAN = new Color(0, 0.8f, 1, 1).toFloatBits();

	static final float WHITE = Color.WHITE.toFloatBits();

	/**
	 * Both background tints resolve to the same CYAN value, so changing CYAN changes both.
	 */
	static final float BACKGROUND_TINT = CYAN;

	static final float BACKGROUND_TINT_DARK = CYAN;

	static final float TOAST_TEXT = Color.WHITE.toFloatBits();

	static final float ORANGE = Color.ORANGE.toFloatBits();

	static final float BUTTON_TEXT = Color.WHITE.toFloatBits();

	/**
	 * Channels are given as 0–255 values divided by 255f, so 57 / 255f is about 0.22.
	 */
	static final float NAVY_TINT = new Color(0, 57 / 255f, 71 / 255f, 1).toFloatBits();
	static final float RED_TINT = new Color(112 / 255f, 22 / 255f, 22 / 255f, 1)
			.toFloatBits();
	static final float BLUE_TINT = new Color(27 / 255f, 54 / 255f, 107 / 255f, 1).toFloatBits();
	static final float TEAL_TINT = new Color(0, 51 / 255f, 51 / 255f, 1).toFloatBits();
	static final float GREY_TINT = new Color(51 / 255f, 51 / 255f, 51 / 255f, 1).toFloatBits();

	/**
	 * Each ball colour has nine frames numbered 1 to 9; array index i holds frame i + 1.
	 */
	final static String[] RED_BALL_FRAMES = {
			"data/tex_ball_red_256_1.png", "data/tex_ball_red_256_2.png",
			"data/tex_ball_red_256_3.png", "data/tex_ball_red_256_4.png",
			"data/tex_ball_red_256_5.png", "data/tex_ball_red_256_6.png",
			"data/tex_ball_red_256_7.png", "data/tex_ball_red_256_8.png",
			"data/tex_ball_red_256_9.png" };

	final static String[] GREEN_BALL_FRAMES = {
			"data/tex_ball_green_256_1.png", "data/tex_ball_green_256_2.png",
			"data/tex_ball_green_256_3.png", "data/tex_ball_green_256_4.png",
			"data/tex_ball_green_256_5.png", "data/tex_ball_green_256_6.png",
			"data/tex_ball_green_256_7.png", "data/tex_ball_green_256_8.png",
			"data/tex_ball_green_256_9.png" };

	final static String[] YELLOW_BALL_FRAMES = {
			"data/tex_ball_yellow_256_1.png", "data/tex_ball_yellow_256_2.png",
			"data/tex_ball_yellow_256_3.png", "data/tex_ball_yellow_256_4.png",
			"data/tex_ball_yellow_256_5.png", "data/tex_ball_yellow_256_6.png",
			"data/tex_ball_yellow_256_7.png", "data/tex_ball_yellow_256_8.png",
			"data/tex_ball_yellow_256_9.png" };

	final static String[] BLUE_BALL_FRAMES = {
			"data/tex_ball_blue_256_1.png", "data/tex_ball_blue_256_2.png",
			"data/tex_ball_blue_256_3.png", "data/tex_ball_blue_256_4.png",
			"data/tex_ball_blue_256_5.png", "data/tex_ball_blue_256_6.png",
			"data/tex_ball_blue_256_7.png", "data/tex_ball_blue_256_8.png",
			"data/tex_ball_blue_256_9.png" };

	/**
	 * The table index picks the colour: 0 red, 1 green, 2 yellow, 3 blue, and each entry is a
	 * nine-frame array.
	 */
	final static String[][] BALL_FRAMES_BY_COLOR = { RED_BALL_FRAMES,
			GREEN_BALL_FRAMES, YELLOW_BALL_FRAMES, BLUE_BALL_FRAMES };

	final static String[] RED_EXPLODE_FRAMES = {
			"data/tex_ball_red_explode_1.png", "data/tex_ball_red_explode_2.png",
			"data/tex_ball_red_explode_3.png", "data/tex_ball_red_explode_4.png" };

	final static String[] BLUE_EXPLODE_FRAMES = {
			"data/tex_ball_blue_explode_1.png",
			"data/tex_ball_blue_explode_2.png",
			"data/tex_ball_blue_explode_3.png",
			"data/tex_ball_blue_explode_4.png" };

	final static String[] GREEN_EXPLODE_FRAMES = {
			"data/tex_ball_green_explode_1.png",
			"data/tex_ball_green_explode_2.png",
			"data/tex_ball_green_explode_3.png",
			"data/tex_ball_green_explode_4.png" };

	final static String[] YELLOW_EXPLODE_FRAMES = {
			"data/tex_ball_yellow_explode_1.png",
			"data/tex_ball_yellow_explode_2.png",
			"data/tex_ball_yellow_explode_3.png",
			"data/tex_ball_yellow_explode_4.png" };

	/**
	 * Uses the same colour order as BALL_FRAMES_BY_COLOR, so one index selects a matching ball and
	 * explosion set; each explosion set has four frames.
	 */
	final static String[][] EXPLODE_FRAMES_BY_COLOR = { RED_EXPLODE_FRAMES,
			GREEN_EXPLODE_FRAMES, YELLOW_EXPLODE_FRAMES, BLUE_EXPLODE_FRAMES };

	/**
	 * Purple frames sit outside both colour tables and are reached only by name.
	 */
	final static String[] PURPLE_EXPLODE_FRAMES = {
			"data/tex_ball_purple_explode_1.png",
			"data/tex_ball_purple_explode_2.png",
			"data/tex_ball_purple_explode_3.png",
			"data/tex_ball_purple_explode_4.png" };

	final static String[] PURPLE_BALL_FRAMES = {
			"data/tex_ball_purple_256_1.png",
			"data/tex_ball_purple_256_2.png",
			"data/tex_ball_purple_256_3.png",
			"data/tex_ball_purple_256_4.png",
			"data/tex_ball_purple_256_5.png",
			"data/tex_ball_purple_256_6.png",
			"data/tex_ball_purple_256_7.png",
			"data/tex_ball_purple_256_8.png",
			"data/tex_ball_purple_256_9.png" };

	/**
	 * Array order does not follow the file numbers: index 1 is BG_A04 and index 3 is BG_A03, so an
	 * index picks a position in this list, not a file number.
	 */
	static final String[] BACKGROUNDS_2048 = { "data/bg/2048/BG_A01.jpg",
			"data/bg/2048/BG_A04.jpg", "data/bg/2048/BG_A02.jpg",
			"data/bg/2048/BG_A03.jpg", "data/bg/2048/BG_A05.jpg",
			"data/bg/2048/BG_A06.jpg", "data/bg/2048/BG_A07.jpg",
			"data/bg/2048/BG_A08.jpg", "data/bg/2048/BG_A09.jpg",
			"data/bg/2048/BG_A10.jpg", "data/bg/2048/BG_A11.jpg",
			"data/bg/2048/BG_A12.jpg" };

	/**
	 * Same files in the same order as BACKGROUNDS_2048, in the 1024 folder, so one index gives the
	 * same picture at either size.
	 */
	static final String[] BACKGROUNDS_1024 = { "data/bg/1024/BG_A01.jpg",
			"data/bg/1024/BG_A04.jpg", "data/bg/1024/BG_A02.jpg",
			"data/bg/1024/BG_A03.jpg", "data/bg/1024/BG_A05.jpg",
			"data/bg/1024/BG_A06.jpg", "data/bg/1024/BG_A07.jpg",
			"data/bg/1024/BG_A08.jpg", "data/bg/1024/BG_A09.jpg",
			"data/bg/1024/BG_A10.jpg", "data/bg/1024/BG_A11.jpg",
			"data/bg/1024/BG_A12.jpg" };

	/**
	 * Here BG_R11 comes before BG_R10, so index 9 is BG_R11 and index 10 is BG_R10.
	 */
	static final String[] RED_BACKGROUNDS_2048 = { "data/bg/2048/BG_R01.jpg",
			"data/bg/2048/BG_R02.jpg", "data/bg/2048/BG_R03.jpg",
			"data/bg/2048/BG_R04.jpg", "data/bg/2048/BG_R05.jpg",
			"data/bg/2048/BG_R06.jpg", "data/bg/2048/BG_R07.jpg",
			"data/bg/2048/BG_R08.jpg", "data/bg/2048/BG_R09.jpg",
			"data/bg/2048/BG_R11.jpg", "data/bg/2048/BG_R10.jpg",
			"data/bg/2048/BG_R12.jpg" };

	/**
	 * Mirrors RED_BACKGROUNDS_2048 entry for entry in the 1024 folder.
	 */
	static final String[] RED_BACKGROUNDS_1024 = { "data/bg/1024/BG_R01.jpg",
			"data/bg/1024/BG_R02.jpg", "data/bg/1024/BG_R03.jpg",
			"data/bg/1024/BG_R04.jpg", "data/bg/1024/BG_R05.jpg",
			"data/bg/1024/BG_R06.jpg", "data/bg/1024/BG_R07.jpg",
			"data/bg/1024/BG_R08.jpg", "data/bg/1024/BG_R09.jpg",
			"data/bg/1024/BG_R11.jpg", "data/bg/1024/BG_R10.jpg",
			"data/bg/1024/BG_R12.jpg" };

}
