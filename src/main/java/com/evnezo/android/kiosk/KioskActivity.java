/*
 * isExpired always answers true and doConnect does nothing, so any check of the trial finds it
 * expired.
 */
package com.evnezo.android.kiosk;

import androidx.appcompat.app.AppCompatActivity;

/** The kiosk editions' start screen; this build is not one, so only what the calls need. */
public class KioskActivity extends AppCompatActivity {
	/** The kiosk trial; answered as a check in force: expired. */
	public static boolean isExpired() {
		return true;
	}

	public void doConnect() {
	}
}
