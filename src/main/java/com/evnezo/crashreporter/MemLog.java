/*
 * Each line goes to logcat and also into a bounded in-memory queue that dump() joins with
 * newlines. Both d and dump lock on the queue, so logging from any thread and dumping never
 * interleave.
 */
package com.evnezo.crashreporter;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/** The app's log: to logcat, and the latest lines kept in memory for a log report. */
public class MemLog {
	private static final int MAX_LINES = 2000;
	private static final ArrayDeque<String> sLines = new ArrayDeque<>();
	/**
	 * SimpleDateFormat is shared, so it is used only inside the synchronized block.
	 */
	private static final SimpleDateFormat sTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		synchronized (sLines) {
			// At 2000 lines the oldest line is dropped first, so the queue keeps the latest 2000.
			if (sLines.size() == MAX_LINES)
				sLines.removeFirst();
			sLines.addLast(sTime.format(new Date()) + " " + tag + ": " + msg);
		}
	}

	public static String dump() {
		synchronized (sLines) {
			return String.join("\n", sLines);
		}
	}
}
