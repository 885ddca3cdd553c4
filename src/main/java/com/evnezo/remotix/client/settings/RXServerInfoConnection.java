/*
 * Describes one way to connect to a scanned computer. connectionWithType fills in the type, the
 * text and the port once. setMatchedStoredUID later links the connection to a stored entry, and
 * hasMatchedStored() and matchedStoredUID() report that link.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * One way to connect to a computer a scanner found: its connection type (connectionTypeVNC,
 * connectionTypeSSH, connectionTypeRDP, connectionTypeRXP), a text for the user, and the uid of the
 * stored entry it matches, if any.
 */
public class RXServerInfoConnection extends NObject {
	private NString mConnectionType;
	private NString mHumanReadableString;
	private NString mMatchedStoredUID;
	private long mPort;

	public RXServerInfoConnection(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** A connection of type found on port; its text is the protocol's name. */
	public static RXServerInfoConnection connectionWithType(NString type, NString humanReadableString, long port) {
		RXServerInfoConnection c = new RXServerInfoConnection(null);
		c.mConnectionType = type;
		c.mHumanReadableString = humanReadableString;
		// The port is kept exactly as given; no range check is done here.
		c.mPort = port;
		return c;
	}

	/** The port the connection was found on; 0 when not found on a port. */
	public long port() {
		return mPort;
	}

	public void setMatchedStoredUID(NString uid) {
		// Passing null removes the link again, because hasMatchedStored only tests for null.
		mMatchedStoredUID = uid;
	}

	public NString connectionType() {
		return mConnectionType;
	}

	public NString humanReadableString() {
		return mHumanReadableString;
	}

	public boolean hasMatchedStored() {
		// True for any non-null uid, an empty one included.
		return mMatchedStoredUID != null;
	}

	/** The uid of the stored entry this connection matches; null when none. */
	public NString matchedStoredUID() {
		return mMatchedStoredUID;
	}
}
