/*
 * Gives a remote computer's files and shares to the app, with every operation sent as a request
 * over the client's RXRemoteConnection. The directory operations (list, make, delete, move) are
 * the anonymous RXPFileManagerAsync's overrides, and each turns into a request whose answer words
 * are parsed back into entries or a result code. Share and session jobs are built here and receive
 * this client, so their requests use the same connection. A connection failure never escapes as an
 * exception: request() turns it into an ERR answer, and result() turns any ERR answer into its
 * NResult code. mConnection must be set before the first job runs.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;

import java.io.IOException;
import java.util.List;

/**
 * The file client of an RXP connection; its jobs (RXPFileClientJob) are tagged requests over the
 * connection.
 */
public class RXPFileClient extends NObject implements MRXPFileClient {

	public RXPFileClient(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** The connection the requests go over. */
	RXRemoteConnection mConnection;
	/**
	 * Counter for shares-job tags: sharesAsync raises it before use, so the first job gets 1 and
	 * each later one a larger tag.
	 */
	private long mLastTag;

	/**
	 * The directory jobs are RXPFileManagerAsync's, with its file operations done by the remote
	 * computer; its thread runs the share and session jobs too, one request after another.
	 */
	private final RXPFileManagerAsync mFiles = new RXPFileManagerAsync((NObjectNonExistent) null) {
		// Each override below runs on mFiles's thread and blocks there until the remote computer
		// answers.
		@Override
		protected int listDir(final String path, final List<RXPFileDirEntry> entries) {
			// The answer is "LIST" followed by groups of four words: name, an integer given to
			// make() as its second argument, a long, and a "1"/other flag. For example
			// {"LIST","a","0","12","1"} adds one entry.
			final String[] a = request("LIST", path);
			// The loop adds nothing when the first word is not "LIST" (for example an ERR answer),
			// and it drops a trailing group that has fewer than four words.
			for (int i = 1; i + 3 < a.length && a[0].equals("LIST"); i += 4)
				entries.add(RXPFileDirEntry.make(a[i], Integer.parseInt(a[i + 1]), RXPFileDirEntry.RXPFileType_Unknown, false,
						Long.parseLong(a[i + 2]), a[i + 3].equals("1")));
			// Entries gathered before an error are kept in the list; the return value is 0 or the
			// ERR code.
			return result(a);
		}

		@Override
		protected int makeDir(final String path, final boolean intermediates) {
			return result(request("MKDIR", path));
		}

		@Override
		protected int delete(final String path) {
			return result(request("DELETE", path));
		}

		@Override
		protected int move(final String oldPath, final String newPath) {
			return result(request("MOVE", oldPath, newPath));
		}
	};

	/**
	 * One request and its answer's words; a broken connection answers as the remote computer's
	 * reset. Called off the main thread.
	 */
	String[] request(final String... words) {
		try {
			return mConnection.request(words);
		} catch (IOException e) {
			// Any IOException becomes an ERR answer with the reset code, so callers parse the same
			// shape as a remote error. That includes the "not connected" case thrown before a wire
			// exists.
			return new String[]{"ERR", Integer.toString(NResult.Socket_ConnectionResetByPeer)};
		}
	}

	/** 0, or the code of an ERR answer. */
	static int result(final String[] answer) {
		// Only the first word decides; the second is parsed only for ERR. For example {"ERR","7"}
		// gives 7 and {"LIST",...} gives NResult.OK.
		return answer[0].equals("ERR") ? Integer.parseInt(answer[1]) : NResult.OK;
	}

	/**
	 * Work given here runs on mFiles's thread in turn with the directory jobs, so it never
	 * overlaps them.
	 */
	void queue(final Runnable work) {
		mFiles.queue(work);
	}

	public void cancelJob(final MRXPFileJob job) {
		mFiles.cancelJob(job);
	}

	public MRXPFileJobOpenDir openDirAsync(final NString path) {
		return mFiles.openDirAsync(path);
	}

	public MRXPFileJobReadDir readDirAsync(final int dirHandle, final long count) {
		return mFiles.readDirAsync(dirHandle, count);
	}

	public MRXPFileJobWithResult createDirAsync(final NString path, final boolean intermediates) {
		return mFiles.createDirAsync(path, intermediates);
	}

	public MRXPFileJobWithResult deleteAsync(final NString path) {
		return mFiles.deleteAsync(path);
	}

	public MRXPFileJobWithResult moveAsync(final NString oldPath, final NString newPath) {
		return mFiles.moveAsync(oldPath, newPath);
	}

	/**
	 * synchronized so that two threads calling at once never get the same tag.
	 */
	public synchronized MRXPFileJobShares sharesAsync() {
		return new RXPFileClientJobShares(this, ++mLastTag);
	}

	public MRXPFileJobSession startReceiveSession(final NArray remotePaths, final NString localDir) {
		return RXPFileClientSessionJob.make(this, true, remotePaths, localDir);
	}

	public MRXPFileJobSession startSendSession(final NArray localPaths, final NString remoteDir) {
		return RXPFileClientSessionJob.make(this, false, localPaths, remoteDir);
	}

	/**
	 * The four progress getters below read from session jobs only; any other job reports 0, or
	 * null for the current item.
	 */
	public long JPDTotalBytes(final MRXPFileJob job) {
		return job instanceof RXPFileClientSessionJob ? ((RXPFileClientSessionJob) job).fileTotalLength() : 0;
	}

	public long JPDAvgBytesPerSec(final MRXPFileJob job) {
		return job instanceof RXPFileClientSessionJob ? ((RXPFileClientSessionJob) job).bytesPerSecond() : 0;
	}

	public double JPDProgress(final MRXPFileJob job) {
		return job instanceof RXPFileClientSessionJob ? ((RXPFileClientSessionJob) job).progress() : 0;
	}

	public NString JPDCurrentItem(final MRXPFileJob job) {
		return job instanceof RXPFileClientSessionJob ? ((RXPFileClientSessionJob) job).currentItem() : null;
	}
}
