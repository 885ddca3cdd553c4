/*
 * Keeps a master password value in default preferences and asks the user for it when the app comes
 * back into use. A real activity stop, not a config change, queues a master-password check task,
 * but only if the activity tracker reports no resumed, started or created activity. tryLock shows
 * the request dialog whenever a non-empty value is stored. iForgot resets all stored server
 * credentials and then clears that value.
 */
package com.evnezo.android.remotix;

import android.app.Activity;

import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;

public abstract class MasterPassword {

    private static final String TAG = "MasterPassword";

    /**
     * Returns false and shows nothing when no password is set, since an unset password is stored
     * as an empty string.
     */
    static boolean tryLock() {
        final String passHash = get();
        if ( passHash.equals("") )
            return false;

        DialogStore.showRequestMasterPassword();
        return true;
    }

    public static class taskRoutine {

        public static void activityStarted() {
        }

        public static void activityStopped(Activity activity) {
            MemLog.d(TAG, "onStop - " + (activity.isChangingConfigurations()?"changing config":"real stop"));

            // A configuration change such as rotation recreates the activity, so it must not queue
            // a relock check.
            if ( activity.isChangingConfigurations() )
                return;

            if ( isThereAnybodyElse() )
                return;

            TaskManager.add(TaskManager.startupTasks.checkMasterPassword);
            MemLog.d(TAG, "checkMasterPassword added!");
        }

        private static boolean isThereAnybodyElse() {
            if ( ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed) != null )
                return true;
            if ( ActivityTracker.getAllWithState(ActivityTracker.activityState.started) != null )
                return true;
            if ( ActivityTracker.getAllWithState(ActivityTracker.activityState.created) != null )
                return true;
            // nobody alive within reach
            return false;
        }
    }

    public static void iForgot() {
        ServerListWrapper.getServerList().resetAllStoredCredentials();

        RXApp.defPrefs().edit().putString("prefsSecurityMasterPassword", "").apply();
    }

    public static String get() {
        return RXApp.defPrefs().getString("prefsSecurityMasterPassword", "");
    }
}
