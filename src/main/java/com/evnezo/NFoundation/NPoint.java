/*
 * An immutable pair of double coordinates. toString prints them as "(x, y)", and description
 * inherits that text through NObject.
 */
package com.evnezo.NFoundation;

/** A point with fractional coordinates. */
public class NPoint extends NObject {
	private final double mX;
	private final double mY;

	public NPoint(double x, double y) {
		super(null);
		mX = x;
		mY = y;
	}

	public double x() {
		return mX;
	}

	public double y() {
		return mY;
	}

	@Override
	public String toString() {
		return "(" + mX + ", " + mY + ")";
	}
}
