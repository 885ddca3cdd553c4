package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NFileManager;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * Created through the static make factory; the public constructor only takes NObjectNonExistent.
 */
public class RXPFileManagerAsync extends NObject implements MRXPFileAsync {

	public RXPFileManagerAsync(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static native RXPFileManagerAsync make(final NFileManager fileManager);

	public native void stop();

	public native void cancelJob(final MRXPFileJob job);

	public native MRXPFileJobWithResult closeAsync(final int fileHandle);

	public native MRXPFileJobWithResult closeDirAsync(final int dirHandle);

	public native MRXPFileJobGetIcon getIcon(final NString path);

	/**
	 * access and disposition are long; int constants passed here widen to long implicitly.
	 */
	public native MRXPFileJobOpen openAsync(final NString path, final long access, final long disposition);

	public native MRXPFileJobOpenDir openDirAsync(final NString path);

	public native MRXPFileJobWithResult createDirAsync(final NString path, final boolean intermediates);

	public native MRXPFileJobWithResult deleteAsync(final NString path);

	public native MRXPFileJobWithResult moveAsync(final NString oldPath, final NString newPath);

	/**
	 * dirHandle is int but offset is long, so offsets past the int range pass unchanged.
	 */
	public native MRXPFileJobReadDir readDirAsync(final int dirHandle, final long offset);

	public native MRXPFileJobPathStats pathStats(final NString path);
}
