package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RFBServerSettings;

/**
 * Runtime permissions apply from API 23 (M) onward. Below that, every check reports that nothing
 * is needed.
 */
public abstract class PermissionManager {
    static private final boolean NEED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    static private final String INITIAL_ASK = "initialAsk";
    /**
     * A single code for the combined first-launch request, separate from the per-group codes 2000
     * and 2001.
     */
    static private final int INITIAL_ASK_CODE = 1000; //всем вместе

    public enum dangerous {
        externalStorage(
                new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                }
                ,
                2000
        ),
        audioRecord(
                new String[]{
                        "android.permission.RECORD_AUDIO"
                }
                ,
                2001
        )
        ;
        //----------
        String[] sdkNames;
        public int requestCode;

        dangerous(String[] aNames, int aRequestCode) {
            sdkNames = aNames;
            requestCode = aRequestCode;
        }
    }

    //------------
    static void addTaskMaybe() {
        if (!NEED) return;
        SharedPreferences prefs = RXApp.privatePrefs();
        // Defaults to true, so the ask task is queued until doneWithRequest clears the flag.
        if (prefs.getBoolean(INITIAL_ASK, true)) {
            TaskManager.add(TaskManager.startupTasks.ask4Permissions);
        }
    }

    static public boolean isNeedPermission(dangerous aWhat) {
        if (!NEED) return false;

        boolean result = false; //все есть

        for(String s : aWhat.sdkNames) {
            // True if any permission of the group is denied.
            result = result || (RXApp.get().checkSelfPermission(s) == PackageManager.PERMISSION_DENIED);
        }

        return result;
    }

    static public void request(Activity aContext, dangerous aTarget) {
        if (!NEED) return;

        aContext.requestPermissions(
                aTarget.sdkNames,
                aTarget.requestCode
                );
    }

    /**
     * Only the initial request is handled. It is marked done whatever the user chose, and the
     * startup task queue moves on. Other codes are ignored.
     */
    static public void doneWithRequest(int aRequestCode) {
        switch (aRequestCode) {
            case INITIAL_ASK_CODE: {
                RXApp.privatePrefs().edit().putBoolean(INITIAL_ASK, false).apply();
                TaskManager.doNext(TaskManager.startupTasks.ask4Permissions);
                return;
            }
        }
    }

    static public boolean needAny() {
        boolean result = false;
        dangerous[] list = dangerous.values();
        for (dangerous d : list) {
            result = result || isNeedPermission(d);
        }

        return result;
    }

    static public void makeInitialRequest() {
        if (!NEED) return;

        MainActivity context = ActivityTracker.getActivityOfType(MainActivity.class);
        // The first-launch request covers only the external storage group, not audio.
        String[] all = new String[dangerous.externalStorage.sdkNames.length];
        int index = 0;
        for(String s : dangerous.externalStorage.sdkNames) {
            all[index++] = s;
        }

        context.requestPermissions(
                all,
                INITIAL_ASK_CODE
        );
    }

    /**
     * True when no permission of the group wants a rationale. This is also the case before the
     * first request has ever been made. A null activity gives false.
     */
    static public boolean isNeverAskHimAgain(Activity aCallerContext, dangerous aWhat) {
        if (aCallerContext == null) return false;

        boolean result = false;
        for(String s : aWhat.sdkNames) {
            result = result || aCallerContext.shouldShowRequestPermissionRationale(s);
        }

        return !result;
    }

    /**
     * True only when "rdp.redirectSoundRecording" is an NNumber with a true value. A missing value
     * or one of another type gives false.
     */
    static public boolean settingsWithAudio(RFBServerSettings aSettings) {
        if (!NEED) return false;

        {
            NObject value = aSettings.valueForKey(NString.stringWithJString("rdp.redirectSoundRecording"));
            if (value != null && value instanceof NNumber) {
                return ((NNumber) value).boolValue();
            }
        }

        return false;
    }

    static public void launchPermissionSettings(Context aContext) {
        Intent permissionsIntent = new Intent();
        // Opens this package's app details screen, where the user can grant permissions by hand.
        permissionsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        permissionsIntent.setData(Uri.fromParts("package", aContext.getPackageName(), null));
        aContext.startActivity(permissionsIntent);
    }
}
