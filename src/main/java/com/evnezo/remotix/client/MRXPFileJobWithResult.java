/*
 * didFinishCB registers the target and must come before start().
 */
package com.evnezo.remotix.client;

/**
 * A job that ends with one result code. The registered target gets (job, int result, NString).
 */
public interface MRXPFileJobWithResult extends MRXPFileJob {

	public void start();

	public void didFinishCB(final Object sender, final String error, final boolean result);
}
