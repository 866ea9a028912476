package com.melnetor.antibiotic;

import com.badlogic.gdx.math.MathUtils;

import java.io.Serializable;

/**
 * Data attached to a ball or fragment: a colour index, a kind, a creation time, and the radius and
 * density given at creation. A scale and a piece count can be changed later through setScale and
 * setPiece.
 */
public class UserData implements Serializable {
	private int colorIndex;
	/**
	 * Value returned by getScale until setScale changes it.
	 */
	private float speedFactor = 1.05F;

	public boolean enabled = true;
	public int[] colorSequence;
	private EntityType kind;
	private long startTime;
	private float originY;
	private float originX;
	private int clearedCount;

	public UserData(int colorIndex, float radius, float density) {
		this.colorIndex = colorIndex;
		kind = EntityType.BALL;
		startTime = System.currentTimeMillis();
		originX = radius;
		originY = density;

		// A 16-step ramp up to 8 and back down, rotated left a random 0 to 16 times; 3 rotations
		// give {3, 4, 5, 6, 7, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2}, and 16 give the starting order.
		colorSequence = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 7, 6, 5, 4, 3, 2, 1};
		int numOps = MathUtils.random(16);
		for (int i = 0; i < numOps; i++) {
			rotateSequence(colorSequence);
		}
	}

	/**
	 * A fragment keeps only the colour index. colorSequence stays null and the radius and density
	 * stay 0, while speedFactor is 1.05 and enabled is true.
	 */
	public UserData(UserData other) {
		this.colorIndex = other.getColorIndex();
		kind = EntityType.FRAGMENT;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Shifts every entry one place to the left and moves the first entry to the end.
	 */
	private void rotateSequence(int[] sequence) {
		int tail = sequence[0];
		System.arraycopy(sequence, 1, sequence, 0, sequence.length - 1);
		sequence[sequence.length - 1] = tail;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public void setScale(float speedFactor) {
		this.speedFactor = speedFactor;
	}

	public void setPiece(int clearedCount2) {
		clearedCount = clearedCount2;
	}

	public float getScale() {
		return speedFactor;
	}

	public EntityType getKind() {
		return kind;
	}

	public long getStartTime() {
		return startTime;
	}

	public float getRadius() {
		return originX;
	}

	public float getDensity() {
		return originY;
	}

	public int getPiece() {
		return clearedCount;
	}

	@Override
	public String toString() {
		return "UserData [mCidx=" + colorIndex + "]";
	}

}
