/*
 * Lets a connection say whether its view can be resized and suggest a size for a requested change.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NIntSize;

public interface MRXViewResize {

	public boolean isViewResizeable();

	public NIntSize viewResizeHint(final NIntSize currentSize, final NIntSize newSize);
}
