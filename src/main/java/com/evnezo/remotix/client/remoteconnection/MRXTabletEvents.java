/*
 * Implementers report through a single boolean whether tablet events can be sent.
 */
package com.evnezo.remotix.client.remoteconnection;

public interface MRXTabletEvents {
	public boolean canSendTabletEvents();
}
