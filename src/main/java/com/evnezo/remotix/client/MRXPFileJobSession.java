package com.evnezo.remotix.client;

/**
 * A copy session (send or receive). Its finish callbacks are declared with an
 * MRXPFileJobWithResult first parameter, so a session is one too and inherits start and
 * didFinishCB from it.
 */
public interface MRXPFileJobSession extends MRXPFileJobWithResult {
}
