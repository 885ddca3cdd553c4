/*
 * The comment argument is ignored and the text is returned as given.
 */
package com.evnezo.android;

/** No translations are shipped: every text is shown as written. */
public class NLocalized {
	public static String localize(String text, String comment) {
		return text;
	}
}
