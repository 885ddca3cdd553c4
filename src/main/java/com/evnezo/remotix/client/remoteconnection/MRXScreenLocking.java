/*
 * Locks and unlocks the remote screen with a stated reason, reports availability, support and
 * current state, and registers a callback for lock changes.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NString;

public interface MRXScreenLocking {

	public int lockScreen(final boolean locked, final NString reason);

	public boolean isScreenLockingAvailable();

	public boolean isScreenLockingSupported();

	public boolean isScreenLocked();

	public void screenLockStateChangedCB(final Object sender, final String result, final boolean finished);
}
