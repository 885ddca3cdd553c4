package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

import java.util.function.IntSupplier;

/**
 * Has no constructor that runs ctor0, unlike the Open, OpenDir, Read, ReadDir and Write jobs.
 */
public class RXPFileManagerAsyncOp extends RXPFileManagerAsyncJob implements MRXPFileJobWithResult {

	public RXPFileManagerAsyncOp(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** The operation, run on the manager's thread; it gives the job's result code. */
	IntSupplier mWork;
	/** The path the operation is on, handed to the target with the result. */
	NString mPath;

	/**
	 * Runs and reports even when cancelled: the operation is one step, and a delete of several
	 * items stops only after the one that runs has reported.
	 */
	public void start() {
		mManager.queue(() -> fireCB("didFinish", mWork.getAsInt(), mPath));
	}

	@Override
	protected boolean callbacksDropped() {
		return false;
	}

	public void didFinishCB(final Object target, final String method, final boolean flag) {
		registerCB("didFinish", target, method);
	}
}
