package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NResult;

import java.util.List;

public class RXPFileManagerAsyncReadDir extends RXPFileManagerAsyncJob implements MRXPFileJobReadDir {

	public RXPFileManagerAsyncReadDir(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * Passes the manager to ctor0 after the superclass constructor has run with null.
	 */
	public RXPFileManagerAsyncReadDir(final RXPFileManagerAsync manager) {
		super(null);
		ctor0(manager);
	}

	private void ctor0(RXPFileManagerAsync manager) {
		mManager = manager;
	}

	int mDirHandle;
	long mCount;

	/**
	 * The target gets (job, number of entries, entries) while entries remain, then
	 * (job, -103, no entries), after which the handle is closed.
	 */
	public void start() {
		post(() -> {
			final List<RXPFileDirEntry> batch = mManager.takeDir(mDirHandle, (int) mCount);
			final NMutableArray entries = NMutableArray.mutableArray();
			if (batch != null)
				for (RXPFileDirEntry e : batch)
					entries.addObject(e);
			fireCB("didRead", batch == null ? NResult.BadHandle : batch.isEmpty() ? NResult.EOF : batch.size(), entries);
		});
	}

	public void didReadCB(final Object target, final String method, final boolean flag) {
		registerCB("didRead", target, method);
	}
}
