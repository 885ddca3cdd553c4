/*
 * Registers the callback for a print job that arrives from the remote computer.
 */
package com.evnezo.remotix.client.remoteconnection;

public interface MRXPrinting {

	public void didReceivePrintJobCB(final Object sender, final String result, final boolean finished);
}
