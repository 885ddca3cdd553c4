/*
 * One worker thread, in run(), owns the socket and the protocol steps; other threads talk to it
 * only through two unbounded blocking queues and a few volatile fields. mAnswers carries the
 * user's replies to prompts and mInput carries input words, and shouldClose puts the kClose marker
 * in both so whichever wait is active ends. acceptSettings must be called before run() or
 * connectionInfo, and the callbacks should be registered first. Values the user types are written
 * both into the settings copy and mEntered. Every ending is recorded as an NResult code in mError,
 * which extendedError turns into text.
 */
package com.evnezo.remotix.client.remoteconnection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.SSLStream.NSSLCertificate;
import com.evnezo.remotix.client.RXPClientAuthCredentials;
import com.evnezo.remotix.client.gsconnection.RXGSConnection;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;
import com.evnezo.remotix.client.settings.RDGServerSettings;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXPSettings;
import com.evnezo.remotix.client.settings.SSHServerSettings;
import com.evnezo.stubs.RemoteProtocol;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A connection to a remote computer, whatever its protocol. The protocol's own features come
 * through the MRX* interfaces its subclass implements.
 *
 * run() is the connection's thread: it reaches the computer (through the SSH tunnel and the RD
 * gateway when the settings name them), signs in, then sends the input it is handed and fetches the
 * screen after it. What it needs from the user it asks through requestAuthType (target.method(this,
 * step, argument, refused)) and waits for a continue* call; didConnect tells that it signed in.
 */
public class RXRemoteConnection extends NObject {
	/**
	 * Auth type numbers the RFB path accepts from the computer's TYPES answer; chooseType drops
	 * any number not in this list.
	 */
	private static final List<Integer> kRFBTypes = Arrays.asList(1, 2, 30, 31, 32, 113);
	/**
	 * The same list for the RXP path.
	 */
	private static final List<Integer> kRXPTypes = Arrays.asList(0, 2, 3, 5, 6, 8, 9);
	/**
	 * A marker compared by identity, so no real answer or input array can be mistaken for it;
	 * seeing it in either queue ends the current wait.
	 */
	private static final Object kClose = new Object();

	private RFBServerSettings mSettings;
	private SSHServerSettings mSSH;
	private RDGServerSettings mRDG;
	/**
	 * The three store flags decide which copies didConnect receives; mRefused holds whether the
	 * last LOGIN was refused, so the next prompt can say so.
	 */
	private boolean mStoreServer, mStoreSSH, mStoreRDG, mObserve, mRefused;
	/**
	 * volatile because shouldClose, pause and resume are called on other threads while run() reads
	 * these flags.
	 */
	private volatile boolean mClosing, mPaused;
	/**
	 * Set as soon as a socket opens, so shouldClose can break a blocking call and request() can
	 * use it. While it is still null, an IOException in run() means the computer was never
	 * reached.
	 */
	private volatile RemoteProtocol mWire;
	/**
	 * Written only on the run() thread; callers read it after run() returns.
	 */
	private int mError;
	private NIntPoint mPointer = new NIntPoint(0, 0);
	/**
	 * Replaced on the run() thread after each FRAME and read elsewhere without a lock;
	 * connectionInfo reads it once so the width and height come from the same bitmap.
	 */
	private Bitmap mFramebuffer;
	private final LinkedBlockingQueue<Object> mAnswers = new LinkedBlockingQueue<>();
	/**
	 * Holds String[] input words, the empty Object[] wake-up from resume, or kClose.
	 */
	private final LinkedBlockingQueue<Object> mInput = new LinkedBlockingQueue<>();
	/**
	 * Only values typed into prompts, so didConnect never hands back values that were already in
	 * the settings.
	 */
	private final NMutableDictionary mEntered = NMutableDictionary.mutableDictionary();

	public RXRemoteConnection(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** The connection runs with a copy of the settings. */
	public boolean acceptSettings(final RFBServerSettings settings) {
		// A copy, so the caller's later edits never reach the running connection;
		// activeSettingsCopy hands out copies for the same reason.
		mSettings = (RFBServerSettings) settings.copy();
		return true;
	}

	/** Copies of the SSH server and the RD gateway the settings name, or null. */
	public void acceptGateways(final SSHServerSettings ssh, final RDGServerSettings rdg) {
		mSSH = ssh == null ? null : (SSHServerSettings) ssh.copy();
		mRDG = rdg == null ? null : (RDGServerSettings) rdg.copy();
	}

	/**
	 * A copy of the settings the connection runs with.
	 */
	public RFBServerSettings activeSettingsCopy() {
		return (RFBServerSettings) mSettings.copy();
	}

	/** The settings go on with the running connection. */
	public int applyLiveSettings(final RFBServerSettings settings) {
		// Replaces the whole copy. Sign-in steps already taken are not redone, and values the
		// prompts entered into the old copy are gone unless the new settings carry them.
		mSettings = (RFBServerSettings) settings.copy();
		return NResult.OK;
	}

	public void cleanCallbacks() {
		// Registers null for each of the three callback names this class fires.
		registerCB("requestAuthType", null, null);
		registerCB("didConnect", null, null);
		registerCB("didUpdateFramebuffer", null, null);
	}

	/** The protocol, the computer's name and address, and its screen's size once signed in. */
	public NDictionary connectionInfo() {
		NMutableDictionary d = NMutableDictionary.mutableDictionary();
		d.setObjectForKey(mSettings.protocolName(), NString.stringWithJString("protocol"));
		d.setObjectForKey(mSettings.name(), NString.stringWithJString("name"));
		d.setObjectForKey(mSettings.humanReadableAddress(), NString.stringWithJString("address"));
		Bitmap f = mFramebuffer;
		if (f != null)
			d.setObjectForKey(NString.stringWithJString(f.getWidth() + "x" + f.getHeight()), NString.stringWithJString("size"));
		return d;
	}

	/** The text of the error the connection ended with; null when it ended without one. */
	public NString extendedError() {
		// A Cancelled ending, caused by shouldClose, counts as no error, so a close the user asked
		// for shows no message. For example Socket_ConnectionRefused gives "Connection refused".
		return mError == NResult.OK || mError == NResult.Cancelled ? null : RXKeyStrings.translateError(mError, null);
	}

	public boolean isHorizontalScrollingAvailable() {
		return true;
	}

	/** Signed in with an auth type that only lets the user watch. */
	public boolean isObserveMode() {
		return mObserve;
	}

	public void requestAuthTypeCB(final Object sender, final String result, final boolean finished) {
		registerCB("requestAuthType", sender, result);
	}

	public void didConnectCB(final Object sender, final String result, final boolean finished) {
		registerCB("didConnect", sender, result);
	}

	/** target.method(this) on the main thread after each new screen. */
	public void didUpdateFramebufferCB(final Object sender, final String result, final boolean finished) {
		registerCB("didUpdateFramebuffer", sender, result);
	}

	/** The user's answer to requestAuthType's step: credentials, or the auth type alone. */
	public void continueWithCredentials(final RXPClientAuthCredentials clientAuthCredentials) {
		// The queue is first in, first out: an answer given while no prompt waits is taken by the
		// next ask().
		mAnswers.offer(clientAuthCredentials);
	}

	/** The session chosen: a NEAR session's id, or "share" or "virtual" for a screen in use. */
	public void continueSessionSelect(final NString selectedSession) {
		mAnswers.offer(selectedSession);
	}

	/** The user accepted what was shown (the certificate). */
	public void continueWithInit() {
		mAnswers.offer(Boolean.TRUE);
	}

	public void run() {
		try {
			// reach() returns with the last HELLO already sent. The settings class then picks the
			// sign-in, checking RDPSettings before RXPSettings, with RFB otherwise.
			RemoteProtocol wire = reach();
			if (mSettings instanceof RDPSettings)
				signInRDP(wire);
			else if (mSettings instanceof RXPSettings)
				signInRXP(wire);
			else
				signInRFB(wire);
			// The entered values and the SSH and gateway settings go out only when storing was
			// asked, and they go as copies, so later changes here do not reach the receiver.
			fireCB("didConnect", mStoreServer ? mEntered : null, mStoreSSH ? mSSH.copy() : null, mStoreRDG ? mRDG.copy() : null);
			serve(wire);
		} catch (UnknownHostException e) {
			mError = NResult.RFBClient_AddressResolveError;
		} catch (ConnectException e) {
			mError = NResult.Socket_ConnectionRefused;
		} catch (SocketTimeoutException e) {
			mError = NResult.RFBClient_ConnectionTimeoutError;
		} catch (IOException e) {
			// No wire means the connection never opened; a wire means the computer dropped an open
			// connection.
			mError = mWire == null ? NResult.RFBClient_ConnectionError : NResult.RFBClient_ConnectionClosedByRemoteUser;
		} catch (Failure e) {
			mError = e.code;
		} catch (RuntimeException e) {
			mError = NResult.RFBClient_InvalidServerData; // an answer the protocol does not expect
		} finally {
			// Runs on every ending, including Failure and Cancelled, so the socket never outlives
			// run().
			if (mWire != null)
				mWire.close();
		}
		// Closing overrides whatever error the close itself caused. For example, a socket closed
		// during a call ends as ClosedByRemoteUser and is then rewritten to Cancelled.
		if (mClosing)
			mError = NResult.Cancelled;
	}

	/** The remote computer's words after sign-in (see RemoteComputer), off the main thread. */
	public String[] request(String... words) throws IOException {
		// Reads mWire once, so a close racing with this call cannot make it null between the check
		// and the call.
		RemoteProtocol wire = mWire;
		if (wire == null)
			throw new IOException("not connected");
		return wire.call(words);
	}

	/** Where the app last put the remote pointer. */
	public NIntPoint lastPointerPosition() {
		return mPointer;
	}

	/** The remote screen last received; null before the first. */
	public Bitmap framebuffer() {
		return mFramebuffer;
	}

	public int sendPointerEventMessageOption(final int modifier, final long x, final long y, final boolean isReal) {
		// The position is recorded even when send then refuses in observe mode.
		mPointer = new NIntPoint(x, y);
		return send("POINTER", modifier, x, y);
	}

	public int sendWheelEventMessage(final long wheelX, final long wheelY, final float x, final float y) {
		// The float coordinates are truncated, so 3.7 is sent as 3.
		return send("WHEEL", wheelX, wheelY, (long) x, (long) y);
	}

	/** Ends the connection: the computer sees it close, and run() returns. */
	public int shouldClose() {
		// The flag is set before the wake-ups, so open() sees it and closes a wire that was just
		// opened. The two markers end a waiting ask() (as Cancelled) and a waiting serve().
		mClosing = true;
		mAnswers.offer(kClose);
		mInput.offer(kClose);
		if (mWire != null)
			mWire.close();
		return NResult.OK;
	}

	public int sendShortcut(final NString keysString, final NString reason) {
		return send("SHORTCUT", keysString.jString());
	}

	public int sendString(final NString text, final NString reason, final boolean useRXPSpecificTransport) {
		return send("TEXT", text.jString());
	}

	public int sendXKeysym(final int symbol, final NString reason, final boolean keyDown, final boolean useRXPSpecificTransport) {
		// Sent as "KEY", the symbol, then 1 for down or 0 for up.
		return send("KEY", symbol, keyDown ? 1 : 0);
	}

	/** No new screens are fetched until resume(). */
	public void pause() {
		mPaused = true;
	}

	public int resume() {
		mPaused = false;
		// The empty array only wakes serve(); nothing is sent, but a frame is fetched if no other
		// input waits.
		mInput.offer(new Object[0]);
		return NResult.OK;
	}

	public native int setServerScale(final double scale);

	/**
	 * In observe mode input is refused with NoPermission and never queued. Each word becomes text
	 * through String.valueOf, so ("KEY", 65, 1) becomes {"KEY","65","1"}. OK means queued, not yet
	 * sent.
	 */
	private int send(Object... words) {
		if (mObserve)
			return NResult.NoPermission;
		String[] w = new String[words.length];
		for (int i = 0; i < w.length; i++)
			w[i] = String.valueOf(words[i]);
		mInput.offer(w);
		return NResult.OK;
	}

	/** Signed in: sends the input in order, then fetches the screen once nothing more waits. */
	private void serve(RemoteProtocol wire) throws IOException {
		// The first frame is fetched before any input is taken, so didUpdateFramebuffer fires soon
		// after didConnect.
		fetchFrame(wire);
		while (true) {
			Object next;
			try {
				// Blocks until input arrives; an interrupt ends serving without an error.
				next = mInput.take();
			} catch (InterruptedException e) {
				return;
			}
			if (next == kClose)
				return;
			if (((Object[]) next).length > 0)
				wire.call((String[]) next);
			// Frames are fetched only once the queue is empty. For example, three queued POINTER
			// moves send three calls and then a single FRAME.
			if (mInput.isEmpty() && !mPaused)
				fetchFrame(wire);
		}
	}

	private void fetchFrame(RemoteProtocol wire) throws IOException {
		// The fourth word of the FRAME answer is Base64 image bytes. BitmapFactory returns null
		// for bytes it cannot decode, which leaves mFramebuffer null.
		String[] a = wire.call("FRAME");
		byte[] png = Base64.getDecoder().decode(a[3]);
		mFramebuffer = BitmapFactory.decodeByteArray(png, 0, png.length);
		fireCB("didUpdateFramebuffer");
	}

	/** The open wire to the computer itself, through the tunnel and the gateway the settings name. */
	private RemoteProtocol reach() throws IOException, Failure {
		String host;
		int port;
		// An RXP computer without an address is looked up by its computer ID; an unknown ID ends
		// with GS_WrongMachineUID.
		if (mSettings instanceof RXPSettings && mSettings.address() == null) {
			// a NEAR computer is found by its computer ID
			NString address = RXGSConnection.gsConnection().machineAddress(mSettings.machineUID());
			if (address == null)
				throw new Failure(NResult.GS_WrongMachineUID);
			host = address.jString().substring(0, address.jString().lastIndexOf(':'));
			port = Integer.parseInt(address.jString().substring(address.jString().lastIndexOf(':') + 1));
		} else {
			// Any other settings with no address connect to an empty host name.
			host = mSettings.address() == null ? "" : mSettings.address().jString();
			port = (int) mSettings.port();
		}
		// next is the first hop after the tunnel. With a gateway it is the gateway (port 443 when
		// unset); the computer's own host and port are relayed later.
		String[] next = {host, Integer.toString(port)};
		if (mRDG != null) {
			next[0] = text(mRDG, RDGServerSettings.kRFBServerSettingsKeyRDPTSGHost);
			next[1] = Integer.toString(number(mRDG, RDGServerSettings.kRFBServerSettingsKeyRDPTSGPort, 443));
		}
		RemoteProtocol wire;
		if (mSSH != null) {
			// Only a notice to the UI that the tunnel is being set up; no answer is waited for
			// here.
			fireCB("requestAuthType", "tunnel", null, false);
			wire = open(text(mSSH, SSHServerSettings.kSSHServerSettingsKeyHost), number(mSSH, SSHServerSettings.kSSHServerSettingsKeyPort, 22));
			// Public-key auth sends the key passphrase as its secret, and every other auth type
			// sends the password.
			String secretKey = mSSH.authType().jString().equals(SSHServerSettings.kSSHServerSettingsAuthTypePublicKey)
					? SSHServerSettings.kSSHServerSettingsKeyPrivateKeyPassphrase : SSHServerSettings.kSSHServerSettingsKeyPassword;
			// Keeps prompting while no secret is stored or the SSH LOGIN is refused. Only the
			// secret is taken from the answer; the username stays as in the settings.
			while (mSSH.stringValueForKey(key(secretKey)) == null || !signIn(wire, mSSH.authType().jString(), text(mSSH, SSHServerSettings.kSSHServerSettingsKeyUsername), text(mSSH, secretKey), "")) {
				RXPClientAuthCredentials c = ask("ssh", mSSH, mRefused);
				mSSH.setValueForKey(NString.stringWithJString(c.password()), key(secretKey));
				mStoreSSH = c.store() || mSettings.sshTunnelNeedStoreAuth();
			}
			// Asks the SSH hop to connect onward to next, either the gateway or the computer.
			relay(wire, next[0], next[1]);
		} else
			wire = open(next[0], Integer.parseInt(next[1]));
		if (mRDG != null) {
			// Only an NNumber that is true turns on shared credentials; any other value keeps the
			// gateway's own keys.
			boolean same = mRDG.valueForKey(key(RDGServerSettings.kRFBServerSettingsKeyRDPTSGUseSameCredentials)) instanceof NNumber
					&& ((NNumber) mRDG.valueForKey(key(RDGServerSettings.kRFBServerSettingsKeyRDPTSGUseSameCredentials))).boolValue();
			String[] keys = same ? new String[]{RDPSettings.kRFBServerSettingsKeyRDPUsername, RDPSettings.kRFBServerSettingsKeyRDPPassword, RDPSettings.kRFBServerSettingsKeyRDPDomain}
					: new String[]{RDGServerSettings.kRFBServerSettingsKeyRDPTSGUsername, RDGServerSettings.kRFBServerSettingsKeyRDPTSGPassword, RDGServerSettings.kRFBServerSettingsKeyRDPTSGDomain};
			// HELLO to the gateway, which must come before its LOGIN.
			wire.call("HELLO");
			while (mRDG.stringValueForKey(key(keys[1])) == null || !signIn(wire, "0", text(mRDG, keys[0]), text(mRDG, keys[1]), text(mRDG, keys[2]))) {
				// With shared credentials, a refusal while a password is present ends at once
				// rather than prompting.
				if (same && mRDG.stringValueForKey(key(keys[1])) != null)
					throw new Failure(NResult.RDPGateway_AuthenticationFailed);
				RXPClientAuthCredentials c = ask("rdg", mRDG, mRefused);
				mRDG.setValueForKey(NString.stringWithJString(c.user()), key(keys[0]));
				mRDG.setValueForKey(NString.stringWithJString(c.password()), key(keys[1]));
				mRDG.setValueForKey(NString.stringWithJString(c.domain()), key(keys[2]));
				// The store choice is also written back into mRDG, so the copy didConnect receives
				// carries it.
				mStoreRDG = c.store() || number(mRDG, RDGServerSettings.kRFBServerSettingsKeyRDPTSGNeedStoreAuth, 0) != 0;
				mRDG.setBoolForKey(mStoreRDG, key(RDGServerSettings.kRFBServerSettingsKeyRDPTSGNeedStoreAuth));
			}
			// From the gateway to the computer itself, using the original host and port rather
			// than next.
			relay(wire, host, Integer.toString(port));
		}
		// This HELLO goes to the computer at the end of the chain, whichever hops came before it.
		wire.call("HELLO");
		return wire;
	}

	private RemoteProtocol open(String host, int port) throws IOException {
		RemoteProtocol wire = RemoteProtocol.open(host, port, 10000);
		// mWire is set before mClosing is checked, so a shouldClose running at the same moment
		// either sees this wire or is seen here; either way the wire is closed.
		mWire = wire;
		if (mClosing)
			wire.close();
		return wire;
	}

	private static void relay(RemoteProtocol wire, String host, String port) throws IOException, Failure {
		// Any first word other than OK ends the connection with the code in the second word.
		String[] a = wire.call("CONNECT", host, port);
		if (!a[0].equals("OK"))
			throw new Failure(Integer.parseInt(a[1]));
	}

	private void signInRDP(RemoteProtocol wire) throws IOException, Failure {
		// Words 1 to 3 of the CERT answer build the certificate, and word 3 is the fingerprint
		// compared with the stored one.
		String[] cert = wire.call("CERT");
		NString fingerprint = NString.stringWithJString(cert[3]);
		NString kept = mSettings.stringValueForKey(key(RDPSettings.kRFBServerSettingsKeyRDPCertificateStore));
		NObject ignore = mSettings.valueForKey(key(RDPSettings.kRFBServerSettingsKeyRDPIgnoreCertificate));
		if (!fingerprint.isEqual(kept) && !(ignore instanceof NNumber && ((NNumber) ignore).boolValue())) {
			// Asked only when the fingerprint differs from the stored one and the ignore flag is
			// not true. refused is true when a different fingerprint was stored before. The
			// accepted fingerprint goes into the settings but not into mEntered.
			ask("cert", new NSSLCertificate(NString.stringWithJString(cert[1]), NString.stringWithJString(cert[2]), fingerprint), kept != null);
			mSettings.setValueForKey(fingerprint, key(RDPSettings.kRFBServerSettingsKeyRDPCertificateStore));
		}
		String[] keys = {RDPSettings.kRFBServerSettingsKeyRDPUsername, RDPSettings.kRFBServerSettingsKeyRDPPassword, RDPSettings.kRFBServerSettingsKeyRDPDomain};
		// A username and a password must both be present; a missing domain is sent as an empty
		// string.
		while (mSettings.stringValueForKey(key(keys[0])) == null || mSettings.stringValueForKey(key(keys[1])) == null
				|| !signIn(wire, "0", text(mSettings, keys[0]), text(mSettings, keys[1]), text(mSettings, keys[2]))) {
			RXPClientAuthCredentials c = ask("rdp", null, mRefused);
			enter(keys[0], c.user());
			enter(keys[1], c.password());
			enter(keys[2], c.domain());
			mStoreServer = c.store() || mSettings.needStoreAuth();
		}
	}

	/** VNC: the auth type offered (or chosen), its credentials, then the screen's session. */
	private void signInRFB(RemoteProtocol wire) throws IOException, Failure {
		int type = chooseType(wire, kRFBTypes, "rfb.supportedSecurityTypes", "rfbType");
		// needs() with 30 and 113 as user types and 2 as the password-only type; any other type
		// signs in without prompting first. The username is sent only for the user types.
		while (needs(type, RFBServerSettings.kRFBServerSettingsKeyUsername, RFBServerSettings.kRFBServerSettingsKeyPassword, 30, 113, 2)
				|| !signIn(wire, Integer.toString(type), type == 30 || type == 113 ? text(mSettings, RFBServerSettings.kRFBServerSettingsKeyUsername) : "",
				text(mSettings, RFBServerSettings.kRFBServerSettingsKeyPassword), "")) {
			answer(ask("rfb", NNumber.numberWithInt(type), mRefused), RFBServerSettings.kRFBServerSettingsKeyUsername, RFBServerSettings.kRFBServerSettingsKeyPassword);
		}
		// Observe mode makes send() refuse all input afterwards.
		mObserve = type == 31;
		String[] s = wire.call("SESSIONS");
		// When the second SESSIONS word is the marker checked here, words 2 and 3 become two
		// true/false flags shown in the session prompt.
		if (s.length > 1 && s[1].equals("apple")) {
			NMutableArray flags = NMutableArray.mutableArray();
			flags.addObject(NNumber.numberWithBool(s[2].equals("1")));
			flags.addObject(NNumber.numberWithBool(s[3].equals("1")));
			selectSession(wire, ((NString) ask("appleSession", flags, false)).jString());
		}
	}

	/** NEAR: the auth type offered (or chosen), its credentials, then the session. */
	private void signInRXP(RemoteProtocol wire) throws IOException, Failure {
		int type = chooseType(wire, kRXPTypes, RXPSettings.kRXPSettingsKeyAllowedAuthTypes, "rxpType");
		// For RXP, 6 is the user type, 5 the password-only type, and -1 means there is no second
		// user type.
		while (needs(type, RXPSettings.kRXPSettingsKeyUsername, RXPSettings.kRXPSettingsKeyPassword, 6, -1, 5)
				|| !signIn(wire, Integer.toString(type), type == 6 ? text(mSettings, RXPSettings.kRXPSettingsKeyUsername) : "", text(mSettings, RXPSettings.kRXPSettingsKeyPassword), "")) {
			answer(ask("rxp", NNumber.numberWithInt(type), mRefused), RXPSettings.kRXPSettingsKeyUsername, RXPSettings.kRXPSettingsKeyPassword);
		}
		mObserve = type == 2;
		String[] s = wire.call("SESSIONS");
		NMutableArray sessions = NMutableArray.mutableArray();
		String[] names = {"sessionID", "username", "domain", "longUsername"};
		// The words after the first come in groups of five: id, username, domain, long username,
		// console flag; empty words are left out of the dictionary. For example
		// {"SESSIONS","7","u","","","1"} gives one session {sessionID 7, username u, isConsole
		// true}.
		for (int i = 1; i + 4 < s.length; i += 5) {
			NMutableDictionary d = NMutableDictionary.mutableDictionary();
			for (int k = 0; k < names.length; k++)
				if (!s[i + k].isEmpty())
					d.setObjectForKey(NString.stringWithJString(s[i + k]), NString.stringWithJString(names[k]));
			d.setObjectForKey(NNumber.numberWithBool(s[i + 4].equals("1")), NString.stringWithJString("isConsole"));
			sessions.addObject(d);
		}
		// With several sessions the user picks one; with exactly one, its id (s[1]) is used
		// directly; with none, no SESSION call is made.
		if (sessions.count() > 1)
			selectSession(wire, ((NString) ask("rxpSession", sessions, false)).jString());
		else if (sessions.count() == 1)
			selectSession(wire, s[1]);
	}

	/** The session is asked for; the person at the computer may have to confirm it first. */
	private void selectSession(RemoteProtocol wire, String id) throws IOException, Failure {
		// WAIT means the person at the computer must confirm. The UI gets a "wait" notice, and
		// then CONFIRM blocks until that answer comes.
		if (wire.call("SESSION", id)[0].equals("WAIT")) {
			fireCB("requestAuthType", "wait", null, false);
			if (!wire.call("CONFIRM")[0].equals("OK"))
				ask("declined", null, false);
		}
	}

	/**
	 * The one type the computer offers, else the one the kept credentials answer (user and
	 * password for userType, a password alone for passwordType), else the user's choice.
	 */
	private int chooseType(RemoteProtocol wire, List<Integer> known, String typesKey, String step) throws IOException, Failure {
		// Words after the first are type numbers; unknown ones are dropped. For example, an RFB
		// {"TYPES","2","99","30"} keeps [2,30].
		String[] offered = wire.call("TYPES");
		NMutableArray types = NMutableArray.mutableArray();
		for (int i = 1; i < offered.length; i++)
			if (known.contains(Integer.parseInt(offered[i])))
				types.addObject(NNumber.numberWithInt(Integer.parseInt(offered[i])));
		// The offered list is saved into the settings, so an editor can show what the computer
		// accepts.
		mSettings.setValueForKey(types, key(typesKey));
		if (types.count() == 0)
			ask("noAuthType", null, false);
		if (types.count() == 1)
			return ((NNumber) types.firstObject()).intValue();
		String userKey = mSettings instanceof RXPSettings ? RXPSettings.kRXPSettingsKeyUsername : RFBServerSettings.kRFBServerSettingsKeyUsername;
		String passwordKey = mSettings instanceof RXPSettings ? RXPSettings.kRXPSettingsKeyPassword : RFBServerSettings.kRFBServerSettingsKeyPassword;
		// Preference order is 6 then 5 for RXP, and 30, 113, 2 for RFB. User types also need a
		// stored username. For example, with RFB offering [2,30] and only a password stored, 30 is
		// skipped and 2 is chosen.
		if (mSettings.stringValueForKey(key(passwordKey)) != null)
			for (int t : mSettings instanceof RXPSettings ? new int[]{6, 5} : new int[]{30, 113, 2})
				if (types.indexOfObject(NNumber.numberWithInt(t)) >= 0 && (mSettings.stringValueForKey(key(userKey)) != null || t == 5 || t == 2))
					return t;
		// The user's choice is used as given; a password in the answer is entered just as in
		// answer().
		RXPClientAuthCredentials c = ask(step, null, false);
		if (c.password() != null)
			answer(c, userKey, passwordKey);
		return c.authType();
	}

	/** Whether the type asks for credentials the settings do not hold yet. */
	private boolean needs(int type, String userKey, String passwordKey, int userType, int userType2, int passwordType) {
		// For example, RFB type 30 with a stored password but no username gives true, and type 31
		// always gives false.
		boolean user = type == userType || type == userType2;
		return (user || type == passwordType) && (mSettings.stringValueForKey(key(passwordKey)) == null || (user && mSettings.stringValueForKey(key(userKey)) == null));
	}

	private void answer(RXPClientAuthCredentials c, String userKey, String passwordKey) {
		// An empty or missing username keeps the stored one; the password is always replaced.
		if (c.user() != null && !c.user().isEmpty())
			enter(userKey, c.user());
		enter(passwordKey, c.password());
		mStoreServer = c.store() || mSettings.needStoreAuth();
	}

	/** A value the user entered in a prompt: only these reach the stored computer. */
	private void enter(String key, String value) {
		mSettings.setValueForKey(NString.stringWithJString(value), key(key));
		mEntered.setObjectForKey(NString.stringWithJString(value), key(key));
	}

	/** Signs in; mRefused tells the next prompt that these credentials were refused. */
	private boolean signIn(RemoteProtocol wire, String type, String user, String password, String domain) throws IOException {
		// Any first word other than OK counts as a refusal.
		mRefused = !wire.call("LOGIN", type, user, password, domain)[0].equals("OK");
		return !mRefused;
	}

	/** Asks the user through requestAuthType and waits for the answer; closing ends the wait. */
	@SuppressWarnings("unchecked")
	private <T> T ask(String step, NObject argument, boolean refused) throws Failure {
		// Fires the prompt and then blocks; an answer queued earlier is taken at once.
		fireCB("requestAuthType", step, argument, refused);
		Object a;
		try {
			a = mAnswers.take();
		} catch (InterruptedException e) {
			// An interrupt is treated like a close and ends as Cancelled.
			a = kClose;
		}
		if (a == kClose)
			throw new Failure(NResult.Cancelled);
		// Unchecked: the caller gets whatever object the UI queued. A mismatched type raises
		// ClassCastException at the caller, which run() records as InvalidServerData.
		return (T) a;
	}

	private static NString key(String key) {
		return NString.stringWithJString(key);
	}

	private static String text(com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel s, String key) {
		NString v = s.stringValueForKey(key(key));
		// A missing value or one with no text form becomes an empty string, so protocol words are
		// never null.
		return v == null ? "" : v.jString();
	}

	private static int number(com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel s, String key, int otherwise) {
		NObject v = s.valueForKey(key(key));
		// Accepts an NNumber or numeric text, so " 443 " gives 443; any other value gives the
		// default. Non-numeric text throws NumberFormatException.
		return v instanceof NNumber ? ((NNumber) v).intValue() : v instanceof NString ? Integer.parseInt(((NString) v).jString().trim()) : otherwise;
	}

	/** The connection ends with this NResult code. */
	private static class Failure extends Exception {
		final int code;

		Failure(int code) {
			this.code = code;
		}
	}
}
