/*
 * Adds up, in the default preferences, how long the server list screen has been visible. That
 * total, plus a viewer uptime kept under its own key, is compared against SHOW_AFTER_MS.
 * serverListResume and serverListPause come in pairs: resume notes the start in elapsed real time,
 * and pause adds the span to the stored total and clears the mark.
 */
package com.evnezo.android.remotix;

import android.os.SystemClock;

/**
 * Asks for a rating once the server list has been used long enough, unless the user accepted
 * or rejected it for good, or it was locked for this run.
 */
public class RateAsker {
	/**
	 * Thirty minutes: 30 * 60 * 1000 = 1,800,000 ms.
	 */
	static final long SHOW_AFTER_MS = 30 * 60 * 1000;
	private static final String ACCEPTED = "rateAsker_accepted";
	private static final String REJECTED = "rateAsker_rejected";
	private static final String SERVERLIST_UPTIME = "rateAsker_serverlist_uptime";
	private static final String VIEWER_UPTIME = "rateAsker_viewer_uptime";

	private static long sResumedAt;
	private static boolean sLocked;

	/** Locks the asker: it asks no more in this run. */
	public static class unlocker {
		public static void locked() {
			sLocked = true;
		}
	}

	public static void serverListResume() {
		sResumedAt = SystemClock.elapsedRealtime();
	}

	public static void serverListPause() {
		// A pause with no resume since the last pause adds nothing, so a double pause cannot count
		// time twice.
		if (sResumedAt == 0)
			return;
		long uptime = RXApp.defPrefs().getLong(SERVERLIST_UPTIME, 0) + SystemClock.elapsedRealtime() - sResumedAt;
		RXApp.defPrefs().edit().putLong(SERVERLIST_UPTIME, uptime).apply();
		sResumedAt = 0;
	}

	public static boolean shouldShowDialog() {
		if (sLocked || RXApp.defPrefs().getBoolean(ACCEPTED, false) || RXApp.defPrefs().getBoolean(REJECTED, false))
			return false;
		return RXApp.defPrefs().getLong(SERVERLIST_UPTIME, 0) + RXApp.defPrefs().getLong(VIEWER_UPTIME, 0) >= SHOW_AFTER_MS;
	}

	/** Starts counting the use again from zero, from now on. */
	public static void factoryReset() {
		RXApp.defPrefs().edit().putLong(SERVERLIST_UPTIME, 0).putLong(VIEWER_UPTIME, 0).apply();
		// An open span restarts from now, so time from before the reset is not added back at the
		// next pause.
		if (sResumedAt != 0)
			sResumedAt = SystemClock.elapsedRealtime();
	}
}
