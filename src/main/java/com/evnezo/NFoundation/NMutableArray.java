/*
 * An NArray that can grow: addObject appends to the inherited items list, duplicates and null
 * included.
 */
package com.evnezo.NFoundation;

public class NMutableArray extends NArray {
	public NMutableArray(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static NMutableArray mutableArray() {
		return new NMutableArray(null);
	}

	public void addObject(NObject object) {
		items.add(object);
	}
}
