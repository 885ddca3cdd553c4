package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NInputStream;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPTransportSrc extends NObject
{
	public RXPTransportSrc(NObjectNonExistent nonExistent)
	{
		super(nonExistent);
	}

	/**
	 * Built against an RXPTransportDest, which ctor0 receives after the superclass constructor
	 * returns.
	 */
	public RXPTransportSrc(final RXPTransportDest dest)
	{
		super(null);

		ctor0(dest);
	}

	private native void ctor0(final RXPTransportDest dest);

	public native void setStream(final NInputStream stream);
	public native void setRecording(final RXPRecording recording);
	public native void setRXP1_3();
	public native void setMultichannel();

	public native void cancel();
	public native boolean isPaused();
	public native void pause();
	public native void resume();
	public native void start();
	public native void stop();
	
	public native void addHandler(long tag, MRXPTransportCallback cb, NData payload);
	/**
	 * A null argument selects this overload, since null cannot bind to the long parameter.
	 */
	public native void removeHandler(MRXPTransportCallback cb);
	/**
	 * An int tag widens to long and selects this overload.
	 */
	public native void removeHandler(long tag);
	public native void removeAllHandlers();

	public native long nextChannelID();

	public native RXPTransportChannelInfo channelInfo(long channelID);

	public native RXPRecording recording();
	public native void recordedChannelOpenCB(Object obj, String message, boolean eof);
	public native void recordedChannelCloseCB(Object obj, String message, boolean eof);
	public native void recordedReconnectCB(Object obj, String message, boolean eof);
	public native void recordedEOFCB(Object obj, String message, boolean eof);
	/**
	 * Both arguments are long and the result is an int.
	 */
	public native int setPlaybackSpeed(long pb, long speed);
	
	/**
	 * These callbacks name the boolean eof, but all keep the (Object, String, boolean) shape.
	 */
	public native void didFailCB(Object obj, String message, boolean eof);
	public native void didSetChannelPriorityCB(Object obj, String message, boolean eof);
	public native void injectSASCB(Object obj, String message, boolean eof);
	public native void lockScreenCB(Object obj, String message, boolean eof);
	public native void queryLockScreenStatusCB(Object obj, String message, boolean eof);
	public native void lockScreenStatusCB(Object obj, String message, boolean eof);
	public native void peerInfoCB(Object obj, String message, boolean eof);
	public native void askAuthRequestCB(Object obj, String message, boolean eof);
	public native void askAuthResponseCB(Object obj, String message, boolean eof);
}
