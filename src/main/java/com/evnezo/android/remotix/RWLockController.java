/*
 * Shares one renderer controller between the viewer and input threads under a static read-write
 * lock. Many readers may hold the lock at once. set waits until every current reader has called
 * readEnd, so a reader between readBegin and readEnd never sees the controller swapped away.
 */
package com.evnezo.android.remotix;

import com.evnezo.remotix.viewer.ViewGLController;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Guards the running viewer's renderer controller: input handlers read it between readBegin and
 * readEnd (paired, even when readBegin gives null), and the viewer sets it, under the write lock,
 * when its screen is made and cleared again when the screen goes.
 */
public abstract class RWLockController {
	private static final ReentrantReadWriteLock sLock = new ReentrantReadWriteLock();
	private static ViewGLController sController;

	/** The controller of the viewer's screen, or null when no screen is shown. */
	public static ViewGLController readBegin() {
		sLock.readLock().lock();
		return sController;
	}

	public static void readEnd() {
		// Must run on the thread that called readBegin, because a ReentrantReadWriteLock read hold
		// belongs to the thread that took it.
		sLock.readLock().unlock();
	}

	/** Sets the controller (null when the screen goes), once no reader holds the old one. */
	public static void set(ViewGLController controller) {
		sLock.writeLock().lock();
		try {
			sController = controller;
		} finally {
			sLock.writeLock().unlock();
		}
	}
}
