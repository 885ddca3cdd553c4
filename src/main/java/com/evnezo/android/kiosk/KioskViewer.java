package com.evnezo.android.kiosk;

import com.evnezo.android.remotix.Viewer;

/** The kiosk editions' viewer; this build is not one. */
public class KioskViewer extends Viewer {
}
