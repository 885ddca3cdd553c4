package com.evnezo.android.remotix.Server;

import com.evnezo.remotix.client.settings.RFBSettings;
import com.evnezo.remotix.client.settings.RXPSettings;

/**
 * Hands what the user entered in the credential prompts to the running connection, whose engine
 * is native (see README).
 */
public class AuthDispatcher {
	public static native void sshAuthDone(String secret, String methodName, boolean store);

	public static native void rdgAuthDone(String user, String password, String domain, boolean store);

	public static native void rdpAuthDone(String user, String password, String domain, boolean store);

	public static class rxp {
		public static native void authTypeSelected(RXPSettings settings, int authType, boolean storeCredentials, boolean storeRequested);

		public static native void authDone(String login, String password, int authType, boolean store);
	}

	public static class rfb {
		public static native void authTypeSelected(RFBSettings settings, int authType, boolean storeCredentials, boolean storeRequested);

		public static native void authDone(RFBSettings settings, String user, String password, int authType, boolean store);
	}
}
