package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NMutableArray;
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
		super(null);
		ctor0(client, tag);
	}

	private void ctor0(final RXPFileClient client, final long tag) {
		mClient = client;
		mTag = tag;
	}

	private long mTag;

	/**
	 * The target gets (job, result, shares): one share for each folder the remote computer
	 * shares, found at "/" and its name.
	 */
	public void start() {
		mClient.queue(() -> {
			final String[] a = mClient.request("SHARES");
			final NMutableArray shares = NMutableArray.mutableArray();
			for (int i = 1; i < a.length && a[0].equals("SHARES"); i++)
				shares.addObject(RXPFileClientShare.make(a[i]));
			fireCB("didFinish", RXPFileClient.result(a), shares);
		});
	}

	public void didFinishCB(final Object target, final String method, final boolean flag) {
		registerCB("didFinish", target, method);
	}
}
