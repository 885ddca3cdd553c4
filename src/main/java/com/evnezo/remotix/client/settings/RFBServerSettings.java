/*
 * Holds one remote computer's connection entry on top of the common settings: address, port,
 * credentials and the store-credentials flags, read and written through typed accessors over the
 * key-value store. A subclass overrides defaultPort, protocolName and credentialsKeys, and the
 * shared logic here picks those overrides up: clearing credentials, taking URL query values,
 * formatting the address and validating. Rows for the settings editor come from describeGeneral
 * and describeOrganizing, which a subclass constructor calls before and after its own rows.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;

/**
 * A computer reached through one protocol: its address and port, the credentials and whether they
 * are kept, and the SSH tunnel choice. Subclasses (RFBSettings, RDPSettings, RXPSettings) add their
 * protocol's keys.
 */
public class RFBServerSettings extends RXCommonSettings {
	public static final String kRFBServerSettingsKeyAddress = "address";
	public static final String kRFBServerSettingsKeyPort = "port";
	public static final String kRFBServerSettingsKeyUsername = "username";
	public static final String kRFBServerSettingsKeyPassword = "password";
	public static final String kRFBServerSettingsKeyNeedStoreAuth = "needStoreAuth";
	public static final String kRFBServerSettingsKeySSHServer = "sshServer";
	public static final String kRFBServerSettingsKeySSHTunnelNeedStoreAuth = "ssh.tunnelNeedStoreAuth";
	public static final String kRFBServerSettingsKeyDoNotSaveSettings = "settings.doNotSaveSettings";
	/**
	 * Error keys that settingsValidateFields reports against the address and port fields.
	 */
	public static final String kRFBServerSettingsErrorAddress = "errorAddress";
	public static final String kRFBServerSettingsErrorPort = "errorPort";

	public RFBServerSettings(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** Adds the general rows (name, address) to the editor's list. */
	protected void describeGeneral() {
		describe("keyGeneralHeader", "sectionHeader", "General", null, null, null);
		describe(kRXCommonSettingsKeyName, "string", "Name", "name", null, null);
		describe(kRFBServerSettingsKeyAddress, "ipaddress", "Address", "host name or IP address", null, null);
	}

	/** Adds the rows every computer ends with (groups, thumbnails). */
	protected void describeOrganizing() {
		describe("keyOrganizingHeader", "sectionHeader", "Organizing", null, null, null);
		describe(kRXCommonSettingsKeyCategories, "serverListCategories", "Groups", null, null, null);
		describe(kRXCommonSettingsKeyPrivacyStoreThumbnail, "bool", "Keep screenshot thumbnail", null, null, null);
	}

	public NString address() {
		return stringValueForKey(key(kRFBServerSettingsKeyAddress));
	}

	/** The port the protocol uses when none is set; 0 here. */
	protected long defaultPort() {
		return 0;
	}

	public void setPort(long port) {
		// Stored as an int NNumber, which port() reads back with intValue.
		setValueForKey(NNumber.numberWithInt((int) port), key(kRFBServerSettingsKeyPort));
	}

	public long port() {
		NObject o = valueForKey(key(kRFBServerSettingsKeyPort));
		// An unset key, or one holding a non-number, gives defaultPort(). That is 0 here, which
		// settingsValidateFields rejects, and 5900 for RFBSettings.
		return o instanceof NNumber ? ((NNumber) o).intValue() : defaultPort();
	}

	/** "" here; each protocol's class names itself. */
	public NString protocolName() {
		return NString.string();
	}

	public NString username() {
		return stringValueForKey(key(kRFBServerSettingsKeyUsername));
	}

	/** The keys that hold secrets or logins. */
	public NArray credentialsKeys() {
		return stringArray(new String[]{kRFBServerSettingsKeyUsername, kRFBServerSettingsKeyPassword});
	}

	public void setNeedStoreAuth(boolean val) {
		setBoolForKey(val, key(kRFBServerSettingsKeyNeedStoreAuth));
	}

	public boolean needStoreAuth() {
		NObject o = valueForKey(key(kRFBServerSettingsKeyNeedStoreAuth));
		// Reads false when the key is unset or holds a non-number, so clearAllAuthInfoIfNeeded
		// clears credentials unless keeping them was switched on.
		return o instanceof NNumber && ((NNumber) o).boolValue();
	}

	public boolean sshTunnelNeedStoreAuth() {
		NObject o = valueForKey(key(kRFBServerSettingsKeySSHTunnelNeedStoreAuth));
		// Same rule as needStoreAuth: false unless a number with a true value is stored.
		return o instanceof NNumber && ((NNumber) o).boolValue();
	}

	/** Forgets every value under credentialsKeys(). */
	public void clearAuthInfo() {
		NArray keys = credentialsKeys();
		// Goes through credentialsKeys(), so keys a subclass adds are cleared too; RFBSettings
		// adds the Ultra and Apple usernames. Each key is set to null.
		for (long i = 0; i < keys.count(); i++)
			setValueForKey(null, (NString) keys.objectAtIndex(i));
	}

	/** Forgets the credentials unless they are to be kept. */
	public void clearAllAuthInfoIfNeeded() {
		if (!needStoreAuth())
			clearAuthInfo();
	}

	/**
	 * Takes the URL query values the entry knows: name, address, port and the credentials keys.
	 */
	public void fillParamsFromURLProperties(NDictionary formVals) {
		// With no query values, nothing changes.
		if (formVals == null)
			return;
		// Name, address and the credentials keys are plain strings taken as given. The port is
		// handled afterwards because it needs parsing.
		NMutableArray keys = NMutableArray.mutableArray();
		keys.addObject(key(kRXCommonSettingsKeyName));
		keys.addObject(key(kRFBServerSettingsKeyAddress));
		NArray creds = credentialsKeys();
		for (long i = 0; i < creds.count(); i++)
			keys.addObject(creds.objectAtIndex(i));
		for (long i = 0; i < keys.count(); i++) {
			NString k = (NString) keys.objectAtIndex(i);
			NString v = formVals.stringForKey(k);
			// A key missing from the query leaves the current value in place rather than clearing
			// it.
			if (v != null)
				setValueForKey(v, k);
		}
		NString port = formVals.stringForKey(key(kRFBServerSettingsKeyPort));
		if (port != null) {
			try {
				// Whitespace is trimmed, so " 5901 " sets 5901. There is no range check here:
				// 70000 is stored and then flagged by settingsValidateFields.
				setPort(Long.parseLong(port.jString().trim()));
			} catch (NumberFormatException e) {
				// not a number: the port stays as it was
			}
		}
	}

	/** "address", or "address:port" when the port is not the protocol's default; "" without an address. */
	@Override
	public NString humanReadableAddress() {
		NString a = address();
		if (a == null)
			return NString.string();
		long port = port();
		if (port > 0 && port != defaultPort())
			return NString.stringWithJString(a.jString() + ":" + port);
		return a;
	}

	@Override
	public NArray protocolListHeuristics() {
		NString p = protocolName();
		// A class that names no protocol gets an empty list, not a list holding "". Unlike the
		// common version, scanner connections are not consulted.
		if (p == null || p.jString().isEmpty())
			return NMutableArray.mutableArray();
		return NArray.arrayWithObject(p);
	}

	/** Whether the entry is reached by address (true) or otherwise, e.g. by machine UID. */
	protected boolean needsAddress() {
		return true;
	}

	/** Name, address and port are checked. */
	@Override
	public NArray settingsValidateFields() {
		// Starts from the common name check. The cast holds because RXCommonSettings returns an
		// NMutableArray.
		NMutableArray errors = (NMutableArray) super.settingsValidateFields();
		// A subclass that overrides this to false skips both the address and the port check.
		if (needsAddress()) {
			NString a = address();
			// An address of only whitespace counts as empty.
			if (a == null || a.jString().trim().isEmpty())
				errors.addObject(RXSettingsModelValidateError.errorWithKey(kRFBServerSettingsErrorAddress, kRFBServerSettingsKeyAddress));
			long port = port();
			// An unset port reads as defaultPort(), so it fails here with 0 but passes in
			// RFBSettings with 5900.
			if (port < 1 || port > 65535)
				errors.addObject(RXSettingsModelValidateError.errorWithKey(kRFBServerSettingsErrorPort, kRFBServerSettingsKeyPort));
		}
		return errors;
	}
}
