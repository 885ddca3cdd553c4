/*
 * Register the target through didReadCB before start(); each job reads one batch of entries.
 */
package com.evnezo.remotix.client;

/**
 * Reads the next entries of an open directory. The registered target gets (job, int status,
 * NArray entries); -103 ends the listing.
 */
public interface MRXPFileJobReadDir extends MRXPFileJob {

	public void start();

	public void didReadCB(final Object sender, final String message, final boolean result);
}
