/*
 * Starts the store's licensing query and routes its answer to one listener. check stores the
 * listener before asking. The answer then sets sPassed and calls allow, calls retry on a network
 * error, or calls deny, unless onDestroy has cleared the listener first.
 */
package com.evnezo.android.remotix;

import com.evnezo.crashreporter.MemLog;
import com.evnezo.stubs.StoreLicensing;

/** Asks the app store whether this installation is licensed (the startup task checkGoogleLicense). */
public class RXLicenseChecker {
	private static final String TAG = "RXLicenseChecker";

	public interface CheckListener {
		void allow();

		void retry(boolean isNetwork);

		void deny();
	}

	private static boolean sPassed;
	private static CheckListener sListener;

	public static boolean isLicenseCheckPassed() {
		return sPassed;
	}

	public static void check(CheckListener listener) {
		sListener = listener;
		StoreLicensing.check(RXApp.get().getPackageName(), a -> {
			MemLog.d(TAG, "answer " + a);
			if (sListener == null)
				return;
			switch (a) {
				case licensed:
					sPassed = true;
					sListener.allow();
					break;
				case networkError:
					sListener.retry(true);
					break;
				// Any answer other than licensed or networkError denies and also clears an earlier
				// pass.
				default:
					sPassed = false;
					sListener.deny();
			}
		});
	}

	/** The screen that asked is gone: its answer is dropped. */
	public static void onDestroy() {
		sListener = null;
	}
}
