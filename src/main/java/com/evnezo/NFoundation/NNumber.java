/*
 * A whole number stored as a long. numberWithBool stores 1 or 0, and boolValue is true for any
 * non-zero value. Two NNumbers are equal when their values match, which is what NObject.isEqual
 * relies on. intValue narrows the long back to an int.
 */
package com.evnezo.NFoundation;

public class NNumber extends NObject {
	private long value;

	public NNumber(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static NNumber numberWithInt(int value) {
		NNumber n = new NNumber(null);
		n.value = value;
		return n;
	}

	public static NNumber numberWithBool(boolean value) {
		return numberWithInt(value ? 1 : 0);
	}

	public int intValue() {
		return (int) value;
	}

	public boolean boolValue() {
		return value != 0;
	}

	public NString stringValue() {
		return NString.stringWithJString(Long.toString(value));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NNumber && ((NNumber) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
