package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Base of the jobs an RXPFileClient makes (shares, write, session).
 */
public class RXPFileClientJob extends NObject {

	public RXPFileClientJob(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
}
