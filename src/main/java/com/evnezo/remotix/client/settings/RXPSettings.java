/*
 * Holds the settings of a computer addressed by its machine UID instead of a host, built on
 * RFBServerSettings. The constructor registers the fields the user edits. The overrides drop the
 * address requirement and add a machine-UID check to validation. The credentials live under the
 * rxp.* keys, which credentialsKeys() lists.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;

/**
 * A NEAR computer, reached by its machine UID (the "Computer ID"). The authentication types the
 * computer allows are learnt when connecting and kept under "rxp.allowedAuthTypes" (NArray of
 * NNumber).
 */
public class RXPSettings extends RFBServerSettings {
	public static final String kRXPSettingsKeyAllowedAuthTypes = "rxp.allowedAuthTypes";
	public static final String kRXPSettingsKeyUsername = "rxp.username";
	public static final String kRXPSettingsKeyPassword = "rxp.password";
	public static final String kRXPSettingsErrorMachineUID = "errorMachineUID";

	public RXPSettings(NObjectNonExistent nonExistent) {
		super(nonExistent);
		// Each describe call pairs a key with a field type, a caption and a placeholder. The last
		// two arguments carry the options of a select field and are null here, as no field is a
		// list.
		describe("keyGeneralHeader", "sectionHeader", "General", null, null, null);
		describe(kRXCommonSettingsKeyName, "string", "Name", "name", null, null);
		describe(kRXCommonSettingsKeyMachineUID, "string", "Computer ID", "computer ID", null, null);
		describe("keyAuthHeader", "sectionHeader", "Authentication", null, null, null);
		describe(kRXPSettingsKeyUsername, "string", "Username", "username", null, null);
		describe(kRXPSettingsKeyPassword, "password", "Password", "password", null, null);
		describe(kRFBServerSettingsKeyNeedStoreAuth, "bool", "Store credentials", null, null, null);
		describeOrganizing();
	}

	@Override
	public NString protocolName() {
		return NString.stringWithJString("NEAR");
	}

	@Override
	public NString username() {
		return stringValueForKey(key(kRXPSettingsKeyUsername));
	}

	@Override
	public NArray credentialsKeys() {
		// The username key listed here is the same key username() reads, so both work on the same
		// value.
		return stringArray(new String[]{kRXPSettingsKeyUsername, kRXPSettingsKeyPassword});
	}

	/** The machine UID; "" when there is none. */
	@Override
	public NString humanReadableAddress() {
		NString m = machineUID();
		// Falls back to an empty string, so callers get text even before an ID is entered.
		return m != null ? m : NString.string();
	}

	@Override
	protected boolean needsAddress() {
		// Returning false removes the need for a host address; the machine UID is checked in its
		// place in settingsValidateFields.
		return false;
	}

	/** Name and machine UID are checked. */
	@Override
	public NArray settingsValidateFields() {
		// The cast requires the parent to return a mutable array. The parent's errors come first,
		// and the machine-UID error is appended after them.
		NMutableArray errors = (NMutableArray) super.settingsValidateFields();
		NString m = machineUID();
		// A UID made only of whitespace, such as "  ", counts as missing, just like null.
		if (m == null || m.jString().trim().isEmpty())
			errors.addObject(RXSettingsModelValidateError.errorWithKey(kRXPSettingsErrorMachineUID, kRXCommonSettingsKeyMachineUID));
		return errors;
	}
}
