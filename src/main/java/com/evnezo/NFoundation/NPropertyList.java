/*
 * Reading a property list from a file is left entirely to the native propertyListWithFile.
 */
package com.evnezo.NFoundation;

public class NPropertyList extends NObject {
	public NPropertyList(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static native NObject propertyListWithFile(NString path);
}
