/*
 * Keeps a model's values and its editor descriptions in two insertion-ordered maps keyed by plain
 * key text, with NString keys converted at each call. Subclasses fill the descriptions in their
 * constructors; callers read and write values, and properties() gives the values for storage.
 * copy() rebuilds the same class reflectively and copyStateTo moves the state, duplicating arrays
 * and nested models so the copy and source never share changeable parts. isEqual compares values
 * only, never descriptions.
 */
package com.evnezo.remotix.client.common.settingsmodel;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A settings model: values by key, plus a description of the keys an editor shows.
 *
 * Values are NObjects kept in a plain map, key text to value. A subclass describes its editable
 * keys with describe(...) in its constructor; settingsModel() lists them in that order and
 * typeAndValuesForKey() gives each one's description, a dictionary with:
 *  - "type"   NString, the editor row type (sectionHeader, string, int, password, ipaddress,
 *             select, bool, multiSelect, subModel, ...; see SettingsFragment)
 *  - "title"  NString, the caption (optional; without it the key is the caption's key)
 *  - "hint"   NString (optional)
 *  - "values" NArray of NString, the values a select or multiSelect row may take (optional)
 *  - "titles" NArray of NString, the captions of those values, same order (optional)
 *  - "images" NArray of NNumber, drawable ids of those values for an imageSelect row (optional)
 */
public class RXSettingsModel extends NObject {
	public static final String kTypeKey = "type";
	public static final String kTitleKey = "title";
	public static final String kHintKey = "hint";
	public static final String kValuesKey = "values";
	public static final String kTitlesKey = "titles";

	/** Key text to value. */
	protected final LinkedHashMap<String, NObject> mValues = new LinkedHashMap<>();
	/** Key text to its description, in the order the editor lists them. */
	protected final LinkedHashMap<String, NDictionary> mDescriptions = new LinkedHashMap<>();

	public RXSettingsModel(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * Adds a key to the editor's list. values and titles may be null; titles, when given, pairs
	 * with values by index.
	 */
	protected void describe(String key, String type, String title, String hint, String[] values, String[] titles) {
		// Calling describe again for a key replaces its description but keeps the key's first
		// position in the editor list, because LinkedHashMap.put on an existing key does not
		// reorder it.
		NMutableDictionary d = NMutableDictionary.mutableDictionary();
		d.setObjectForKey(NString.stringWithJString(type), NString.stringWithJString(kTypeKey));
		if (title != null)
			d.setObjectForKey(NString.stringWithJString(title), NString.stringWithJString(kTitleKey));
		if (hint != null)
			d.setObjectForKey(NString.stringWithJString(hint), NString.stringWithJString(kHintKey));
		if (values != null)
			d.setObjectForKey(stringArray(values), NString.stringWithJString(kValuesKey));
		if (titles != null)
			d.setObjectForKey(stringArray(titles), NString.stringWithJString(kTitlesKey));
		mDescriptions.put(key, d);
	}

	protected static NMutableArray stringArray(String[] strings) {
		NMutableArray a = NMutableArray.mutableArray();
		for (String s : strings)
			a.addObject(NString.stringWithJString(s));
		return a;
	}

	/** The value stored for key, or null. */
	public NObject valueForKey(NString key) {
		// A null key is not an error: reads give null and setValueForKey gives -1.
		if (key == null)
			return null;
		return mValues.get(key.jString());
	}

	/**
	 * Stores value for key; a null value removes the key. Returns 0 when stored, -1 for a null
	 * key.
	 */
	public int setValueForKey(NObject value, NString key) {
		if (key == null)
			return -1;
		// Removing keeps the two maps separate: a key can still be described after its value is
		// gone.
		if (value == null)
			mValues.remove(key.jString());
		else
			mValues.put(key.jString(), value);
		return 0;
	}

	/** Every value by its key: what a store keeps of the model. */
	public NDictionary properties() {
		NMutableDictionary d = NMutableDictionary.mutableDictionary();
		for (Map.Entry<String, NObject> e : mValues.entrySet())
			d.setObjectForKey(e.getValue(), NString.stringWithJString(e.getKey()));
		return d;
	}

	/** The value as text: an NString as it is, an NNumber in decimal; null otherwise. */
	public NString stringValueForKey(NString key) {
		NObject o = valueForKey(key);
		if (o instanceof NString)
			return (NString) o;
		// A numeric value becomes text, so a port stored as NNumber 443 reads back as "443".
		if (o instanceof NNumber)
			return ((NNumber) o).stringValue();
		return null;
	}

	public void setBoolForKey(boolean value, NString key) {
		setValueForKey(NNumber.numberWithBool(value), key);
	}

	/** The description of key (see the class comment), or null for a key the editor does not show. */
	public NDictionary typeAndValuesForKey(NString key) {
		if (key == null)
			return null;
		return mDescriptions.get(key.jString());
	}

	/**
	 * The keys an editor shows, as NStrings, in order. This base has one model, whatever
	 * modelName and params say.
	 */
	public NArray settingsModel(NString modelName, NDictionary params) {
		NMutableArray a = NMutableArray.mutableArray();
		for (String key : mDescriptions.keySet())
			a.addObject(NString.stringWithJString(key));
		return a;
	}

	/** The errors of the current values, as RXSettingsModelValidateErrors; empty when valid. */
	public NArray settingsValidateFields() {
		// The base model reports no errors; the result is a new empty array on each call.
		return NMutableArray.mutableArray();
	}

	/**
	 * An independent copy of the same class: the values are copied (arrays and nested models
	 * deeply), and copyStateTo carries the rest.
	 */
	@Override
	public NObject copy() {
		RXSettingsModel c;
		try {
			// Only a public constructor taking NObjectNonExistent is found. The (Object) cast
			// passes one null argument instead of a null varargs array.
			c = getClass().getConstructor(NObjectNonExistent.class).newInstance((Object) null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no (NObjectNonExistent) constructor in " + getClass(), e);
		}
		copyStateTo(c);
		return c;
	}

	/** Copies the values into c; subclasses with more state add theirs. */
	protected void copyStateTo(RXSettingsModel c) {
		// The clear drops any values the new instance's constructor set, so the copy holds exactly
		// the source's keys.
		c.mValues.clear();
		for (Map.Entry<String, NObject> e : mValues.entrySet())
			c.mValues.put(e.getKey(), deepCopy(e.getValue()));
	}

	protected static NObject deepCopy(NObject o) {
		// A nested model is copied through its own copy(), so its subclass state comes along too.
		if (o instanceof RXSettingsModel)
			return o.copy();
		// Every array comes back as a new mutable array, even one that was immutable, with each
		// element copied the same way.
		if (o instanceof NArray) {
			NArray a = (NArray) o;
			NMutableArray m = NMutableArray.mutableArray();
			for (long i = 0; i < a.count(); i++)
				m.addObject(deepCopy(a.objectAtIndex(i)));
			return m;
		}
		// NString, NNumber, NData and the dictionaries here are not changed in place
		return o;
	}

	/** Same class and equal values. */
	@Override
	public boolean isEqual(NObject object) {
		if (object == this)
			return true;
		if (object == null || object.getClass() != getClass())
			return false;
		RXSettingsModel other = (RXSettingsModel) object;
		// Equal key sets first, so a key present on only one side fails the comparison before any
		// value is looked at.
		if (!other.mValues.keySet().equals(mValues.keySet()))
			return false;
		for (Map.Entry<String, NObject> e : mValues.entrySet()) {
			if (!valuesEqual(e.getValue(), other.mValues.get(e.getKey())))
				return false;
		}
		return true;
	}

	/**
	 * Arrays are compared element by element, so an NArray and an NMutableArray with the same
	 * items count as equal; everything else falls to isEqual. Two nulls are equal; one null is
	 * not.
	 */
	protected static boolean valuesEqual(NObject a, NObject b) {
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		if (a instanceof NArray && b instanceof NArray) {
			NArray x = (NArray) a, y = (NArray) b;
			if (x.count() != y.count())
				return false;
			for (long i = 0; i < x.count(); i++)
				if (!valuesEqual(x.objectAtIndex(i), y.objectAtIndex(i)))
					return false;
			return true;
		}
		return a.isEqual(b);
	}
}
