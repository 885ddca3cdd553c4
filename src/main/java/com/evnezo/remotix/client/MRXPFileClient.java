/*
 * Adds the remote share list and copy sessions to the async file operations. A session is started
 * like any other job, and its progress is read back through the JPD getters, which take that
 * session's job.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;

/**
 * The remote side's file operations: the MRXPFileAsync ones on remote paths, the share list, and
 * copy sessions between local and remote paths. The JPD* members report a session's progress;
 * they are polled from a timer thread and accept a null job.
 */
public interface MRXPFileClient extends MRXPFileAsync {

	public MRXPFileJobShares sharesAsync();

	/**
	 * Copies the remote items in remotePaths into the local folder localDir.
	 */
	public MRXPFileJobSession startReceiveSession(final NArray remotePaths, final NString localDir);

	/**
	 * Copies the local items in localPaths into the remote folder remoteDir.
	 */
	public MRXPFileJobSession startSendSession(final NArray localPaths, final NString remoteDir);

	public long JPDTotalBytes(final MRXPFileJob job);

	public long JPDAvgBytesPerSec(final MRXPFileJob job);

	/**
	 * From 0 to 1.
	 */
	public double JPDProgress(final MRXPFileJob job);

	/**
	 * Path of the item being copied, or null.
	 */
	public NString JPDCurrentItem(final MRXPFileJob job);
}
