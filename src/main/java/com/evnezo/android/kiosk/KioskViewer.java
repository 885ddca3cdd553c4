package com.evnezo.android.kiosk;

import com.evnezo.android.remotix.Viewer;

/** The kiosk editions' viewer; this build is not one. */
public class KioskViewer extends Viewer {
	/** The kiosk top bar's connection info; this edition has no top bar. */
	public void toggleTopBarConnectionInfo() {
	}
}
