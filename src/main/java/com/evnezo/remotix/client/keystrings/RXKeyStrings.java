package com.evnezo.remotix.client.keystrings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

import java.util.HashMap;

/** The human-readable texts of the model's keys and error codes. */
public class RXKeyStrings extends NObject {
	public RXKeyStrings(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	private static final HashMap<String, String> TEXTS = new HashMap<>();

	static {
		TEXTS.put("errorName", "Please enter a name");
		TEXTS.put("errorAddress", "Please enter the host name or IP address");
		TEXTS.put("errorPort", "Please enter a port from 1 to 65535");
		TEXTS.put("errorMachineUID", "Please enter the computer ID");
		TEXTS.put("errorRedirectFolder", "Please enter the folder to share");
	}

	/** The key's text; a key without one stands for itself. */
	public static NString translateKeyNaked(NString key) {
		String text = TEXTS.get(key.jString());
		return text != null ? NString.stringWithJString(text) : key;
	}

	public static native NString translateError(int code, NObject argument);
}
