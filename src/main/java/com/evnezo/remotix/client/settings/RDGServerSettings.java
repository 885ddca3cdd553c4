package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.Keychain.NKeychain;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;

/**
 * Holds the gateway key strings and constructors; the behaviours the app calls are Java, the
 * others native. Rename a constant freely, but changing its string changes the key text that
 * lookups use.
 */
public class RDGServerSettings extends RXGatewaySettings {
	public final static String kRFBServerSettingsKeyRDPTSGEnabled = "rdp.tsgEnabled";
	public final static String kRFBServerSettingsKeyRDPTSGBypassLocal = "rdp.tsgBypassLocal";
	public final static String kRFBServerSettingsKeyRDPTSGHost = "rdp.tsgHost";
	public final static String kRFBServerSettingsKeyRDPTSGDomain = "rdp.tsgDomain";
	public final static String kRFBServerSettingsKeyRDPTSGUseSameCredentials = "rdp.tsgUseSameCredentials";
    public final static String kRFBServerSettingsKeyRDPTSGUsername = "rdp.tsgUsername";
    public final static String kRFBServerSettingsKeyRDPTSGPassword = "rdp.tsgPassword";
    public final static String kRFBServerSettingsKeyRDPTSGNeedStoreAuth = "rdp.tsgNeedStoreAuth";
    public final static String kRFBServerSettingsKeyRDPTSGPort = "rdp.tsgPort";

    /**
     * This UID key uses the "rdpTsg." prefix, unlike the "rdp.tsg" keys above, so it does not
     * match a search on that prefix.
     */
    public final static String kRFBServerSettingsKeyRDPTSGUID = "rdpTsg.UID";

    /**
     * Error identifiers carry no "rdp." prefix and are separate from the setting keys.
     */
    public final static String kRFBServerSettingsErrorRDPTSGHost = "errorRDPTSGHost";
    public final static String kRFBServerSettingsErrorRDPTSGPort = "errorRDPTSGPort";
    public final static String kRFBServerSettingsKeyPromptTSGPort= "promptTSGPort";

	/** The rows of the gateway's settings (settingsModel), whichever constructor runs. */
	{
		describe("keyRDGHeader", "sectionHeader", "RD gateway", null, null, null);
		describe(kRFBServerSettingsKeyRDPTSGHost, "ipaddress", "Address", "host name or IP address", null, null);
		describe(kRFBServerSettingsKeyRDPTSGPort, "int", "Port", "443", null, null);
		describe(kRFBServerSettingsKeyRDPTSGUsername, "string", "Username", "username", null, null);
		describe(kRFBServerSettingsKeyRDPTSGPassword, "password", "Password", "password", null, null);
		describe(kRFBServerSettingsKeyRDPTSGDomain, "string", "Domain", "domain", null, null);
		describe(kRFBServerSettingsKeyRDPTSGNeedStoreAuth, "bool", "Store credentials", null, null, null);
		describe(kRFBServerSettingsKeyRDPTSGUseSameCredentials, "bool", "Use the computer's credentials", null, null, null);
		describe(kRFBServerSettingsKeyRDPTSGBypassLocal, "bool", "Bypass for local addresses", null, null, null);
	}

	public RDGServerSettings(NKeychain keychain) {
		// null goes to the superclass's NObjectNonExistent constructor; ctor0
		// then does the native setup with the keychain.
		super(null);
		ctor0(keychain);
	}

	public RDGServerSettings(NDictionary props, NKeychain keychain) {
		// Same pattern, handing both props and keychain to ctor1.
		super(null);
		ctor1(props, keychain);
	}

	private native void ctor0(NKeychain keychain);
	private native void ctor1(NDictionary props, NKeychain keychain);
	
	/**
	 * Passes the marker straight to the superclass; neither native ctor runs.
	 */
	public RDGServerSettings(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** The gateway's host; "" when none is set. */
	@Override
	public NString name() {
		NString host = stringValueForKey(key(kRFBServerSettingsKeyRDPTSGHost));
		return host != null ? host : NString.string();
	}

	@Override
	public NString uid() {
		return stringValueForKey(key(kRFBServerSettingsKeyRDPTSGUID));
	}

	/** Forgets the credentials the gateway asks for: username, password and domain. */
	@Override
	public void removeKeychainInfo() {
		setValueForKey(null, key(kRFBServerSettingsKeyRDPTSGUsername));
		setValueForKey(null, key(kRFBServerSettingsKeyRDPTSGPassword));
		setValueForKey(null, key(kRFBServerSettingsKeyRDPTSGDomain));
	}

	@Override
	public native void saveToKeychain();

	@Override
	public NObject valueForKey(NString key) {
		return super.valueForKey(key);
	}

	@Override
	public int setValueForKey(NObject object, NString key) {
		return super.setValueForKey(object, key);
	}

	/** The host must be set; the port, when set, must be 1 to 65535. */
	@Override
	public NArray settingsValidateFields() {
		NMutableArray errors = NMutableArray.mutableArray();
		NString host = stringValueForKey(key(kRFBServerSettingsKeyRDPTSGHost));
		if (host == null || host.jString().trim().isEmpty())
			errors.addObject(RXSettingsModelValidateError.errorWithKey(kRFBServerSettingsErrorRDPTSGHost, kRFBServerSettingsKeyRDPTSGHost));
		NString port = stringValueForKey(key(kRFBServerSettingsKeyRDPTSGPort));
		if (port != null && !validPort(port.jString()))
			errors.addObject(RXSettingsModelValidateError.errorWithKey(kRFBServerSettingsErrorRDPTSGPort, kRFBServerSettingsKeyRDPTSGPort));
		return errors;
	}

	private static boolean validPort(String port) {
		try {
			long p = Long.parseLong(port.trim());
			return p >= 1 && p <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The rows described at the top of the class, in that order. */
	@Override
	public NArray settingsModel(NString key, NDictionary dictionary) {
		return super.settingsModel(key, dictionary);
	}

	@Override
	public native NDictionary persistentProperties();

	/** Same class and equal values. */
	@Override
	public boolean isEqual(NObject object) {
		return super.isEqual(object);
	}

	@Override
	public NObject copy() {
		RDGServerSettings c = new RDGServerSettings((NObjectNonExistent) null);
		copyStateTo(c);
		return c;
	}

	@Override
	public native NString uidBasedOnContent();

	@Override
	public void setUID(NString string) {
		setValueForKey(string, key(kRFBServerSettingsKeyRDPTSGUID));
	}
}
