package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.Keychain.NKeychain;

/**
 * Holds the gateway key strings and constructors; every behaviour below is native. Rename a
 * constant freely, but changing its string changes the key text that lookups use.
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

	public RDGServerSettings(NKeychain keychain) {
		// Casting null to NObjectNonExistent picks that superclass constructor overload; ctor0
		// then does the native setup with the keychain.
		super((NObjectNonExistent) null);
		ctor0(keychain);
	}

	public RDGServerSettings(NDictionary props, NKeychain keychain) {
		// Same pattern, handing both props and keychain to ctor1.
		super((NObjectNonExistent) null);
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

	@Override
	public native NString name();

	@Override
	public native NString uid();

	@Override
	public native void removeKeychainInfo();

	@Override
	public native void saveToKeychain();

	@Override
	public native NObject valueForKey(NString key);

	@Override
	public native int setValueForKey(NObject object, NString key);

	@Override
	public native NArray settingsValidateFields();

	@Override
	public native NArray settingsModel(NString key, NDictionary dictionary);

	@Override
	public native NDictionary persistentProperties();

	@Override
	public native boolean isEqual(NObject object);

	@Override
	public native NObject copy();

	@Override
	public native NString uidBasedOnContent();

	@Override
	public native void setUID(NString string);
}
