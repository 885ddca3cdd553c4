/*
 * An immutable pair of long coordinates, set once in the constructor and read through x and y.
 */
package com.evnezo.NFoundation;

/** A point of whole numbers, such as a position on the remote screen. */
public class NIntPoint extends NObject {
	private final long mX, mY;

	public NIntPoint(long x, long y) {
		super(null);
		mX = x;
		mY = y;
	}

	public long x() {
		return mX;
	}

	public long y() {
		return mY;
	}
}
