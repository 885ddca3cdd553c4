/*
 * Samples the activity's display into static fields and writes the readings to MemLog. check
 * stores width, height and density from the resources' DisplayMetrics. checkStatusBar takes the
 * status bar height from the decor view's visible frame and logs only when it differs from the
 * stored value. Both methods do nothing for a null activity, and the static fields are shared by
 * every caller.
 */
package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.evnezo.crashreporter.MemLog;

/**
 * Notes what the activity's display is like: its size and density (check) and the height the
 * status bar takes from the window (checkStatusBar).
 */
public class DisplayProphet {
    private static final String TAG = "DisplayProphet";

    private static int sWidthPx;
    private static int sHeightPx;
    private static float sDensity;
    private static int sStatusBarHeightPx;

    /** Reads and logs the display's size and density. */
    public static void check(Activity activity) {
        if (activity == null)
            return;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        sWidthPx = dm.widthPixels;
        sHeightPx = dm.heightPixels;
        sDensity = dm.density;
        MemLog.d(TAG, String.format("display %dx%d px, density %.2f, smallest width %d dp",
                sWidthPx, sHeightPx, sDensity, activity.getResources().getConfiguration().smallestScreenWidthDp));
    }

    /** Reads the status bar's height as the top of the window's visible frame; logs changes. */
    public static void checkStatusBar(Activity activity) {
        if (activity == null || activity.getWindow() == null)
            return;
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // sStatusBarHeightPx starts at 0, so a first reading of 0 logs nothing, and repeated calls
        // with an unchanged frame stay silent.
        if (frame.top != sStatusBarHeightPx) {
            sStatusBarHeightPx = frame.top;
            MemLog.d(TAG, "status bar height " + sStatusBarHeightPx + " px");
        }
    }
}
