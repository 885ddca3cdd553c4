package com.evnezo.android.remotix;

import android.app.Activity;

import com.evnezo.NFoundation.NString;

import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;

/**
 * Runs the connection to a remote computer and the dialogs around it. The connection engine
 * itself is native (see README); while no connection runs, there is no thread and no
 * connection object.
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
			return (mFlags & 131072) != 0;
		}
	}

	private RXRemoteConnection mConnection;
	private jconnection mJConnection;
	private alert mPresentedAlert;
	private RFBServerSettings mReconnectSettings;
	private int mReconnectOptions;
	private NString mRXPSelectedSessionID;

	/** Starts a connection with these settings; flags 131072 asks for file transfer. */
	public native void connect(RXCommonSettings settings, int flags);

	public RXRemoteConnection nConnection() {
		return mConnection;
	}

	public jconnection jConnection() {
		return mJConnection;
	}

	public boolean isThereThread() {
		return mConnection != null;
	}

	/** Whether the running connection only watches the remote screen (sends no input). */
	public boolean isObserving() {
		return mConnection != null && mConnection.isObserveMode();
	}

	public boolean isThereAuthenticatedThread() {
		return mConnection != null && mPresentedAlert == null;
	}

	/** A computer row starts a connection only while none runs. */
	public boolean passThisServerCellClick() {
		return !isThereThread();
	}

	public void didPresentAlertView(boolean presented, alert a) {
		mPresentedAlert = presented ? a : null;
	}

	public void dropConnectionAndDialogs() {
		mConnection = null;
		mJConnection = null;
		mPresentedAlert = null;
	}

	public void tryFinishViewer() {
		tryFinishViewer(Activity.RESULT_CANCELED);
	}

	public void tryFinishViewer(int result) {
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

	public void setReconnectSettings(RFBServerSettings settings, int options) {
		mReconnectSettings = settings;
		mReconnectOptions = options;
	}

	public void setRXPSelectedSessionID(NString sessionID) {
		mRXPSelectedSessionID = sessionID;
	}
}
