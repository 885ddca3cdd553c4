/*
 * The desktop size and work area the connection asks the client for, and how the client answers.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NIntRect;
import com.evnezo.NFoundation.NIntSize;

/**
 * The connection asks for a desktop size or work area (request*CB) and the client answers
 * (continueWith*).
 */
public interface MRXDesktopSize {

	public void continueWithDesktopSize(final NIntSize desktopSize, final double desktopDpiX, final double desktopDpiY);

	public void continueWithWorkAreaRect(final NIntRect desktopRect);

	/**
	 * Unlike the continue* answers, setSize takes only a size, with no DPI values.
	 */
	public void setSize(final NIntSize desktopSize);

	public void requestCurrentDesktopSizeCB(final Object sender, final String result, final boolean finished);

	public void requestFullscreenDesktopSizeCB(final Object sender, final String result, final boolean finished);

	public void requestWorkAreaRectCB(final Object sender, final String result, final boolean finished);
}
