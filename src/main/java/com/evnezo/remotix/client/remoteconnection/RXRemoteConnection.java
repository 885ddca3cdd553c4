package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RFBServerSettings;

/**
 * A connection to a remote computer, whatever its protocol. The protocol's own features come
 * through the MRX* interfaces its subclass implements.
 */
public class RXRemoteConnection extends NObject {

	public RXRemoteConnection(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public native boolean acceptSettings(final RFBServerSettings settings);

	/**
	 * A copy of the settings the connection runs with.
	 */
	public native RFBServerSettings activeSettingsCopy();

	public native int applyLiveSettings(final RFBServerSettings settings);

	public native void cleanCallbacks();

	public native NDictionary connectionInfo();

	public native NString extendedError();

	public native boolean isHorizontalScrollingAvailable();

	public native boolean isObserveMode();

	public native void run();

	public native int sendPointerEventMessageOption(final int modifier, final long x, final long y, final boolean isReal);

	public native int sendWheelEventMessage(final long wheelX, final long wheelY, final float x, final float y);

	public native int shouldClose();

	public native int sendShortcut(final NString keysString, final NString reason);

	public native int sendString(final NString text, final NString reason, final boolean useRXPSpecificTransport);

	public native int sendXKeysym(final int symbol, final NString reason, final boolean keyDown, final boolean useRXPSpecificTransport);

	/** Where the app last put the remote pointer. */
	public native com.evnezo.NFoundation.NIntPoint lastPointerPosition();

	/** The last remote frame; null before the first. */
	public native android.graphics.Bitmap framebuffer();

	/** target.method(this) after each new frame. */
	public native void didUpdateFramebufferCB(Object target, String method, boolean flag);

	public native void pause();

	public native int resume();

	public native int setServerScale(final double scale);
}
