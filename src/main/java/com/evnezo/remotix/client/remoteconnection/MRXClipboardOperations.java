/*
 * The calls for exchanging clipboard contents with the remote computer: building an empty
 * clipboard, three send operations that return result codes, and callback registrations for
 * clipboard events.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.remotix.client.clipboard.RXClipboard;

public interface MRXClipboardOperations {

	public RXClipboard emptyClipboard();

	public int sendClipboardData(final RXClipboard clipboard);

	public int sendClipboardDataRequest(final RXClipboard clipboard);

	public int sendClipboardPromises(final RXClipboard clipboard);

	public void didReceiveClipboardDataCB(final Object sender, final String result, final boolean finished);

	public void didReceiveClipboardDataRequestCB(final Object sender, final String result, final boolean finished);

	public void didReceiveClipboardPromisesCB(final Object sender, final String result, final boolean finished);

	public void didSendClipboardDataCB(final Object sender, final String result, final boolean finished);

	public void willReceiveClipboardDataCB(final Object sender, final String result, final boolean finished);
}
