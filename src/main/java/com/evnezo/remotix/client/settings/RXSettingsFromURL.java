/*
 * Turns a vnc or rdp URL into settings that are not stored. It checks the scheme and the host,
 * picks RFBSettings or RDPSettings by scheme, copies the port, the user and the query values, and
 * finally sets the host as both address and name. On failure it returns null and passes a message
 * through setErr. The serverList parameter is never read.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NMutableString;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;
import com.evnezo.remotix.client.serverlist.RXServerList;

/**
 * Builds the settings of a computer named by a URL: vnc://[user@]host[:port] or
 * rdp://[user@]host[:port], query values as in RFBServerSettings.fillParamsFromURLProperties.
 */
public class RXSettingsFromURL {
	private RXSettingsFromURL() {
	}

	/**
	 * The settings the URL describes, or null with the reason in err. The server list is not
	 * changed: the settings are not stored.
	 */
	public static RFBServerSettings generateSettingsWithURLDroid(NURL url, NMutableString err, RXServerList serverList) {
		// A null url is treated like a URL without a scheme, so it fails with that message.
		NString scheme = url == null ? null : url.scheme();
		NString host = url == null ? null : url.host();
		if (scheme == null) {
			setErr(err, "The URL has no scheme");
			return null;
		}
		if (host == null || host.jString().isEmpty()) {
			setErr(err, "The URL names no computer");
			return null;
		}
		// Lower-casing makes "VNC" and "vnc" select the same branch.
		String s = scheme.jString().toLowerCase();
		NNumber port = url.port();
		NString user = url.user();
		RFBServerSettings settings;
		if (s.equals("vnc")) {
			settings = new RFBSettings((NObjectNonExistent) null);
			if (port != null)
				settings.setPort(port.intValue());
			if (user != null)
				settings.setValueForKey(user, NString.stringWithJString(RFBServerSettings.kRFBServerSettingsKeyUsername));
			// The query values are applied after the port and the user. Whether a query value can
			// replace them depends on which keys fillParamsFromURLProperties writes.
			settings.fillParamsFromURLProperties(url.parameters());
		} else if (s.equals("rdp")) {
			// the RDP keys are those of RDPSettings
			settings = new RDPSettings((NObjectNonExistent) null);
			if (port != null)
				settings.setValueForKey(port, NString.stringWithJString(RDPSettings.kRFBServerSettingsKeyRDPPort));
			if (user != null)
				settings.setValueForKey(user, NString.stringWithJString(RDPSettings.kRFBServerSettingsKeyRDPUsername));
			settings.fillParamsFromURLProperties(url.parameters());
		} else {
			setErr(err, "Unsupported URL scheme: " + scheme.jString());
			return null;
		}
		settings.setValueForKey(host, NString.stringWithJString(RFBServerSettings.kRFBServerSettingsKeyAddress));
		settings.setName(host);
		return settings;
	}

	private static void setErr(NMutableString err, String text) {
		// err may be null when the caller wants no message; the text is then dropped.
		if (err != null)
			err.setString(NString.stringWithJString(text));
	}
}
