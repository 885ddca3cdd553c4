package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NFileManager;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Created through the static make factory; the public constructor only takes NObjectNonExistent.
 */
public class RXPFileManagerAsync extends NObject implements MRXPFileAsync {

	public RXPFileManagerAsync(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * Jobs run one after another on one thread of their own, which ends while no job waits.
	 */
	private final ThreadPoolExecutor mQueue = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
		final Thread t = new Thread(r, "RXPFileManagerAsync");
		t.setDaemon(true);
		return t;
	});
	/** The entries of each open directory not read yet, by handle. */
	private final Map<Integer, List<RXPFileDirEntry>> mDirs = new HashMap<>();
	private int mLastHandle;
	private NFileManager mFileManager;

	public static RXPFileManagerAsync make(final NFileManager fileManager) {
		final RXPFileManagerAsync m = new RXPFileManagerAsync(null);
		m.mFileManager = fileManager;
		return m;
	}

	public native void stop();

	public void cancelJob(final MRXPFileJob job) {
		if (job instanceof MRXPFileCancellator)
			((MRXPFileCancellator) job).setCancelled();
	}

	public native MRXPFileJobWithResult closeAsync(final int fileHandle);

	public native MRXPFileJobWithResult closeDirAsync(final int dirHandle);

	public native MRXPFileJobGetIcon getIcon(final NString path);

	/**
	 * access and disposition are long; int constants passed here widen to long implicitly.
	 */
	public native MRXPFileJobOpen openAsync(final NString path, final long access, final long disposition);

	public MRXPFileJobOpenDir openDirAsync(final NString path) {
		final RXPFileManagerAsyncOpenDir job = new RXPFileManagerAsyncOpenDir(this);
		job.mPath = path;
		return job;
	}

	public MRXPFileJobWithResult createDirAsync(final NString path, final boolean intermediates) {
		return op(path, () -> makeDir(path.jString(), intermediates));
	}

	public MRXPFileJobWithResult deleteAsync(final NString path) {
		return op(path, () -> delete(path.jString()));
	}

	public MRXPFileJobWithResult moveAsync(final NString oldPath, final NString newPath) {
		return op(newPath, () -> move(oldPath.jString(), newPath.jString()));
	}

	/**
	 * dirHandle is int but count is long.
	 * Each job reads the next count entries (at most) of the open directory.
	 */
	public MRXPFileJobReadDir readDirAsync(final int dirHandle, final long count) {
		final RXPFileManagerAsyncReadDir job = new RXPFileManagerAsyncReadDir(this);
		job.mDirHandle = dirHandle;
		job.mCount = count;
		return job;
	}

	public native MRXPFileJobPathStats pathStats(final NString path);

	private RXPFileManagerAsyncOp op(final NString path, final java.util.function.IntSupplier work) {
		final RXPFileManagerAsyncOp job = new RXPFileManagerAsyncOp(null);
		job.mManager = this;
		job.mPath = path;
		job.mWork = work;
		return job;
	}

	void queue(final Runnable work) {
		mQueue.execute(work);
	}

	synchronized int putDir(final List<RXPFileDirEntry> entries) {
		mDirs.put(++mLastHandle, entries);
		return mLastHandle;
	}

	/**
	 * Takes the next count entries of an open directory; none at its end, which closes it, and
	 * null for a handle that is not open.
	 */
	synchronized List<RXPFileDirEntry> takeDir(final int handle, final int count) {
		final List<RXPFileDirEntry> rest = mDirs.get(handle);
		if (rest == null)
			return null;
		final List<RXPFileDirEntry> batch = new ArrayList<>(rest.subList(0, Math.min(count, rest.size())));
		rest.subList(0, batch.size()).clear();
		if (batch.isEmpty())
			mDirs.remove(handle);
		return batch;
	}

	// The file operations the jobs run, on this device's files; each gives 0 or an NResult code.

	protected int listDir(final String path, final List<RXPFileDirEntry> entries) {
		final File[] files = new File(path).listFiles();
		if (files == null)
			return new File(path).exists() ? NResult.File_AccessDenied : NResult.File_NoEntry;
		for (File f : files)
			entries.add(entry(f));
		return NResult.OK;
	}

	protected int makeDir(final String path, final boolean intermediates) {
		final File f = new File(path);
		if (exists(f))
			return NResult.File_Exists;
		if (!intermediates && !f.getParentFile().isDirectory())
			return NResult.File_NoEntry;
		return (intermediates ? f.mkdirs() : f.mkdir()) ? NResult.OK : failure(f);
	}

	/** Folders go with their contents. */
	protected int delete(final String path) {
		final File f = new File(path);
		if (!exists(f))
			return NResult.File_NoEntry;
		return mFileManager.removeItemAtPath(NString.stringWithJString(path)) ? NResult.OK : failure(f);
	}

	protected int move(final String oldPath, final String newPath) {
		final File from = new File(oldPath), to = new File(newPath);
		if (!exists(from))
			return NResult.File_NoEntry;
		if (exists(to))
			return NResult.File_Exists;
		return from.renameTo(to) ? NResult.OK : failure(to);
	}

	private static boolean exists(final File f) {
		return Files.exists(f.toPath(), LinkOption.NOFOLLOW_LINKS);
	}

	private static int failure(final File f) {
		final File parent = f.getParentFile();
		return parent != null && !parent.canWrite() ? NResult.File_AccessDenied : NResult.File_IOError;
	}

	private static RXPFileDirEntry entry(final File f) {
		final Path p = f.toPath();
		final int type = Files.isSymbolicLink(p) ? RXPFileDirEntry.RXPFileType_SymbolicLink : typeOf(p, LinkOption.NOFOLLOW_LINKS);
		final int target = type == RXPFileDirEntry.RXPFileType_SymbolicLink ? typeOf(p) : RXPFileDirEntry.RXPFileType_Unknown;
		return RXPFileDirEntry.make(f.getName(), type, target, type == RXPFileDirEntry.RXPFileType_SymbolicLink && Files.exists(p),
				f.isDirectory() ? 0 : f.length(), f.isHidden());
	}

	private static int typeOf(final Path p, final LinkOption... options) {
		if (Files.isDirectory(p, options))
			return RXPFileDirEntry.RXPFileType_Directory;
		if (Files.isRegularFile(p, options))
			return RXPFileDirEntry.RXPFileType_Regular;
		return RXPFileDirEntry.RXPFileType_Unknown;
	}
}
