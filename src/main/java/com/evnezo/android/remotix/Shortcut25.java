/*
 * Rebuilds the launcher's dynamic shortcuts from the stored computers. Each computer's uid is both
 * the shortcut id and the last segment of an rxshortcut URI that opens MainActivity.
 * setDynamicShortcuts replaces the whole earlier list, so a computer no longer stored drops out on
 * the next publish.
 */
package com.evnezo.android.remotix;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;

import com.evnezo.NFoundation.NArray;
import com.evnezo.remotix.client.settings.RXCommonSettings;

import java.util.ArrayList;

/** The launcher's app shortcuts (API 25): one per stored computer, as many as the launcher takes. */
public class Shortcut25 {
	public static void publish() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
			return;
		RXApp app = RXApp.get();
		ShortcutManager sm = app.getSystemService(ShortcutManager.class);
		NArray servers = ServerListWrapper.getServerList().mainStoredScanner().rawServers();
		ArrayList<ShortcutInfo> list = new ArrayList<>();
		// Stops at the launcher's per-activity limit: with a limit of 4 and 10 stored computers,
		// only the first 4 in stored order get shortcuts.
		for (long i = 0; i < servers.count() && list.size() < sm.getMaxShortcutCountPerActivity(); i++) {
			RXCommonSettings s = (RXCommonSettings) servers.objectAtIndex(i);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rxshortcut://server/" + s.uid().jString()), app, MainActivity.class);
			list.add(new ShortcutInfo.Builder(app, s.uid().jString())
					.setShortLabel(s.name().jString())
					.setIntent(intent)
					.build());
		}
		sm.setDynamicShortcuts(list);
	}
}
