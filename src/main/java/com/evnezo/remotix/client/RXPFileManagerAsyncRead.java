package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPFileManagerAsyncRead extends RXPFileManagerAsyncJob implements MRXPFileJobRead {

	public RXPFileManagerAsyncRead(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * ctor0 receives the manager once the superclass constructor, called with null, has returned.
	 */
	public RXPFileManagerAsyncRead(RXPFileManagerAsync fileManager) {
		super(null);
		ctor0(fileManager);
	}

	private native void ctor0(RXPFileManagerAsync fileManager);

	public native void start();

	public native void didReadCB(Object sender, String error, boolean finished);
}
