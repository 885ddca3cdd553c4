package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPFileManagerAsyncOpenDir extends RXPFileManagerAsyncJob implements MRXPFileJobOpenDir {

	public RXPFileManagerAsyncOpenDir(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * The manager reaches native ctor0 only after the superclass constructor has returned with
	 * null.
	 */
	public RXPFileManagerAsyncOpenDir(final RXPFileManagerAsync sim) {
		super((NObjectNonExistent) null);
		ctor0(sim);
	}

	private native void ctor0(RXPFileManagerAsync sim);

	public native void start();

	public native void didOpenCB(final Object sender, final String message, final boolean result);
}
