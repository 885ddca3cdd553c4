/*
 * A string-keyed map of NObject values kept in insertion order (LinkedHashMap), so allKeys lists
 * the keys in the order they were first put. Keys arrive as NString and are stored as their Java
 * text, and the typed getters read through objectForKey.
 */
package com.evnezo.NFoundation;

import java.util.LinkedHashMap;

public class NDictionary extends NObject {
	final LinkedHashMap<String, NObject> map = new LinkedHashMap<>();

	public NDictionary(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public NArray allKeys() {
		NMutableArray keys = NMutableArray.mutableArray();
		for (String k : map.keySet())
			keys.addObject(NString.stringWithJString(k));
		return keys;
	}

	public NObject objectForKey(NString key) {
		return map.get(key.jString());
	}

	/** null when absent or not a string. */
	public NString stringForKey(NString key) {
		NObject o = objectForKey(key);
		return o instanceof NString ? (NString) o : null;
	}

	/** false when absent. */
	public boolean boolForKey(NString key) {
		NObject o = objectForKey(key);
		if (o instanceof NNumber)
			return ((NNumber) o).boolValue();
		// A string counts as true only when its text is "true" in any letter case, as
		// Boolean.parseBoolean decides; any other object gives false.
		return o instanceof NString && Boolean.parseBoolean(((NString) o).jString());
	}
}
