package com.evnezo.NFoundation;

/** Only a parameter or return type of natives that no job calls. */
public class NOutputStream extends NObject {
	public NOutputStream(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
}
