package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Has only the NObjectNonExistent constructor; no Java constructor here calls a native ctor0.
 */
public class RXPFileClientJobWrite extends RXPFileClientJob implements MRXPFileJobWrite {

	public RXPFileClientJobWrite(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public native void start();

	public native void didWriteCB(Object sender, String error, boolean finished);
}
