package com.evnezo.android.remotix.Activation;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.crashreporter.MemLog;

/**
 * Manages key activation process
 */
public abstract class KeyActivationManager {

    // prefs key
    private static final String PREFERENCES_KEY_ACTIVATION_STATUS = "preferences_key_activation_status";
    private static final String PREFERENCES_KEY_USED_ACTIVATION_KEY = "preferences_key_used_activation_key";

    /**
     * Only these builds use key activation; for all others check() passes straight on to the next
     * startup task.
     */
    public static boolean shouldUseKeyActivation() {
        return RXApp.isBurotechnikKiosk() || RXApp.isTempusKiosk() || RXApp.isKioskRDPKeys() ||  RXApp.isStrangeFullRemotixWithKeys();
    }

    /**
     * The activation server's address (scheme, host and port): the system property
     * activation.server, e.g. http://127.0.0.1:8080, else the placeholder host.
     */
    private static String activationServer() {
        return System.getProperty("activation.server", "https://activation.example");
    }

    /**
     * The branches match shouldUseKeyActivation; any other build gets null.
     */
    public static String getActivationURL() {
        String result = null;
        if (RXApp.isBurotechnikKiosk())
            result = activationServer() + "/activate-kiosk-one";
        else if (RXApp.isKioskRDPKeys())
            result = activationServer() + "/activate-kiosk-keys";
        else if (RXApp.isTempusKiosk())
            result = activationServer() + "/activate-kiosk-two";
        else if (RXApp.isStrangeFullRemotixWithKeys())
            result = activationServer() + "/activate-keys";
        return result;
    }


    /**
     * Empty when the app object is unavailable or no key has been saved yet.
     */
    public static String getUsedActivationKey() {
        String result = "";
        if (RXApp.get() != null)
            result = RXApp.privatePrefs().getString(PREFERENCES_KEY_USED_ACTIVATION_KEY, "");
        return result;
    }

    public static void updateUsedActivationKeyAndTryActivate(String key) {
        if (RXApp.get() != null) {
            // The key must be stored before the task starts, because the task reads it back
            // through getUsedActivationKey. apply updates the in-memory preferences at once.
            RXApp.privatePrefs().edit().putString(PREFERENCES_KEY_USED_ACTIVATION_KEY, key).apply();

            new KeyActivationTask().execute();

        } else {
            TaskManager.doNext(null);
        }
    }

    public static void updateActivationStatusAndContinue(KeyActivationTask.activationStatus status) {
        if (RXApp.get() != null) {
            // The stored status decides what check() shows on its next run. Failures bring back
            // the matching dialog, and success skips the server.
            RXApp.privatePrefs().edit().putInt(PREFERENCES_KEY_ACTIVATION_STATUS, status.getValue()).apply();
            switch (status) {
                case Activated:
                case Reactivated:
                    RXApp.cToast(NLocalized.localize("The app was successfully activated", "[droid] key activation toast"));
                    // Only success passes checkKeyActivation to doNext; every other status passes
                    // null.
                    TaskManager.doNext(TaskManager.startupTasks.checkKeyActivation);
                    break;
                default:
                    TaskManager.doNext(null);
            }
        } else {
            TaskManager.doNext(null);
        }
    }

    /**
     * Chooses the next step from the stored status: a dialog for failures, continue on success, a
     * new request when Clean.
     */
    public static void check() {
        if (!shouldUseKeyActivation()) {
            TaskManager.doNext(TaskManager.startupTasks.checkKeyActivation);
            return;
        }

        KeyActivationTask.activationStatus status;
        status = KeyActivationTask.activationStatus.findByValue(RXApp.privatePrefs().getInt(PREFERENCES_KEY_ACTIVATION_STATUS, KeyActivationTask.activationStatus.Clean.getValue()));
        // Unknown stored values fall back to Clean, which starts a new activation attempt.
        if (status == null) {
            status = KeyActivationTask.activationStatus.Clean;
        }
        MemLog.d("Activation connecting and found status", status.name());
        switch (status) {
            case InvalidKey:
                ActivationDialogStore.showActivationDialog(NLocalized.localize("Invalid activation key.", "[droid] key activation fail dialog message"));
                break;
            case AlreadyActivated:
                ActivationDialogStore.showActivationDialog(NLocalized.localize("This key has already been activated on the other device. Please contact your vendor for another key.", "[droid] key activation fail dialog message"));
                break;
            case ActivationFail:
            case NetFail:
                ActivationDialogStore.showActivationDialog(NLocalized.localize("An error occurred while contacting activation server. Please check your internet connection", "[droid] key activation fail dialog message"));
                break;
            case Activated:
            case Reactivated:
                TaskManager.doNext(TaskManager.startupTasks.checkKeyActivation);
                break;
            case NotActivated:
                ActivationDialogStore.showAskActivationKey();
                break;
            case Clean: // try activate now
                // Uses whatever key is stored, possibly empty.
                new KeyActivationTask().execute();
                break;
            default:
                TaskManager.doNext(null);
        }
    }
}
