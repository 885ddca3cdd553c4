package com.evnezo.NFoundation;

/** A point with whole coordinates, such as a position on a remote screen. */
public class NIntPoint extends NObject {
	private final long mX;
	private final long mY;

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

	@Override
	public String toString() {
		return "(" + mX + ", " + mY + ")";
	}
}
