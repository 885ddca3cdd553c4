/*
 * Lets the app recognise an intent started by tapping a push message and show that message.
 * testIntent needs both a title and a body extra, and processIntent passes the title, body and
 * link to DialogStore's message dialog.
 */
package com.evnezo.android.remotix;

import android.content.Intent;

import com.evnezo.android.remotix.UI.Dialogs.DialogStore;

/** Push messages: a tapped message opens the app with its title, body and link as extras. */
public class FCMListenerService {
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_BODY = "body";
	static final String EXTRA_URL = "url";

	public static boolean testIntent(Intent intent) {
		return intent.hasExtra(EXTRA_TITLE) && intent.hasExtra(EXTRA_BODY);
	}

	public static void processIntent(Intent intent) {
		DialogStore.showFCMMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_BODY),
				intent.getStringExtra(EXTRA_URL));
	}
}
