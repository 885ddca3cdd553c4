package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NFileHandle;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Sizes and byte counts in this class are long, so totals beyond the int range need no cast.
 */
public class RXPFileClientSessionJob extends RXPFileClientJob implements MRXPFileJobSession {

	public RXPFileClientSessionJob(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public native NFileHandle currentFile();

	public native long currentLevel();

	public native void addFile();

	/** Bytes a request carries. */
	private static final int CHUNK = 48 * 1024;

	private boolean mReceive;
	private NArray mPaths;
	private NString mTarget;
	private volatile long mTotal, mDone, mStartedAt;
	private volatile NString mItem;

	/** A session that copies paths (remote ones to receive, else local ones) into the folder target on the other side. */
	static RXPFileClientSessionJob make(final RXPFileClient client, final boolean receive, final NArray paths, final NString target) {
		final RXPFileClientSessionJob job = new RXPFileClientSessionJob(null);
		job.mClient = client;
		job.mReceive = receive;
		job.mPaths = paths;
		job.mTarget = target;
		return job;
	}

	public void addBytes(long bytes) {
		mDone += bytes;
	}

	public void addFileLength(final long length) {
		mTotal += length;
	}

	public native void addFolder();

	public native void addSymlink();

	public native void levelUp();

	public native void levelDown(NString folderName);

	public native void clean();

	/**
	 * Folders are copied with their contents, and a file of the same name is replaced. The target
	 * gets (job, result, target folder) when all is copied or the first error stops the copy; a
	 * cancelled session stops after the request it is in and does not call back.
	 */
	public void start() {
		mClient.queue(() -> {
			mStartedAt = System.currentTimeMillis();
			int result;
			try {
				result = copyAll();
			} catch (IOException e) {
				result = NResult.File_IOError;
			}
			fireCB("didFinish", result, mTarget);
		});
	}

	/** What is to be copied: from, to and, for a file, its size; folders come before their contents. */
	private int copyAll() throws IOException {
		final List<Object[]> plan = new ArrayList<>();
		for (long i = 0; i < mPaths.count(); i++) {
			final NString from = (NString) mPaths.objectAtIndex(i);
			final int r = plan(from.jString(), mTarget.stringByAppendingPathComponent(from.lastPathComponent()).jString(), plan);
			if (r != NResult.OK)
				return r;
		}
		for (Object[] item : plan) {
			if (isCancelled())
				return NResult.Cancelled;
			final String from = (String) item[0], to = (String) item[1];
			setCurrentItem(NString.stringWithJString(from));
			final int r = item[2] == null ? makeDir(to) : mReceive ? receive(from, to) : send(from, to);
			if (r != NResult.OK)
				return r;
		}
		return NResult.OK;
	}

	private int plan(final String from, final String to, final List<Object[]> plan) {
		if (!mReceive) {
			final File f = new File(from);
			if (!f.exists())
				return NResult.File_NoEntry;
			plan.add(new Object[]{from, to, f.isDirectory() ? null : f.length()});
			addFileLength(f.isDirectory() ? 0 : f.length());
			final String[] children = f.isDirectory() ? f.list() : new String[0];
			for (int i = 0; children != null && i < children.length; i++)
				plan(new File(f, children[i]).getPath(), to + "/" + children[i], plan);
			return NResult.OK;
		}
		final String[] stat = mClient.request("STAT", from);
		if (RXPFileClient.result(stat) != NResult.OK)
			return RXPFileClient.result(stat);
		final boolean folder = Integer.parseInt(stat[1]) == RXPFileDirEntry.RXPFileType_Directory;
		plan.add(new Object[]{from, to, folder ? null : Long.parseLong(stat[2])});
		addFileLength(folder ? 0 : Long.parseLong(stat[2]));
		final String[] list = folder ? mClient.request("LIST", from) : new String[]{"LIST"};
		if (RXPFileClient.result(list) != NResult.OK)
			return RXPFileClient.result(list);
		for (int i = 1; i + 3 < list.length; i += 4) {
			final int r = plan(from + "/" + list[i], new File(to, list[i]).getPath(), plan);
			if (r != NResult.OK)
				return r;
		}
		return NResult.OK;
	}

	/** A folder that is there already takes the copied contents. */
	private int makeDir(final String path) {
		if (mReceive)
			return new File(path).isDirectory() || new File(path).mkdir() ? NResult.OK : NResult.File_AccessDenied;
		final int r = RXPFileClient.result(mClient.request("MKDIR", path));
		return r == NResult.File_Exists ? NResult.OK : r;
	}

	private int send(final String from, final String to) throws IOException {
		final byte[] buf = new byte[CHUNK];
		try (FileInputStream in = new FileInputStream(from)) {
			for (long offset = 0; !isCancelled(); ) {
				final int n = Math.max(in.read(buf), 0);
				// an empty file is written once, to be created
				if (n == 0 && offset > 0)
					break;
				final byte[] data = n == buf.length ? buf : java.util.Arrays.copyOf(buf, n);
				final int r = RXPFileClient.result(mClient.request("WRITE", to, Long.toString(offset), Base64.getEncoder().encodeToString(data)));
				if (r != NResult.OK)
					return r;
				offset += n;
				addBytes(n);
				if (n == 0)
					break;
			}
		}
		return NResult.OK;
	}

	private int receive(final String from, final String to) throws IOException {
		try (FileOutputStream out = new FileOutputStream(to)) {
			for (long offset = 0; !isCancelled(); ) {
				final String[] a = mClient.request("READ", from, Long.toString(offset), Integer.toString(CHUNK));
				if (RXPFileClient.result(a) != NResult.OK)
					return RXPFileClient.result(a);
				final byte[] data = Base64.getDecoder().decode(a.length > 1 ? a[1] : "");
				if (data.length == 0)
					break;
				out.write(data);
				offset += data.length;
				addBytes(data.length);
			}
		}
		return NResult.OK;
	}

	/** Bytes copied a second since the session started. */
	long bytesPerSecond() {
		final long ms = System.currentTimeMillis() - mStartedAt;
		return mStartedAt == 0 || ms <= 0 ? 0 : mDone * 1000 / ms;
	}

	/** From 0 to 1. */
	double progress() {
		final long total = mTotal;
		return total > 0 ? Math.min(1., (double) mDone / total) : 0;
	}

	public native void updateProgress();

	public native NString currentPath();

	public native void setCurrentPath(NString newPath);

	public native NString currentFilePath();

	public NString currentItem() {
		return mItem;
	}

	public void setCurrentItem(NString item) {
		mItem = item;
	}

	/**
	 * Both lengths are long; compare them without narrowing to int, or sizes over 2 GiB wrap.
	 */
	public native long fileLength();

	public long fileTotalLength() {
		return mTotal;
	}

	public native NArray localPaths();

	public native NArray remotePaths();

	public native boolean isReceive();

	/**
	 * Handle, remote path and length are set together in one call rather than by separate setters.
	 */
	public native void setCurrentFile(NFileHandle fileHandle, NString remotePath, long length);

	public native void didOpCB(Object sender, String error, boolean finished);

	public void didFinishCB(Object target, String method, boolean flag) {
		registerCB("didFinish", target, method);
	}
}
