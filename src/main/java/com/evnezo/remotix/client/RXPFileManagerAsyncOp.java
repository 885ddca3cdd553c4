package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Has no constructor that runs ctor0, unlike the Open, OpenDir, Read, ReadDir and Write jobs.
 */
public class RXPFileManagerAsyncOp extends RXPFileManagerAsyncJob implements MRXPFileJobWithResult {

	public RXPFileManagerAsyncOp(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public native void start();

	public native void didFinishCB(final Object sender, final String error, final boolean result);
}
