/*
 * Specializes the server entry for VNC: port 5900 by default, the protocol name "VNC", and two
 * extra stored logins, for UltraVNC MS Logon and macOS screen sharing, that fall back to the
 * shared username. The constructor builds the editor rows in display order, placing its port,
 * authentication and SSH rows between the inherited general and organizing rows. Because
 * credentialsKeys is widened to include the extra logins, the inherited clearing and URL-import
 * code handles them too.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * A VNC computer. The security types the computer offers are learnt when connecting and kept under
 * "rfb.supportedSecurityTypes" (NArray of NNumber).
 */
public class RFBSettings extends RFBServerSettings {
	public static final String kRFBSettingsKeySupportedSecurityTypes = "rfb.supportedSecurityTypes";
	public static final String kRFBSettingsKeyUltraUsername = "rfb.ultraUsername";
	public static final String kRFBSettingsKeyAppleUsername = "rfb.appleUsername";
	public static final long kRFBSettingsDefaultPort = 5900;

	public RFBSettings(NObjectNonExistent nonExistent) {
		super(nonExistent);
		// The rows are added in the order of these calls: general, port, authentication, SSH
		// tunnel, then organizing.
		describeGeneral();
		describe(kRFBServerSettingsKeyPort, "int", "Port", "5900", null, null);
		describe("keyAuthHeader", "sectionHeader", "Authentication", null, null, null);
		describe(kRFBServerSettingsKeyUsername, "string", "Username", "username", null, null);
		describe(kRFBServerSettingsKeyPassword, "password", "Password", "password", null, null);
		describe(kRFBServerSettingsKeyNeedStoreAuth, "bool", "Store credentials", null, null, null);
		describe(kRFBServerSettingsKeySSHServer, "sshServer", "SSH tunnel", null, null, null);
		describeOrganizing();
	}

	@Override
	protected long defaultPort() {
		return kRFBSettingsDefaultPort;
	}

	@Override
	public NString protocolName() {
		return NString.stringWithJString("VNC");
	}

	/** The security types learnt on the last connection; empty before any. */
	public NArray supportedSecurityTypes() {
		NObject o = valueForKey(key(kRFBSettingsKeySupportedSecurityTypes));
		// A missing or non-array value yields a new empty array on each call.
		return o instanceof NArray ? (NArray) o : NMutableArray.mutableArray();
	}

	/** The login for UltraVNC MS Logon; the entry's username when none of its own is kept. */
	public NString ultraUsername() {
		NString u = stringValueForKey(key(kRFBSettingsKeyUltraUsername));
		// With username "admin" and no Ultra login stored, this returns "admin".
		return u != null ? u : username();
	}

	/** The login for macOS screen sharing; the entry's username when none of its own is kept. */
	public NString appleUsername() {
		NString u = stringValueForKey(key(kRFBSettingsKeyAppleUsername));
		return u != null ? u : username();
	}

	@Override
	public NArray credentialsKeys() {
		// Listing the two logins here makes clearAuthInfo forget them and
		// fillParamsFromURLProperties accept them from a URL query.
		return stringArray(new String[]{kRFBServerSettingsKeyUsername, kRFBServerSettingsKeyPassword,
				kRFBSettingsKeyUltraUsername, kRFBSettingsKeyAppleUsername});
	}
}
