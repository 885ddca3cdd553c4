package com.evnezo.android.remotix.UserInput.NRecognizer;

import android.os.Handler;

abstract class LongTapHelper {

    /**
     * Created with the looper of the thread that first loads this class; long-tap callbacks run on
     * that thread.
     */
    private static Handler longTapHandler = new Handler();

    private static final int LONG_TAP_TIME = 420;

    static void startLongTapTimer(Runnable onLongTap) {
        longTapHandler.postDelayed(onLongTap, LONG_TAP_TIME);
    }

    static void stopLongTapTimer() {
        longTapHandler.removeMessages(0);
    }

    /**
     * Stops before starting so that only the newest callback is meant to stay pending.
     */
    static void restartLongTapTimer(Runnable newTimer) {
        stopLongTapTimer();
        startLongTapTimer(newTimer);
    }

}
