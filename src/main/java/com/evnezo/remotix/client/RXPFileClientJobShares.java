package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPFileClientJobShares extends RXPFileClientJob implements MRXPFileJobShares {

	public RXPFileClientJobShares(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * Passes null so the NObjectNonExistent overload is chosen; ctor0 then gets client and tag
	 * only after the superclass constructor has returned.
	 */
	public RXPFileClientJobShares(final RXPFileClient client, final long tag) {
		super((NObjectNonExistent) null);
		ctor0(client, tag);
	}

	private native void ctor0(final RXPFileClient client, final long tag);

	public native void start();

	public native void didFinishCB(final Object object, final String error, final boolean finished);
}
