/*
 * Call didOpenCB to register the target before start(), since the work begins at start().
 */
package com.evnezo.remotix.client;

/**
 * Opens a directory. The registered target gets (job, int status, int dirHandle); a negative
 * status means the directory could not be opened.
 */
public interface MRXPFileJobOpenDir extends MRXPFileJob {

	public void start();

	public void didOpenCB(final Object sender, final String message, final boolean result);
}
