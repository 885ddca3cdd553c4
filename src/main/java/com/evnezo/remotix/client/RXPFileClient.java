package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * The file client of an RXP connection; its jobs (RXPFileClientJob) are tagged requests over the
 * connection.
 */
public class RXPFileClient extends NObject implements MRXPFileClient {

	public RXPFileClient(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public native void cancelJob(final MRXPFileJob job);

	public native MRXPFileJobOpenDir openDirAsync(final NString path);

	public native MRXPFileJobReadDir readDirAsync(final int dirHandle, final long offset);

	public native MRXPFileJobWithResult createDirAsync(final NString path, final boolean intermediates);

	public native MRXPFileJobWithResult deleteAsync(final NString path);

	public native MRXPFileJobWithResult moveAsync(final NString oldPath, final NString newPath);

	public native MRXPFileJobShares sharesAsync();

	public native MRXPFileJobSession startReceiveSession(final NArray remotePaths, final NString localDir);

	public native MRXPFileJobSession startSendSession(final NArray localPaths, final NString remoteDir);

	public native long JPDTotalBytes(final MRXPFileJob job);

	public native long JPDAvgBytesPerSec(final MRXPFileJob job);

	public native double JPDProgress(final MRXPFileJob job);

	public native NString JPDCurrentItem(final MRXPFileJob job);
}
