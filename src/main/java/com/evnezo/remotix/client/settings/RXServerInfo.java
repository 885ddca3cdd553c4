/*
 * Holds one scan result. infoWithAddress is the only code that fills it: it sets the address, the
 * offered connections and the derived flags in one step, and after that the fields are only read.
 * An object built through the constructor stays in the empty, offline state.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * What a scanner learnt about a computer: the connections it offers (RXServerInfoConnections),
 * whether NEAR remote control and file transfer are available, whether it is online. A new object
 * knows nothing yet: no connections, nothing available, offline.
 */
public class RXServerInfo extends NObject {
	private NArray mSupportedConnections;
	private boolean mHasRXPRC;
	private boolean mHasRXPFT;
	private boolean mOnline;
	private NString mAddress;

	public RXServerInfo(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * A computer found online at address, offering the connections; a NEAR connection among them
	 * offers both remote control and file transfer.
	 */
	public static RXServerInfo infoWithAddress(NString address, NArray connections) {
		RXServerInfo info = new RXServerInfo(null);
		info.mAddress = address;
		info.mSupportedConnections = connections;
		info.mOnline = true;
		// connections must not be null, since count() is called on it. Each element must be an
		// RXServerInfoConnection with a non-null type, or the cast or jString() throws. One
		// connectionTypeRXP entry sets both flags; they are never set separately.
		for (long i = 0; i < connections.count(); i++)
			if (((RXServerInfoConnection) connections.objectAtIndex(i)).connectionType().jString().equals("connectionTypeRXP"))
				info.mHasRXPRC = info.mHasRXPFT = true;
		return info;
	}

	/** The address the computer was found at; null when it was not found by address. */
	public NString address() {
		return mAddress;
	}

	/** The RXServerInfoConnections the computer offers; never null. */
	public NArray supportedConnections() {
		// Returns a new empty array each time no list was set, so a caller that adds to it does
		// not change this object.
		return mSupportedConnections != null ? mSupportedConnections : NMutableArray.mutableArray();
	}

	public boolean hasRXPRC() {
		return mHasRXPRC;
	}

	public boolean hasRXPFT() {
		return mHasRXPFT;
	}

	public boolean isOnline() {
		return mOnline;
	}
}
