package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Credentials handed to RXRemoteConnectionRXP.continueWithCredentials.
 */
public class RXPClientAuthCredentials extends NObject {

	public RXPClientAuthCredentials(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
}
