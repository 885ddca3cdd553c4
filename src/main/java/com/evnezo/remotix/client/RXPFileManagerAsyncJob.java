package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPFileManagerAsyncJob extends NObject implements MRXPFileCancellator {

	public RXPFileManagerAsyncJob(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public RXPFileManagerAsyncJob() {
		super((NObjectNonExistent) null);
		ctor0();
	}

	private native void ctor0();

	public native boolean isCancelled();

	/**
	 * Takes no argument, and no method in this class clears the flag again.
	 */
	public native void setCancelled();
}
