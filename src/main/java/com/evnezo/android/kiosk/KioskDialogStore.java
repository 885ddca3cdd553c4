/*
 * showTrialExpired does nothing here, so no dialog appears.
 */
package com.evnezo.android.kiosk;

/** The kiosk editions' dialogs; this build is not one, so only what the calls need. */
public class KioskDialogStore {
	public static void showTrialExpired() {
	}
}
