package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class RXPFileManagerAsyncJob extends NObject implements MRXPFileCancellator {

	public RXPFileManagerAsyncJob(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public RXPFileManagerAsyncJob() {
		super(null);
		ctor0();
	}

	private native void ctor0();

	/** The manager whose thread runs this job. */
	RXPFileManagerAsync mManager;

	private volatile boolean mCancelled;

	public boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * Takes no argument, and no method in this class clears the flag again.
	 */
	public void setCancelled() {
		mCancelled = true;
	}

	/** A job cancelled before its callback runs does not call back. */
	@Override
	protected boolean callbacksDropped() {
		return isCancelled();
	}

	/** Runs work on the manager's thread, unless the job is cancelled before its turn. */
	void post(final Runnable work) {
		mManager.queue(() -> {
			if (!isCancelled())
				work.run();
		});
	}
}
