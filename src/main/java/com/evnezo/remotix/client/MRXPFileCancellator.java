/*
 * setCancelled marks a job, and isCancelled lets the job's steps check that mark.
 */
package com.evnezo.remotix.client;

/**
 * A job that can be cancelled; every file job is one, so a client's cancelJob can stop a job
 * that another client made. A cancelled listing or copy stops at its next step and does not call
 * back.
 */
public interface MRXPFileCancellator {

	public boolean isCancelled();

	public void setCancelled();
}
