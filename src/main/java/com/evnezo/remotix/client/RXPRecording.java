package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NOutputStream;

public class RXPRecording extends NObject {

	public RXPRecording(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * ctor0 receives the output stream only after the superclass constructor has returned.
	 */
	public RXPRecording(final NOutputStream stream) {
		super(null);
		ctor0(stream);
	}

	private native void ctor0(final NOutputStream stream);

	public native int recordReconnect();

	/**
	 * channelID is long, the same type RXPTransportSrc.nextChannelID() returns.
	 */
	public native int recordOpenChannel(long channelID, NData payload);

	public native int recordCloseChannel(long channelID);

	public native void pauseClock();

	public native void resumeClock();

	public native int finishRecording(NDictionary meta);
}
