package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

import java.util.ArrayList;
import java.util.List;

public class RXPFileManagerAsyncOpenDir extends RXPFileManagerAsyncJob implements MRXPFileJobOpenDir {

	public RXPFileManagerAsyncOpenDir(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * The manager reaches ctor0 only after the superclass constructor has returned with
	 * null.
	 */
	public RXPFileManagerAsyncOpenDir(final RXPFileManagerAsync manager) {
		super(null);
		ctor0(manager);
	}

	private void ctor0(RXPFileManagerAsync manager) {
		mManager = manager;
	}

	NString mPath;

	/**
	 * Lists the directory at once and keeps its entries under a new handle for the reads; the
	 * target gets (job, 0, handle) or (job, error code, 0).
	 */
	public void start() {
		post(() -> {
			final List<RXPFileDirEntry> entries = new ArrayList<>();
			final int status = mManager.listDir(mPath.jString(), entries);
			if (isCancelled())
				return;
			fireCB("didOpen", status, status < 0 ? 0 : mManager.putDir(entries));
		});
	}

	public void didOpenCB(final Object target, final String method, final boolean flag) {
		registerCB("didOpen", target, method);
	}
}
