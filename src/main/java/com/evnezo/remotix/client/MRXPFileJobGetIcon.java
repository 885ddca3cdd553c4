package com.evnezo.remotix.client;

/**
 * Named only as a job type; no Java caller uses its members.
 */
public interface MRXPFileJobGetIcon extends MRXPFileJob {
}
