/*
 * Declares the asynchronous directory and file operations; each returns a job that the caller
 * registers a callback on and then starts. A listing takes two steps: openDirAsync yields a
 * handle, and readDirAsync is repeated with that handle.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NString;

/**
 * Asynchronous file operations. Each call returns a job that does nothing until start(); its
 * result reaches the target registered with the job's callback method.
 */
public interface MRXPFileAsync {

	/**
	 * Accepts any job, including one made by another client. A cancelled listing or copy does
	 * not call back; an operation (create, delete, move) still runs and reports.
	 */
	public void cancelJob(final MRXPFileJob job);

	/**
	 * The dirHandle this job reports is the one readDirAsync takes.
	 */
	public MRXPFileJobOpenDir openDirAsync(final NString path);

	/**
	 * Reads the next entries of the open directory. The list calls it with 30, again and again,
	 * until the job reports -103.
	 */
	public MRXPFileJobReadDir readDirAsync(final int dirHandle, final long count);

	public MRXPFileJobWithResult createDirAsync(final NString path, final boolean intermediates);

	public MRXPFileJobWithResult deleteAsync(final NString path);

	public MRXPFileJobWithResult moveAsync(final NString oldPath, final NString newPath);
}
