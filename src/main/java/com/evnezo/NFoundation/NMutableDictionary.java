/*
 * An NDictionary that can be written: setObjectForKey stores a value under the key's Java text. A
 * repeated key replaces the old value and keeps the key's first position.
 */
package com.evnezo.NFoundation;

public class NMutableDictionary extends NDictionary {
	public NMutableDictionary(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static NMutableDictionary mutableDictionary() {
		return new NMutableDictionary(null);
	}

	public void setObjectForKey(NObject object, NString key) {
		map.put(key.jString(), object);
	}
}
