package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPFileManagerAsyncWrite extends RXPFileManagerAsyncJob implements MRXPFileJobWrite {

	public RXPFileManagerAsyncWrite(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * The manager goes to native ctor0 only after the superclass constructor has returned.
	 */
	public RXPFileManagerAsyncWrite(RXPFileManagerAsync manager) {
		super(null);
		ctor0(manager);
	}

	private native void ctor0(RXPFileManagerAsync manager);

	public native void start();

	public native void didWriteCB(Object sender, String error, boolean finished);
}
