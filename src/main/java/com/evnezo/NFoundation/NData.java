/*
 * Holds bytes by copy: dataWithByteArray and byteArray each clone, so no caller shares the stored
 * array.
 */
package com.evnezo.NFoundation;

public class NData extends NObject {
	private byte[] bytes;

	public NData(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static NData dataWithByteArray(byte[] bytes) {
		NData d = new NData(null);
		d.bytes = bytes.clone();
		return d;
	}

	public byte[] byteArray() {
		return bytes.clone();
	}
}
