package com.evnezo.remotix.client.keystrings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/** The human-readable texts of the model's keys and error codes. */
public class RXKeyStrings extends NObject {
	public RXKeyStrings(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static native NString translateKeyNaked(NString key);

	public static native NString translateError(int code, NObject argument);
}
