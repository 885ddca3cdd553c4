/*
 * An immutable holder: credentials() fills every field once and the getters only read them, so a
 * set of credentials stays as chosen while it is passed along.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Credentials handed to RXRemoteConnectionRXP.continueWithCredentials: the auth type, the login,
 * the password (null when only the type was chosen), the domain, and whether they are to be kept.
 */
public class RXPClientAuthCredentials extends NObject {
	private int mAuthType;
	private String mUser, mPassword, mDomain;
	private boolean mStore;

	public RXPClientAuthCredentials(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * The only way to fill the fields; no argument is checked here, and password may be null when
	 * only the auth type was chosen.
	 */
	public static RXPClientAuthCredentials credentials(int authType, String user, String password, String domain, boolean store) {
		RXPClientAuthCredentials c = new RXPClientAuthCredentials(null);
		c.mAuthType = authType;
		c.mUser = user;
		c.mPassword = password;
		c.mDomain = domain;
		c.mStore = store;
		return c;
	}

	public int authType() {
		return mAuthType;
	}

	public String user() {
		return mUser;
	}

	public String password() {
		return mPassword;
	}

	public String domain() {
		return mDomain;
	}

	public boolean store() {
		return mStore;
	}
}
