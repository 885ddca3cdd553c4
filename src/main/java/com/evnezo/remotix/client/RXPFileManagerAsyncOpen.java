package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Inherits isCancelled and setCancelled from RXPFileManagerAsyncJob.
 */
public class RXPFileManagerAsyncOpen extends RXPFileManagerAsyncJob implements MRXPFileJobOpen {

	public RXPFileManagerAsyncOpen(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * Passes the manager to native ctor0, which runs only after the superclass constructor has
	 * returned.
	 */
	public RXPFileManagerAsyncOpen(final RXPFileManagerAsync manager) {
		super(null);
		ctor0(manager);
	}

	private native void ctor0(RXPFileManagerAsync manager);

	public native void start();

	public native void didOpenCB(final Object sender, final String message, final boolean result);
}
