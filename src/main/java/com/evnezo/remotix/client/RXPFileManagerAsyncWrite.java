package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPFileManagerAsyncWrite extends RXPFileManagerAsyncJob implements MRXPFileJobWrite {

	public RXPFileManagerAsyncWrite(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * The manager goes to native ctor0 only after the superclass constructor has returned.
	 */
	public RXPFileManagerAsyncWrite(RXPFileManagerAsync simManager) {
		super(null);
		ctor0(simManager);
	}

	private native void ctor0(RXPFileManagerAsync simManager);

	public native void start();

	public native void didWriteCB(Object sender, String error, boolean finished);
}
