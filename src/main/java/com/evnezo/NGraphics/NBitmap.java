/*
 * A bitmap handled on the native side: both the Java bitmap object and its inversion flag come
 * from native methods.
 */
package com.evnezo.NGraphics;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NBitmap extends NObject {
	public NBitmap(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public native Object jBitmap();
	public native boolean isInverted();
}
