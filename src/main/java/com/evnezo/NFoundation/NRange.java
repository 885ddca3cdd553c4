package com.evnezo.NFoundation;

/** Only a parameter or return type of natives that no job calls. */
public class NRange extends NObject {
	public NRange(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
}
