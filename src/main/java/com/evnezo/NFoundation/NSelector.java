package com.evnezo.NFoundation;

/** Only a parameter or return type of natives that no job calls. */
public class NSelector extends NObject {
	public NSelector(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
}
