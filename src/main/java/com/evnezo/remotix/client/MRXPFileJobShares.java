/*
 * Register the target through didFinishCB first, then start() the listing.
 */
package com.evnezo.remotix.client;

/**
 * Lists the remote shares. The registered target gets (job, int result, NArray shares).
 */
public interface MRXPFileJobShares extends MRXPFileJob {

	public void start();

	public void didFinishCB(final Object object, final String error, final boolean finished);
}
