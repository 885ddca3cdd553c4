package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NFileHandle;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * Sizes and byte counts in this class are long, so totals beyond the int range need no cast.
 */
public class RXPFileClientSessionJob extends RXPFileClientJob implements MRXPFileJobSession {

	public RXPFileClientSessionJob(final NObjectNonExistent object) {
		super(object);
	}

	public native NFileHandle currentFile();

	public native long currentLevel();

	public native void addFile();

	public native void addBytes(long bytes);

	public native void addFileLength(final long length);

	public native void addFolder();

	public native void addSymlink();

	public native void levelUp();

	public native void levelDown(NString folderName);

	public native void clean();

	public native void start();

	public native void updateProgress();

	public native NString currentPath();

	public native void setCurrentPath(NString newPath);

	public native NString currentFilePath();

	public native NString currentItem();

	public native void setCurrentItem(NString item);

	/**
	 * Both lengths are long; compare them without narrowing to int, or sizes over 2 GiB wrap.
	 */
	public native long fileLength();

	public native long fileTotalLength();

	public native NArray localPaths();

	public native NArray remotePaths();

	public native boolean isReceive();

	/**
	 * Handle, remote path and length are set together in one call rather than by separate setters.
	 */
	public native void setCurrentFile(NFileHandle fileHandle, NString remotePath, long length);

	public native void didOpCB(Object sender, String error, boolean finished);

	public native void didFinishCB(Object sender, String error, boolean finished);
}
