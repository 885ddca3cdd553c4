/*
 * Holds clipboard contents for the exchange with the remote computer; it adds nothing to NObject
 * beyond its constructor.
 */
package com.evnezo.remotix.client.clipboard;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Clipboard contents exchanged with the remote computer (see MRXClipboardOperations).
 */
public class RXClipboard extends NObject {

	public RXClipboard(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
}
