package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NInputStream;
import com.evnezo.NFoundation.NIntRect;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NOutputStream;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.clipboard.RXClipboard;
import com.evnezo.remotix.client.remoteconnection.MRXClipboardOperations;
import com.evnezo.remotix.client.remoteconnection.MRXDesktopSize;
import com.evnezo.remotix.client.remoteconnection.MRXPlaybackControl;
import com.evnezo.remotix.client.remoteconnection.MRXPrinting;
import com.evnezo.remotix.client.remoteconnection.MRXRecordingControl;
import com.evnezo.remotix.client.remoteconnection.MRXRemoteConnectionRXP;
import com.evnezo.remotix.client.remoteconnection.MRXScreenLocking;
import com.evnezo.remotix.client.remoteconnection.MRXViewResize;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;

/**
 * A NEAR connection: it runs as RXRemoteConnection does, and adds the file client; the NEAR members
 * that nothing calls stay native.
 */
public class RXRemoteConnectionRXP extends RXRemoteConnection implements
		MRXRemoteConnectionRXP,
		MRXClipboardOperations,
		MRXViewResize,
		MRXDesktopSize,
		MRXScreenLocking,
		MRXPrinting,
		MRXPlaybackControl,
		MRXRecordingControl {

	public RXRemoteConnectionRXP(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	@Override
	public boolean acceptSettings(final RFBServerSettings settings) {
		return super.acceptSettings(settings);
	}

	@Override
	public RFBServerSettings activeSettingsCopy() {
		return super.activeSettingsCopy();
	}

	@Override
	public int applyLiveSettings(final RFBServerSettings settings) {
		return super.applyLiveSettings(settings);
	}

	@Override
	public void cleanCallbacks() {
		super.cleanCallbacks();
	}

	@Override
	public NDictionary connectionInfo() {
		return super.connectionInfo();
	}

	@Override
	public void continueSessionSelect(final NString selectedSession) {
		super.continueSessionSelect(selectedSession);
	}

	@Override
	public void continueWithCredentials(final RXPClientAuthCredentials clientAuthCredentials) {
		super.continueWithCredentials(clientAuthCredentials);
	}

	/**
	 * Horizontal and vertical DPI are passed separately as doubles.
	 */
	@Override
	public native void continueWithDesktopSize(final NIntSize desktopSize, final double desktopDpiX, final double desktopDpiY);

	@Override
	public void continueWithInit() {
		super.continueWithInit();
	}

	@Override
	public native void continueWithWorkAreaRect(final NIntRect desktopRect);

	@Override
	public native RXClipboard emptyClipboard();

	@Override
	public NString extendedError() {
		return super.extendedError();
	}

	private RXPFileClient mFileClient;

	/**
	 * The client of the remote computer's shared folders, over this connection.
	 */
	public synchronized MRXPFileClient fileClient() {
		if (mFileClient == null) {
			mFileClient = new RXPFileClient(null);
			mFileClient.mConnection = this;
		}
		return mFileClient;
	}

	@Override
	public boolean isHorizontalScrollingAvailable() {
		return super.isHorizontalScrollingAvailable();
	}

	@Override
	public boolean isObserveMode() {
		return super.isObserveMode();
	}

	@Override
	public void run() {
		super.run();
	}

	@Override
	public native boolean isViewResizeable();

	@Override
	public native NIntSize viewResizeHint(final NIntSize currentSize, final NIntSize newSize);

	/**
	 * x and y are long here, while sendWheelEventMessage takes float coordinates.
	 */
	@Override
	public int sendPointerEventMessageOption(final int modifier, final long x, final long y, final boolean isReal) {
		return super.sendPointerEventMessageOption(modifier, x, y, isReal);
	}

	/**
	 * Wheel deltas are long but the pointer position is float.
	 */
	@Override
	public int sendWheelEventMessage(final long wheelX, final long wheelY, final float x, final float y) {
		return super.sendWheelEventMessage(wheelX, wheelY, x, y);
	}

	@Override
	public int shouldClose() {
		return super.shouldClose();
	}

	@Override
	public native int lockScreen(final boolean locked, final NString reason);

	@Override
	public int sendShortcut(final NString keysString, final NString reason) {
		return super.sendShortcut(keysString, reason);
	}

	@Override
	public int sendString(final NString text, final NString reason, final boolean useRXPSpecificTransport) {
		return super.sendString(text, reason, useRXPSpecificTransport);
	}

	@Override
	public int sendXKeysym(final int symbol, final NString reason, final boolean keyDown, final boolean useRXPSpecificTransport) {
		return super.sendXKeysym(symbol, reason, keyDown, useRXPSpecificTransport);
	}

	@Override
	public native boolean isScreenLockingAvailable();

	@Override
	public native boolean isScreenLockingSupported();

	@Override
	public native boolean isScreenLocked();

	@Override
	public native void didReceiveClipboardDataCB(final Object sender, final String result, final boolean finished);

	@Override
	public native void didReceiveClipboardDataRequestCB(final Object sender, final String result, final boolean finished);

	@Override
	public native void didReceiveClipboardPromisesCB(final Object sender, final String result, final boolean finished);

	@Override
	public native void didSendClipboardDataCB(final Object sender, final String result, final boolean finished);

	@Override
	public native void recordingStateDidChangeCB(final Object sender, final String result, final boolean finished);

	@Override
	public void requestAuthTypeCB(final Object sender, final String result, final boolean finished) {
		super.requestAuthTypeCB(sender, result, finished);
	}

	@Override
	public native void requestCurrentDesktopSizeCB(final Object sender, final String result, final boolean finished);

	@Override
	public native void requestFullscreenDesktopSizeCB(final Object sender, final String result, final boolean finished);

	@Override
	public native void requestSessionSelectCB(final Object sender, final String result, final boolean finished);

	@Override
	public native void requestWorkAreaRectCB(final Object sender, final String result, final boolean finished);

	@Override
	public native void willReceiveClipboardDataCB(final Object sender, final String result, final boolean finished);

	@Override
	public native int sendClipboardData(final RXClipboard clipboard);

	@Override
	public native int sendClipboardDataRequest(final RXClipboard clipboard);

	@Override
	public native int sendClipboardPromises(final RXClipboard clipboard);

	@Override
	public native void didReceivePrintJobCB(final Object sender, final String result, final boolean finished);

	/**
	 * Returns void, while resume() returns an int.
	 */
	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public int resume() {
		return super.resume();
	}

	@Override
	public native void screenLockStateChangedCB(final Object sender, final String result, final boolean finished);

	/**
	 * channelID is long, the type RXPTransportSrc.nextChannelID() returns.
	 */
	@Override
	public native int setPlaybackSpeed(final long channelID, final long speed);

	@Override
	public native int setServerScale(final double scale);

	@Override
	public native void setSize(final NIntSize desktopSize);

	@Override
	public native boolean isPlayPlaying();

	/**
	 * Duration and position are both double, so they compare without conversion.
	 */
	@Override
	public native double playbackDuration();

	@Override
	public native double playbackPosition();

	@Override
	public native double playbackVolume();

	@Override
	public native void playPause();

	@Override
	public native void playResume();

	@Override
	public native void playbackFinishedCB(final Object sender, final String message, final boolean finished);

	@Override
	public native void setPlaybackStream(final NInputStream playbackStream);

	@Override
	public native void setPlaybackVolume(final double playbackVolume);

	@Override
	public native void startRecordingToStream(final NOutputStream stream);

	@Override
	public native void stopRecording();
}
