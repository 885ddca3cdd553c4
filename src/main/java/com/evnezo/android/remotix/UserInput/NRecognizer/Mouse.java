package com.evnezo.android.remotix.UserInput.NRecognizer;

/**
 * Static mouse state shared by every recognizer; any recognizer's reset() clears it for all of
 * them.
 */
public abstract class Mouse {
    public static PointFT cursor = new PointFT(0, 0, 0);
    public static final int BUTTON_STYLUS_SECONDARY = 64;
    public static final int BUTTON_STYLUS_PRIMARY = 32;
    public static final int NO_BUTTON = -1;
    public static int button = NO_BUTTON;
    public static int hScroll = 0;
    public static int vScroll = 0;
    /**
     * True only while a button is held. NO_BUTTON is -1 and getButtonState() reports 0 with no
     * buttons, and both give false.
     */
    static boolean mouseSolo() {
        return button > 0;
    }
    public static void reset() {
        button = NO_BUTTON;
        hScroll = 0;
        vScroll = 0;
        cursor = new PointFT(0, 0, 0);
    }

    public enum captureStatus {
        hover,
        captured
    }
    private static captureStatus mLastStatus = captureStatus.hover;
    public static void notifyCapturedStatus(captureStatus status) {
        mLastStatus = status;
    }
    public static boolean isCaptured() {
        return mLastStatus == captureStatus.captured;
    }
}
