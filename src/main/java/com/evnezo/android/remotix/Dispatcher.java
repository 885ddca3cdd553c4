/*
 * Keeps the one running remote connection and drives it from the main thread. connect drops any
 * earlier connection and builds an RXRemoteConnection, the RXP kind for RXP settings. It registers
 * authRequested and didConnect as callbacks by name and runs the connection on a new thread, which
 * posts didEnd back to the main thread when run returns. Every callback first checks that its
 * connection is still mConnection, so events from a dropped connection are ignored. The dialogs'
 * answers come back through didPresentAlertView.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.SSLStream.NSSLCertificate;
import com.evnezo.android.remotix.Server.AuthDispatcher;
import com.evnezo.android.remotix.Server.ConnectingDialogs;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.remotix.client.RXRemoteConnectionRXP;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RDGServerSettings;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;
import com.evnezo.remotix.client.settings.RXPSettings;
import com.evnezo.remotix.client.settings.SSHServerSettings;

/**
 * Runs the connection to a remote computer and the dialogs around it (ConnectingDialogs): the
 * connection (RXRemoteConnection) asks, the dialogs answer through AuthDispatcher. While no
 * connection runs, there is no thread and no connection object.
 */
public class Dispatcher {
	public static final int RESULT_CODE_RECONNECT = 777;

	public enum alert {
		Connecting, EstablishingSSH, Fail, AuthFail,
		AuthenticatingRDPCert, RDPCertAcceptance,
		AuthenticatingSessionSelectShare, AuthenticatingSessionSelectVirtual, AuthenticatingSessionSelectRXP,
		WaitSessionSelect, SessionSelectFail, AskRXPSessionSelect, AskAppleSessionSelect
	}

	private static final Dispatcher sInstance = new Dispatcher();

	public static Dispatcher get() {
		return sInstance;
	}

	/** The Java side of a running connection: its settings and whether it is a file transfer. */
	public static class jconnection {
		/**
		 * The settings the connection started with, or the latest live settings after
		 * applyLiveSettings.
		 */
		private final RFBServerSettings mSettings;
		private final int mFlags;

		jconnection(RFBServerSettings settings, int flags) {
			mSettings = settings;
			mFlags = flags;
		}

		public RFBServerSettings settings() {
			return mSettings;
		}

		public RFBServerSettings activeSettingsCopy() {
			return (RFBServerSettings) mSettings.copy();
		}

		public boolean isFT() {
			// Tests the single flag bit that the file transfer request sets in connect's flags;
			// all other bits are ignored here.
			return (mFlags & 131072) != 0;
		}
	}

	private RXRemoteConnection mConnection;
	private jconnection mJConnection;
	/**
	 * Set by didConnect and cleared by dropConnectionAndDialogs. didEnd passes it on, so the error
	 * dialog knows whether the failure came after signing in.
	 */
	private boolean mAuthenticated;
	/**
	 * The certificate from the latest cert step, kept so its fingerprint can be stored when the
	 * user accepts it.
	 */
	private NSSLCertificate mCertificate;
	private RFBServerSettings mReconnectSettings;
	private int mReconnectOptions;
	/**
	 * Set by setRXPSelectedSessionID and sent to the connection once the RXP session choice is
	 * presented.
	 */
	private NString mRXPSelectedSessionID;

	/**
	 * Starts a connection with these settings; flags 131072 asks for file transfer. The connection
	 * runs on its own thread; once it signed in, the viewer (or the file transfer) opens.
	 */
	public void connect(RXCommonSettings settings, int flags) {
		// Any running connection is ended and its dialogs removed first, so at most one connection
		// runs at a time.
		dropConnectionAndDialogs();
		RFBServerSettings s = (RFBServerSettings) settings;
		RXRemoteConnection c = s instanceof RXPSettings ? new RXRemoteConnectionRXP(null) : new RXRemoteConnection(null);
		c.acceptSettings(s);
		ServerListWrapper list = ServerListWrapper.getServerList();
		// The SSH and RD gateways are found in the server list by the identifiers that these
		// settings store.
		c.acceptGateways(list.findSSHServer(s.stringValueForKey(NString.stringWithJString(RFBServerSettings.kRFBServerSettingsKeySSHServer))),
				list.findRDGServer(s.stringValueForKey(NString.stringWithJString("rdGatewayUID"))));
		// The callbacks name private methods. NObject.fireCB finds them by name through reflection
		// and calls them on the main thread, with the connection as the first argument.
		c.requestAuthTypeCB(this, "authRequested", true);
		c.didConnectCB(this, "didConnect", true);
		mConnection = c;
		mJConnection = new jconnection(s, flags);
		ConnectingDialogs.connecting(RemotixUtils.n2j(s.name()), RemotixUtils.n2j(s.humanReadableAddress()));
		Handler main = new Handler(Looper.getMainLooper());
		// c.run blocks until the connection ends. didEnd is then posted with this c, so a
		// connection replaced in the meantime is recognised there.
		new Thread(() -> {
			c.run();
			main.post(() -> didEnd(c));
		}, "connection").start();
	}

	public RXRemoteConnection nConnection() {
		return mConnection;
	}

	public jconnection jConnection() {
		return mJConnection;
	}

	public boolean isThereThread() {
		return mConnection != null;
	}

	public boolean isThereAuthenticatedThread() {
		return mConnection != null && mAuthenticated;
	}

	/** Only watching: the computer takes no input. */
	public boolean isObserving() {
		return mConnection != null && mConnection.isObserveMode();
	}

	/** A computer row starts a connection only while none runs. */
	public boolean passThisServerCellClick() {
		return !isThereThread();
	}

	/** What the connection asks of the user, shown on the connecting layer. */
	private void authRequested(RXRemoteConnection c, String step, NObject argument, boolean refused) {
		// A step from a connection that was dropped or replaced is ignored.
		if (c != mConnection)
			return;
		// With refused set, the auth-failed toast comes first, and refused is also passed to the
		// certificate dialog.
		if (refused)
			RXApp.cToast(RXKeyStrings.translateError(NResult.RFBClient_AuthFailed, null).jString());
		switch (step) {
			case "tunnel":
				ConnectingDialogs.sshEstablishingTunnel();
				break;
			case "cert":
				mCertificate = (NSSLCertificate) argument;
				ConnectingDialogs.askRDPCertAcceptanceHost(c.activeSettingsCopy().address(), mCertificate, refused);
				break;
			case "appleSession":
				// The argument is a two-element array of NNumbers, read in order as two flags.
				ConnectingDialogs.askAppleSessionSelect(((NNumber) ((NArray) argument).objectAtIndex(0)).boolValue(), ((NNumber) ((NArray) argument).objectAtIndex(1)).boolValue());
				break;
			case "rxpSession":
				ConnectingDialogs.askRXPSessionSelect((NArray) argument);
				break;
			case "wait":
				ConnectingDialogs.sessionSelectWaiting();
				break;
			case "declined":
				ConnectingDialogs.sessionSelectFailed();
				break;
			case "noAuthType":
				ConnectingDialogs.noAuthType();
				break;
			// Every other step goes to AuthDispatcher with a copy of the active settings and the
			// step's argument.
			default:
				AuthDispatcher.ask(step, c.activeSettingsCopy(), argument);
		}
	}

	/**
	 * The dialogs' choices reach the connection as they are shown: an accepted certificate (kept
	 * with the stored computer, so it is not asked again), and the session chosen.
	 */
	public void didPresentAlertView(boolean presented, alert a) {
		// Only presented alerts act, and only while a connection runs; the other alert kinds do
		// nothing.
		if (!presented || a == null || mConnection == null)
			return;
		switch (a) {
			case AuthenticatingRDPCert: {
				RXCommonSettings stored = ServerListWrapper.getServerList().findStoredServer(mJConnection.settings().uid());
				if (stored != null) {
					// The fingerprint is written only when the computer is stored; the connection
					// continues either way.
					stored.setValueForKey(mCertificate.fingerprintString(), NString.stringWithJString(RDPSettings.kRFBServerSettingsKeyRDPCertificateStore));
					ServerListWrapper.getServerList().saveServer(stored);
				}
				mConnection.continueWithInit();
			}
			break;
			case AuthenticatingSessionSelectShare:
				mConnection.continueSessionSelect(NString.stringWithJString("share"));
				break;
			case AuthenticatingSessionSelectVirtual:
				mConnection.continueSessionSelect(NString.stringWithJString("virtual"));
				break;
			case AuthenticatingSessionSelectRXP:
				mConnection.continueSessionSelect(mRXPSelectedSessionID);
				break;
			default:
				break;
		}
	}

	/**
	 * Signed in: the credentials to keep go to the stored computer and its gateways, and the
	 * viewer opens.
	 */
	private void didConnect(RXRemoteConnection c, NDictionary entered, SSHServerSettings ssh, RDGServerSettings rdg) {
		// Ignored for a connection that is no longer the current one.
		if (c != mConnection)
			return;
		mAuthenticated = true;
		ServerListWrapper list = ServerListWrapper.getServerList();
		RFBServerSettings active = c.activeSettingsCopy();
		RXCommonSettings stored = list.findStoredServer(active.uid());
		// Each entered value is copied to the stored computer under its own key, and the computer
		// is flagged with setNeedStoreAuth. A computer that is not stored, or not RFB settings,
		// keeps nothing.
		if (stored instanceof RFBServerSettings && entered != null) {
			NArray keys = entered.allKeys();
			for (long i = 0; i < keys.count(); i++)
				stored.setValueForKey(entered.objectForKey((NString) keys.objectAtIndex(i)), (NString) keys.objectAtIndex(i));
			((RFBServerSettings) stored).setNeedStoreAuth(true);
			list.saveServer(stored);
		}
		if (ssh != null)
			list.saveSSHServer(ssh);
		if (rdg != null)
			list.saveRDGServer(rdg);
		DialogTools.removeDialogOfKind(DialogStore.dialogLayers.connecting);
		// The connecting layer is removed first, and then the viewer starts in file or screen mode
		// as isFT says.
		TaskManager.startViewerWithoutPasswordCheck(mJConnection.isFT() ? TaskManager.viewing.files : TaskManager.viewing.screen);
	}

	/** The connection's thread ended: an error the user did not cause is shown, with Reconnect. */
	private void didEnd(RXRemoteConnection c) {
		// No dialog appears for a connection already dropped or replaced, since mConnection no
		// longer equals it. None appears either for a connection that ended without an extended
		// error.
		if (c != mConnection || c.extendedError() == null)
			return;
		ConnectingDialogs.connectionErrorMessage(c.extendedError().jString(), mJConnection.settings(), mAuthenticated, mJConnection.mFlags);
	}

	/** Ends the connection, if any, and takes its dialogs away. */
	public void dropConnectionAndDialogs() {
		// State is cleared before the connection is told to close, so anything it posts afterwards
		// fails the c == mConnection checks. cleanCallbacks removes its registrations.
		RXRemoteConnection c = mConnection;
		mConnection = null;
		mJConnection = null;
		mAuthenticated = false;
		if (c != null) {
			c.cleanCallbacks();
			c.shouldClose();
		}
		DialogTools.removeDialogOfKind(DialogStore.dialogLayers.connecting);
	}

	public void tryFinishViewer() {
		tryFinishViewer(Activity.RESULT_CANCELED);
	}

	public void tryFinishViewer(int result) {
		// The latest Viewer still tracked, if any, is given the result and finished.
		Activity v = ActivityTracker.getActivityOfType(Viewer.class);
		if (v != null) {
			v.setResult(result);
			v.finish();
		}
	}

	public RFBServerSettings getReconnectSettings() {
		return mReconnectSettings;
	}

	public int getReconnectOptions() {
		return mReconnectOptions;
	}

	/**
	 * Settings edited live become the connection's and Reconnect's; a stored computer's are saved
	 * as its Settings editor saves them, unless they are marked doNotSaveSettings.
	 */
	public void applyLiveSettings(RFBServerSettings settings) {
		if (mConnection == null)
			return;
		mConnection.applyLiveSettings(settings);
		// The jconnection is rebuilt so that settings() reports the live settings, while the
		// original flags are kept.
		mJConnection = new jconnection(settings, mJConnection.mFlags);
		NObject doNotSave = settings.valueForKey(NString.stringWithJString(RFBServerSettings.kRFBServerSettingsKeyDoNotSaveSettings));
		// Example: live settings of a stored computer with doNotSaveSettings set to 1 change only
		// the connection. Without that key, or with 0, a copy of the settings is stored too.
		if (ServerListWrapper.isStored(settings) && !(doNotSave instanceof NNumber && ((NNumber) doNotSave).boolValue()))
			RXApp.tryStoreSettings((RXCommonSettings) settings.copy());
	}

	public void setReconnectSettings(RFBServerSettings settings, int options) {
		// Read back by getReconnectSettings and getReconnectOptions; nothing here clears them.
		mReconnectSettings = settings;
		mReconnectOptions = options;
	}

	public void setRXPSelectedSessionID(NString sessionID) {
		mRXPSelectedSessionID = sessionID;
	}
}
