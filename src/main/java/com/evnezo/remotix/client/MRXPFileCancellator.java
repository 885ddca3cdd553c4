package com.evnezo.remotix.client;

/**
 * Marks a job that can be cancelled; RXPFileManagerAsyncJob implements it. No Java caller uses
 * it as a type.
 */
public interface MRXPFileCancellator {
}
