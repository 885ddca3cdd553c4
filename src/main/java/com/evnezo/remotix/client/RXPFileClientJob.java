/*
 * Shared base of the client's jobs: it holds the owning RXPFileClient and a cancel flag.
 * Cancelling only raises the flag, and callbacksDropped reports it, so a cancelled job's pending
 * callbacks are skipped.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Base of the jobs an RXPFileClient makes (shares, write, session).
 */
public class RXPFileClientJob extends NObject implements MRXPFileCancellator {

	public RXPFileClientJob(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** The client whose connection the job's requests go over. */
	RXPFileClient mClient;

	/**
	 * volatile because setCancelled and the job's worker run on different threads; the flag never
	 * goes back to false.
	 */
	private volatile boolean mCancelled;

	public boolean isCancelled() {
		return mCancelled;
	}

	public void setCancelled() {
		mCancelled = true;
	}

	/** A job cancelled before its callback runs does not call back. */
	@Override
	protected boolean callbacksDropped() {
		return isCancelled();
	}
}
