/*
 * Takes a deleted computer's shortcut away from the launcher, by the uid that Shortcut25 uses as
 * the shortcut id.
 */
package com.evnezo.android.remotix;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.Collections;

/** The home-screen shortcuts of stored computers (rxshortcut://…/<uid>). */
public class ShortcutsPicker {
	/** A deleted computer's shortcut goes, and a pinned one is disabled. */
	public static void removeShortcut(Context context, String serverName, String serverUid) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
			return;
		ShortcutManager sm = context.getSystemService(ShortcutManager.class);
		sm.removeDynamicShortcuts(Collections.singletonList(serverUid));
		// Removal alone leaves a pinned copy on the home screen; disabling it makes a tap on that
		// copy show serverName as the disabled message.
		sm.disableShortcuts(Collections.singletonList(serverUid), serverName);
	}
}
