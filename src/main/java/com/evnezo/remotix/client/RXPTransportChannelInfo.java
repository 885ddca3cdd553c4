package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * RXPTransportSrc.channelInfo(long) returns this type; it declares no methods of its own.
 */
public class RXPTransportChannelInfo extends NObject 
{
	public RXPTransportChannelInfo(NObjectNonExistent nonExistent)
	{
		super(nonExistent);
	}
}
