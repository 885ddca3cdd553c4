package com.evnezo.remotix.client;

/**
 * Common type of every file job, so one slot can hold whichever job runs and cancelJob can take
 * any of them. Java only stores and compares jobs of this type; it calls nothing on it.
 */
public interface MRXPFileJob {
}
