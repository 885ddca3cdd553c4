/*
 * An ordered list of NObject elements, filled once by arrayWithObject or through the mutable
 * subclass, which appends to the same package-visible items list. copy gives a new NArray holding
 * the same element objects, and mutableCopy gives an NMutableArray holding them. indexOfObject
 * compares with isEqual, and jObjectArray hands NString elements out as Java strings while leaving
 * every other element as it is.
 */
package com.evnezo.NFoundation;

import java.util.ArrayList;

public class NArray extends NObject {
	final ArrayList<NObject> items = new ArrayList<>();

	public NArray(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static NArray arrayWithObject(NObject object) {
		NArray a = new NArray(null);
		a.items.add(object);
		return a;
	}

	public long count() {
		return items.size();
	}

	public NObject objectAtIndex(long index) {
		return items.get((int) index);
	}

	public NObject firstObject() {
		return items.isEmpty() ? null : items.get(0);
	}

	/** -1 when no element isEqual to object. */
	public long indexOfObject(NObject object) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).isEqual(object))
				return i;
		return -1;
	}

	/** The elements, with NStrings as java.lang.String. */
	public Object[] jObjectArray() {
		Object[] out = new Object[items.size()];
		for (int i = 0; i < out.length; i++) {
			NObject o = items.get(i);
			out[i] = o instanceof NString ? ((NString) o).jString() : o;
		}
		return out;
	}

	@Override
	public NObject copy() {
		NArray a = new NArray(null);
		a.items.addAll(items);
		return a;
	}

	@Override
	public NObject mutableCopy() {
		NMutableArray a = NMutableArray.mutableArray();
		a.items.addAll(items);
		return a;
	}
}
