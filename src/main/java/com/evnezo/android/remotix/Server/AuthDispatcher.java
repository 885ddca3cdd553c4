/*
 * Sits between the connection's credential requests and the prompt dialogs. ask picks the dialog
 * by step name and passes whether the credentials are already kept. When the user finishes, the
 * matching done or type-selected method packs the input into one credentials object. answer then
 * hands that object to the connection running at that moment; if none is running, the input is
 * dropped.
 */
package com.evnezo.android.remotix.Server;

import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.remotix.client.RXPClientAuthCredentials;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RDGServerSettings;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;
import com.evnezo.remotix.client.settings.RXPSettings;
import com.evnezo.remotix.client.settings.SSHServerSettings;

/**
 * Hands what the user entered in the credential prompts to the running connection, which waits
 * for it (and keeps them when asked to, or when they are kept already); ask shows the prompt the
 * connection's step needs.
 */
public class AuthDispatcher {
	/**
	 * The prompt for the connection's step: its credentials are kept when the settings already keep
	 * them (the store box is then not offered).
	 */
	public static void ask(String step, RFBServerSettings settings, NObject argument) {
		// Used only for the connection's own steps; the ssh and rdg steps read their own flags.
		boolean kept = settings.needStoreAuth();
		// A step name that matches no case shows nothing.
		switch (step) {
			case "ssh":
				// The tunnel's settings arrive as the argument, while the host's settings say
				// whether the tunnel's credentials are kept.
				ConnectingDialogs.auth.askSSH(settings, (SSHServerSettings) argument, settings.sshTunnelNeedStoreAuth());
				break;
			case "rdg": {
				NObject store = ((RDGServerSettings) argument).valueForKey(NString.stringWithJString(RDGServerSettings.kRFBServerSettingsKeyRDPTSGNeedStoreAuth));
				// A missing key, or a value that is not a number, counts as not kept. The result
				// fills both flags, as kept does for the other steps.
				boolean gatewayKept = store instanceof NNumber && ((NNumber) store).boolValue();
				ConnectingDialogs.auth.askRDG((RDGServerSettings) argument, gatewayKept, gatewayKept);
			}
			break;
			case "rdp":
				ConnectingDialogs.auth.askRDP((RDPSettings) settings, kept, kept);
				break;
			case "rfbType":
				ConnectingDialogs.auth.selectTypeRFB((RFBSettings) settings, kept, kept);
				break;
			case "rfb":
				// For rfb and rxp the argument is a number, the auth type the connection wants.
				ConnectingDialogs.auth.askRFB((RFBSettings) settings, ((NNumber) argument).intValue(), kept, kept);
				break;
			case "rxpType":
				ConnectingDialogs.auth.selectTypeRXP((RXPSettings) settings, kept, kept);
				break;
			case "rxp":
				ConnectingDialogs.auth.askRXP((RXPSettings) settings, ((NNumber) argument).intValue(), kept, kept);
				break;
		}
	}

	private static void answer(int authType, String user, String password, String domain, boolean store) {
		// Looked up when the answer arrives, not when the prompt opened, so the credentials go to
		// whichever connection runs now.
		RXRemoteConnection c = Dispatcher.get().nConnection();
		if (c != null)
			c.continueWithCredentials(RXPClientAuthCredentials.credentials(authType, user, password, domain, store));
	}

	public static void sshAuthDone(String secret, String methodName, boolean store) {
		// Auth type 0 is used for the ssh, rdg and rdp steps. The ssh secret goes in the password
		// slot, with no user or domain.
		answer(0, null, secret, null, store);
	}

	public static void rdgAuthDone(String user, String password, String domain, boolean store) {
		answer(0, user, password, domain, store);
	}

	public static void rdpAuthDone(String user, String password, String domain, boolean store) {
		answer(0, user, password, domain, store);
	}

	public static class rxp {
		/** The type chosen; the connection asks for what the kept credentials do not answer. */
		public static void authTypeSelected(RXPSettings settings, int authType, boolean storeCredentials, boolean storeRequested) {
			// No user or password and store set to false: only the chosen type goes back.
			answer(authType, null, null, null, false);
		}

		public static void authDone(String login, String password, int authType, boolean store) {
			answer(authType, login, password, null, store);
		}
	}

	public static class rfb {
		/** The type chosen; the connection asks for what the kept credentials do not answer. */
		public static void authTypeSelected(RFBSettings settings, int authType, boolean storeCredentials, boolean storeRequested) {
			answer(authType, null, null, null, false);
		}

		public static void authDone(RFBSettings settings, String user, String password, int authType, boolean store) {
			answer(authType, user, password, null, store);
		}
	}
}
