package com.evnezo.android.remotix.Settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;

import java.util.HashMap;

public class KeyLocalized {

    /**
     * Stays null until initMap() runs. localize(String) reads it unguarded, so initMap() must be
     * called first.
     */
    private static HashMap<String, CharSequence> LOCALIZED_KEYS;
    public static void initMap() {
        LOCALIZED_KEYS = new HashMap<>();

        //Settings Items
        LOCALIZED_KEYS.put("KeyPreferenceAppSettingsHeader", NLocalized.localize("Application Settings", "[droid] app settings section"));
        // Keys built from getPrefName() match the preference's stored name, so renaming the
        // preference keeps its label.
        LOCALIZED_KEYS.put(RXAppSettings.preferenceTheme.Companion.getPrefName(), NLocalized.localize("Color theme", "[droid] app settings theme item"));

        LOCALIZED_KEYS.put("keyPreferenceServerListViewHeader", NLocalized.localize("Computer list settings", "[droid] computer settings label"));
        LOCALIZED_KEYS.put(RXAppSettings.preferenceSortMode.Companion.getPrefName(), NLocalized.localize("Sort mode", "[droid] computer settings item"));
        LOCALIZED_KEYS.put("prefsServerListViewCompactView", NLocalized.localize("Compact view", "[droid] computer list settings"));
        LOCALIZED_KEYS.put("keyConnectionHeader", NLocalized.localize("Connection", "[droid] app settings header    "));
        LOCALIZED_KEYS.put("prefsAutoReconnect", NLocalized.localize("Auto reconnect", "[droid] app settings"));
        LOCALIZED_KEYS.put("prefsShowHiddenFT", NLocalized.localize("Show hidden files in file transfer", "[droid] show hidden files in file transfer"));
        LOCALIZED_KEYS.put("prefsSaveCredsByDef", NLocalized.localize("Offer saving credentials by default", "[droid] offer saving credentials by default"));

        LOCALIZED_KEYS.put("keyPrefsHeader", NLocalized.localize("Viewer options", "[droid] app settings item"));
        LOCALIZED_KEYS.put(RXAppSettings.preferenceViewerScreenOrientation.Companion.getPrefName(), NLocalized.localize("Screen orientation", "[droid] viewer setting"));
        LOCALIZED_KEYS.put(RXAppSettings.preferenceCursorScale.Companion.getPrefName(), NLocalized.localize("Cursor scale", "[droid] viewer app settings"));
        LOCALIZED_KEYS.put("prefsPointerLockUI", NLocalized.localize("Show pointer lock button", "[droid] app settings item"));
        LOCALIZED_KEYS.put("prefsWakeLock", NLocalized.localize("Don't dim screen","[droid] app settings item")); //cross-key duplication!

        LOCALIZED_KEYS.put("kiosk.visualizeClicks", NLocalized.localize("Visualize clicks", "[droid] app settings item"));

        LOCALIZED_KEYS.put("keySecurityHeader", NLocalized.localize("Security", "[droid] app settings item"));
        LOCALIZED_KEYS.put("prefsSecurityMasterPassword", NLocalized.localize("Master password", "[droid] app settings item"));
        LOCALIZED_KEYS.put("prefsSecurityCurtainMode", NLocalized.localize("Curtain Mode on Mac connections", "[droid] app settings item"));
        LOCALIZED_KEYS.put("prefsSecurityGo2Settings", NLocalized.localize("Tap here to enroll fingerprint in system security settings", "[droid] app settings item"));
        LOCALIZED_KEYS.put("prefsSecurityBioSwitch", NLocalized.localize("Enable biometric login", "[droid] app settings item"));
        LOCALIZED_KEYS.put(RXAppSettings.preferenceSecurityType.Companion.getPrefName(), NLocalized.localize("App security & privacy", "[droid] app settings item"));


        LOCALIZED_KEYS.put("kiosk.dontDimScreen", NLocalized.localize("Don't dim screen", "[droid] app settings item")); //cross-key duplication!
        LOCALIZED_KEYS.put("kiosk.keepWIFI", NLocalized.localize("Keep wifi alive", "[droid] app settings item"));
        LOCALIZED_KEYS.put("kiosk.fitAndLockScreen", NLocalized.localize("Lock and fit screen", "[droid] app settings item"));
        LOCALIZED_KEYS.put("kiosk.masterPassword", NLocalized.localize("Master password", "[droid] app settings item")); //cross-key duplication!
        LOCALIZED_KEYS.put("promptKioskMasterPassword", NLocalized.localize("Enter master password", "[droid] app settings item"));
        LOCALIZED_KEYS.put("kNetScannerTypeLocalNetwork", NLocalized.localize("Local Network", "[droid] app settings item"));

        LOCALIZED_KEYS.put(RXAppSettings.preferenceScrollThreshold.Companion.getPrefName(), NLocalized.localize("Scroll sensitivity", "[droid] app settings item"));
        LOCALIZED_KEYS.put("prefsScrollInvert", NLocalized.localize("Invert scroll", "[droid] app settings item"));

        LOCALIZED_KEYS.put("prefsStartFullscreen", NLocalized.localize("Start in fullscreen", "[droid] app settings"));
        LOCALIZED_KEYS.put("prefsAltKeyboard", NLocalized.localize("Alternative keyboard processing (Chrome on-screen keyboard)", "[droid] app settings item"));
        LOCALIZED_KEYS.put("prefsResidentFunRow", NLocalized.localize("Always show function keys", "[droid] app settings item"));

        LOCALIZED_KEYS.put(RXAppSettings.preferenceFullscreenType.Companion.getPrefName(), NLocalized.localize("Fullscreen type", "[droid] app settings item"));
        LOCALIZED_KEYS.put(RXAppSettings.preferenceSysFlagRemap.Companion.getPrefName(), NLocalized.localize("Remap system key", "[droid] app settings item"));

        LOCALIZED_KEYS.put("keySyncHeader", NLocalized.localize("Sync", "[droid] sync header"));
        LOCALIZED_KEYS.put("prefsRXSyncON", NLocalized.localize("Synchronize manual connections", "[droid] sync option"));
        LOCALIZED_KEYS.put("prefsRXSyncKeychainON", NLocalized.localize("Remotix Cloud Keychain", "[droid] sync options"));
        LOCALIZED_KEYS.put("prefsRXSyncKeychainChangePassword", NLocalized.localize("Change Cloud Keychain password", "[droid] sync options"));
        LOCALIZED_KEYS.put("prefsRXSyncKeychainDelete", NLocalized.localize("Delete Cloud Keychain", "[droid] sync options"));
        LOCALIZED_KEYS.put("prefsUploadSessionsInfo", NLocalized.localize("Upload session info to Cloud", "[droid] allow uploading connection info to cloud"));

        // These labels are stored as plain text and bypass NLocalized.
        LOCALIZED_KEYS.put("keyDevelHeader", "Developer mode"); //no need to localize this
        LOCALIZED_KEYS.put("prefsDevelGS", "use dev GS (need restart)"); //no need to localize this

        //These are just keys-candidates
        NLocalized.localize("Scanners", "[droid] something old and strange");
        NLocalized.localize("Open file", "[droid] import file title");
        NLocalized.localize("Remotix computers", "[droid] create shortcut title");
    }

    public static String localize(String key) {
        // A label in the map wins over RXKeyStrings. Any key not in the map falls through to
        // translateKeyNaked.
        if (LOCALIZED_KEYS.containsKey(key)) {
            return LOCALIZED_KEYS.get(key).toString();
        }
        NString n = NString.stringWithJString(key);
        NString translated = RXKeyStrings.translateKeyNaked(n);
        return translated.jString();
    }

    /**
     * This overload never looks in the map. Only String keys get the map's labels.
     */
    public static String localize(NString string) {
        NString translated = RXKeyStrings.translateKeyNaked(string);
        return translated.jString();
    }

    /**
     * The checks run in order: NString, then NNumber, then validate error, then NArray. Null or
     * any other type yields "".
     */
    public static String localize(NObject obj) {
        if (obj instanceof NString) {
            return  localize( (NString)obj);
        }

        if (obj instanceof NNumber) {
            // The number's string form is used as the key to translate.
            return localize( ((NNumber)obj).stringValue());
        }

        if (obj instanceof RXSettingsModelValidateError) {
            // Only the error's key is translated.
            return localize( ((RXSettingsModelValidateError)obj).key());
        }

        String res = "";
        // Each element is localized recursively, so nested arrays flatten. Results are joined with
        // no separator: elements translating to "A" and "B" give "AB". An empty array gives "".
        if (obj instanceof NArray) {
            NArray array = (NArray)obj;
            int limit = (int) array.count();
            for (int i=0; i<limit; i++) {
                NObject obji = array.objectAtIndex( i);
                res += localize(obji);
            }
        }
        return res;
    }
}
