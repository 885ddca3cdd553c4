/*
 * A value pair naming one failed check: an error text key, which RXKeyStrings.translateKeyNaked
 * can turn into a message, and the setting key it concerns.
 */
package com.evnezo.remotix.client.common.settingsmodel;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * One failed check of RXSettingsModel.settingsValidateFields: err() is the error's text key (for
 * example "errorRDPUsername"), key() the setting it is about.
 */
public class RXSettingsModelValidateError extends NObject {
	private NString mErr;
	private NString mKey;

	public RXSettingsModelValidateError(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static RXSettingsModelValidateError errorWithKey(String err, String key) {
		// The factory is the only place that sets both fields; an instance built with the
		// constructor alone keeps them null.
		RXSettingsModelValidateError e = new RXSettingsModelValidateError(null);
		e.mErr = NString.stringWithJString(err);
		e.mKey = NString.stringWithJString(key);
		return e;
	}

	public NString err() {
		return mErr;
	}

	public NString key() {
		return mKey;
	}

	@Override
	public String toString() {
		// Prints the error key followed by the setting key in parentheses, for logs.
		return mErr + " (" + mKey + ")";
	}
}
