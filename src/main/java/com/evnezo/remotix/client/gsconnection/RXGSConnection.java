/*
 * Keeps the signed-in cloud account in one shared instance and passes account requests to
 * CloudAccountServer. The token and login are set together, only after the account lookup
 * succeeds. Later calls (computers, removeComputers) send that token; logOut clears both fields
 * locally. machineAddress needs no sign-in.
 */
package com.evnezo.remotix.client.gsconnection;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.stubs.CloudAccountServer;

import java.util.List;

/**
 * The connection to the cloud account service, whose server is the stand-in CloudAccountServer.
 * It keeps the signed-in account: its token and its login. Answers come later, on the main
 * thread.
 */
public class RXGSConnection extends NObject {
	/**
	 * The single shared instance handed out by gsConnection(); no other instance is created here.
	 */
	private static RXGSConnection sConnection = new RXGSConnection(null);

	private NString mLogin;
	/**
	 * Kept as plain text to pass to CloudAccountServer; it is never handed to callers.
	 */
	private String mToken;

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

	/** Signs in with the token the login page handed back; the answer is the account's login. */
	public void logIn(NString token, CloudAccountServer.answer<NString> answer) {
		// The state is changed only on failure.none, so a failed check leaves any earlier account
		// signed in, and the answer then gets null.
		CloudAccountServer.account(token.jString(), (f, login) -> {
			if (f == CloudAccountServer.failure.none) {
				mToken = token.jString();
				mLogin = NString.stringWithJString(login);
			}
			answer.done(f, f == CloudAccountServer.failure.none ? mLogin : null);
		});
	}

	/** Signs in with a login and password; the answer is the account's login. */
	public void logIn(NString login, NString password, CloudAccountServer.answer<NString> answer) {
		// Signing in with a password takes two steps: the login call returns a token, and the
		// token sign-in above then looks up the account. So the state changes only after both
		// steps succeed, and a failure from either step reaches the same answer.
		CloudAccountServer.logIn(login.jString(), password.jString(), (f, token) -> {
			if (f == CloudAccountServer.failure.none)
				logIn(NString.stringWithJString(token), answer);
			else
				answer.done(f, null);
		});
	}

	/** Forgets the account. */
	public void logOut() {
		// Only local state is cleared; the server is not told.
		mLogin = null;
		mToken = null;
	}

	/** The signed-in account's computers. */
	public void computers(CloudAccountServer.answer<List<CloudAccountServer.computer>> answer) {
		CloudAccountServer.computers(mToken, answer);
	}

	/** "host:port" of the NEAR computer with this computer ID, as the service reaches it; null when unknown. */
	public NString machineAddress(NString machineUID) {
		// A null computer ID returns null without a server lookup; otherwise the service's
		// "host:port" text is wrapped as is.
		String a = machineUID == null ? null : CloudAccountServer.machineAddress(machineUID.jString());
		return a == null ? null : NString.stringWithJString(a);
	}

	public void removeComputers(List<String> machineUIDs, CloudAccountServer.answer<Boolean> answer) {
		CloudAccountServer.removeComputers(mToken, machineUIDs, answer);
	}
}
