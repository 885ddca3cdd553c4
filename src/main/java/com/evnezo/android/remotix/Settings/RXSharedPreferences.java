/*
 * Reads the app's settings from RXApp.defPrefs() each time a getter is called, so nothing is
 * cached and a changed preference shows on the next call. Enum settings are stored as the
 * constant's name and turned back into the RXAppSettings enums here, with a fallback when the key
 * is missing or unknown.
 */
package com.evnezo.android.remotix.Settings;

import android.content.SharedPreferences;

import com.evnezo.android.remotix.RXApp;

/**
 * The application settings as the rest of the app reads them, from RXApp.defPrefs(); RXAppSettings
 * is where the user changes them.
 */
public class RXSharedPreferences {
    private static SharedPreferences prefs() {
        return RXApp.defPrefs();
    }

    /** How the app is locked; null when it is not. */
    public static RXAppSettings.preferenceSecurityType getSecurityType() {
        // The stored string is matched against the constant names; a name that matches no constant
        // falls through to null, just like an absent key.
        String name = prefs().getString(RXAppSettings.preferenceSecurityType.Companion.getPrefName(), null);
        if (name != null) {
            for (RXAppSettings.preferenceSecurityType t : RXAppSettings.preferenceSecurityType.values())
                if (t.name().equals(name))
                    return t;
        }
        return null;
    }

    /** The master password; "" when none is set. */
    public static String getMasterPassword() {
        String p = prefs().getString("prefsSecurityMasterPassword", "");
        // Callers always get a string, never null, so they can test for an empty password
        // directly.
        return p == null ? "" : p;
    }

    public static boolean useBiometricLogin() {
        return prefs().getBoolean("prefsSecurityBioSwitch", false);
    }

    /** The server list's sort order; name then address unless another is chosen. */
    public static RXAppSettings.preferenceSortMode getServerListSortMode() {
        // The preference holds the enum constant's name; a missing or unmatched name gives
        // nameAddress, so this never returns null.
        String name = prefs().getString(RXAppSettings.preferenceSortMode.Companion.getPrefName(), null);
        if (name != null) {
            for (RXAppSettings.preferenceSortMode m : RXAppSettings.preferenceSortMode.values())
                if (m.name().equals(name))
                    return m;
        }
        return RXAppSettings.preferenceSortMode.nameAddress;
    }

    /** The sort order as RXServerList's sort mode. */
    public static int getServerListSortModeNative() {
        // getServerListSortMode never returns null, so this call cannot fail on a missing
        // preference.
        return getServerListSortMode().getNativeMode();
    }

    public static boolean useCompactServerListView() {
        return prefs().getBoolean("prefsServerListViewCompactView", false);
    }

    public static boolean shouldShowHiddenFT() {
        return prefs().getBoolean("prefsShowHiddenFT", false);
    }

    public static boolean isScrollInverted() {
        return prefs().getBoolean("prefsScrollInvert", false);
    }

    public static boolean isPointerLockShowUI() {
        return prefs().getBoolean("prefsPointerLockUI", false);
    }
}
