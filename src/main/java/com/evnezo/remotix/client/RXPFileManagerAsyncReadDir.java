package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPFileManagerAsyncReadDir extends RXPFileManagerAsyncJob implements MRXPFileJobReadDir {

	public RXPFileManagerAsyncReadDir(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * Passes the manager to native ctor0 after the superclass constructor has run with null.
	 */
	public RXPFileManagerAsyncReadDir(final RXPFileManagerAsync sim) {
		super((NObjectNonExistent) null);
		ctor0(sim);
	}

	private native void ctor0(RXPFileManagerAsync sim);

	public native void start();

	public native void didReadCB(final Object sender, final String message, final boolean result);
}
