/*
 * An NString whose text can be replaced: mutableString starts it with an empty text, and setString
 * copies in another string's text.
 */
package com.evnezo.NFoundation;

public class NMutableString extends NString {
	public NMutableString(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static NMutableString mutableString() {
		NMutableString s = new NMutableString(null);
		s.text = "";
		return s;
	}

	public void setString(NString string) {
		text = string.jString();
	}
}
