package com.evnezo.stubs;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app store's licensing service, which is not to be had here. It answers that
 * the app is not licensed; only a test's own call to answerForTest may change the answer.
 */
public final class StoreLicensing {
	public enum answer {
		licensed, notLicensed, networkError
	}

	public interface Callback {
		void onAnswer(answer a);
	}

	private static answer sAnswer = answer.notLicensed;

	public static void answerForTest(answer a) {
		sAnswer = a;
	}

	/** Asks whether packageName is licensed; the answer comes later, on the main thread. */
	public static void check(String packageName, Callback callback) {
		final answer a = sAnswer;
		new Handler(Looper.getMainLooper()).post(() -> callback.onAnswer(a));
	}
}
