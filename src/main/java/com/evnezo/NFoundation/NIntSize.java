/*
 * Holds no state and adds no behaviour; it only extends NObject with the null-marker constructor.
 */
package com.evnezo.NFoundation;

/** Only a parameter or return type of natives that no job calls. */
public class NIntSize extends NObject {
	public NIntSize(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
}
