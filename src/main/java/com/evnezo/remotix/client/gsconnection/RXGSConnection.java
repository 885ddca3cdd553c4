package com.evnezo.remotix.client.gsconnection;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * The connection to the cloud account service. Signing in belongs to the cloud stand-in; until one
 * happens there is no login.
 */
public class RXGSConnection extends NObject {
	private static final RXGSConnection sConnection = new RXGSConnection(null);

	private NString mLogin;

	public RXGSConnection(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static RXGSConnection gsConnection() {
		return sConnection;
	}

	/** The signed-in account's login; null when nobody is signed in. */
	public NString login() {
		return mLogin;
	}
}
