package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NOutputStream;
import com.evnezo.NFoundation.NString;
import com.evnezo.NNetwork.MMultichannelDest;
import com.evnezo.NNetwork.MNetworkRateInfo;

public class RXPTransportDest extends NObject
{
	public RXPTransportDest(NObjectNonExistent nonExistent)
	{
		super(nonExistent);
	}

	/**
	 * Passes null to the superclass, then runs native ctor0 with no arguments.
	 */
	public RXPTransportDest()
	{
		super(null);

		ctor0();
	}

	private native void ctor0();

	public native void setStream(final NOutputStream stream, boolean zeroDestOnCancel);
	public native void setRXP1_3();
	public native void setMultichannel();

	public native MNetworkRateInfo networkRateInfo();

	public native MMultichannelDest mcDest();

	public native NOutputStream zeroDest();

	public native void cancel();

	public native boolean isNUDP();

	/**
	 * Uses the same (Object, String, boolean) shape as every *CB method in these classes.
	 */
	public native void didFailCB(final Object sender, final String message, final boolean result);

	public native void sendInjectSAS();

	public native void sendLockScreen(boolean screen, NString reason);

	public native void sendQueryLockScreenStatus();

	/**
	 * channel is long, like the IDs from RXPTransportSrc.nextChannelID(); priority is int.
	 */
	public native void sendSetChannelPriority(long channel, int priority);

	public native void sendAskAuthResponse(int result);
}
