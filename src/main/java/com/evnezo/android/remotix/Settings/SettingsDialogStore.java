/*
 * Builds the settings editor's dialogs with GenericDialogModel and shows them through
 * DialogTools.replaceDialogOfKind. The line and list editors leave all checks and the dismissal to
 * the caller's OK listener. The password dialogs check their two fields first: the master-password
 * one passes a match on to its listener, and the keychain ones act on the cloud keychain
 * themselves and report a failure with a toast. Every Cancel button only dismisses.
 */
package com.evnezo.android.remotix.Settings;

import android.text.InputType;

import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.Keychain.NKeychainCloud;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel;
import com.evnezo.android.remotix.UI.Dialogs.ListEntry;

/**
 * The dialogs of the settings editor. They all go to the setting_editor layer, except the master
 * password one, which has its own.
 */
public class SettingsDialogStore {

    /**
     * A Cancel action that dismisses the dialog and does nothing else.
     */
    private static final GenericDialogFragment.ActionListener mJustClose = GenericDialogFragment::dismiss;

    /** The input type of ModelUtils.item.getEditType's kinds. */
    private static int inputType(String editType) {
        // A null or unknown kind gives plain text input.
        if (editType == null)
            return InputType.TYPE_CLASS_TEXT;
        switch (editType) {
            case "number":
                return GenericDialogModel.TYPE_NUMBER;
            case "password":
                return GenericDialogModel.TYPE_PASSWORD;
            case "address":
                // A text field with the URI variation, used for addresses.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /** One line to edit; OK runs listener, which dismisses the dialog when it accepts the text. */
    public static void showEditLine(String title, String value, String hint, String editType, GenericDialogFragment.ActionListener listener) {
        GenericDialogModel gdm = new GenericDialogModel(title, null, true);
        // A null value is shown as an empty field.
        gdm.addEditText1(value == null ? "" : value, hint, inputType(editType));
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), listener);
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustClose);
        // Shown on the setting_editor layer through replaceDialogOfKind, as are all the dialogs
        // here except the master-password one.
        DialogTools.replaceDialogOfKind(gdm, DialogStore.dialogLayers.setting_editor);
    }

    /** A list to pick from; OK runs listener, which reads the dialog's list. */
    public static void showList(String title, ListEntry[] entries, GenericDialogModel.choiceType choiceType, GenericDialogFragment.ActionListener listener) {
        GenericDialogModel gdm = new GenericDialogModel(title, null, true);
        gdm.setList(entries, choiceType, null);
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), listener);
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustClose);
        DialogTools.replaceDialogOfKind(gdm, DialogStore.dialogLayers.setting_editor);
    }

    /** The new master password, typed twice; OK runs listener only when both agree. */
    public static void showEditMasterPassword(GenericDialogFragment.ActionListener listener) {
        GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Master password", "[droid] master password dialog title"),
                NLocalized.localize("An empty password switches the master password off.", "[droid] master password dialog message"),
                true);
        gdm.addEditText1("", NLocalized.localize("new master password", "[droid] master password dialog"), GenericDialogModel.TYPE_PASSWORD);
        gdm.addEditText2("", NLocalized.localize("repeat master password", "[droid] master password dialog"), GenericDialogModel.TYPE_PASSWORD);
        // A mismatch toasts and keeps the dialog open. A match hands the fragment to listener,
        // which reads dialogEditText1 and must dismiss the dialog itself, since this lambda does
        // not. Two empty fields match, and, as the message says, that switches the master password
        // off.
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            String p1 = dialogFragment.dialogEditText1.getText().toString();
            String p2 = dialogFragment.dialogEditText2.getText().toString();
            if (!p1.equals(p2)) {
                RXApp.cToast(NLocalized.localize("Passwords do not match", "[droid] master password dialog toast"));
                return;
            }
            listener.onAction(dialogFragment);
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustClose);
        // Uses its own masterPassword layer rather than setting_editor.
        DialogTools.replaceDialogOfKind(gdm, DialogStore.dialogLayers.masterPassword);
    }

    /** The new cloud keychain password, typed twice. */
    public static void showKeychainChangePassword() {
        GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Change Cloud Keychain password", "[droid] keychain dialog title"),
                null,
                true);
        gdm.addEditText1("", NLocalized.localize("new password", "[droid] keychain dialog"), GenericDialogModel.TYPE_PASSWORD);
        gdm.addEditText2("", NLocalized.localize("repeat password", "[droid] keychain dialog"), GenericDialogModel.TYPE_PASSWORD);
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            String p1 = dialogFragment.dialogEditText1.getText().toString();
            String p2 = dialogFragment.dialogEditText2.getText().toString();
            // Unlike the master password, an empty keychain password is refused.
            if (p1.isEmpty()) {
                RXApp.cToast(NLocalized.localize("Please enter the password", "[droid] keychain dialog toast"));
                return;
            }
            if (!p1.equals(p2)) {
                RXApp.cToast(NLocalized.localize("Passwords do not match", "[droid] keychain dialog toast"));
                return;
            }
            // The dialog is dismissed before the change is tried, so a failure shows only as a
            // toast and the typed password is not kept.
            dialogFragment.dismiss();
            NKeychainCloud keychain = ServerListWrapper.getServerList().cloudKeychain();
            // A missing keychain and any non-zero result from changePassword are both reported as
            // a failed change.
            if (keychain == null || keychain.changePassword(NString.stringWithJString(p1)) != 0)
                RXApp.cToast(NLocalized.localize("The password was not changed", "[droid] keychain dialog toast"));
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustClose);
        DialogTools.replaceDialogOfKind(gdm, DialogStore.dialogLayers.setting_editor);
    }

    /** Asks, then deletes the cloud keychain. */
    public static void showKeychainDelete() {
        GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Delete Cloud Keychain", "[droid] keychain dialog title"),
                NLocalized.localize("All credentials stored in the Cloud Keychain will be deleted. Are you sure?", "[droid] keychain dialog message"),
                true);
        gdm.addPositiveBTN(NLocalized.localize("Delete", "[droid] keychain dialog button"), dialogFragment -> {
            // As with the password change, the dialog closes first; a missing keychain or a
            // non-zero result only brings a toast.
            dialogFragment.dismiss();
            NKeychainCloud keychain = ServerListWrapper.getServerList().cloudKeychain();
            if (keychain == null || keychain.deleteKeychain() != 0)
                RXApp.cToast(NLocalized.localize("The keychain was not deleted", "[droid] keychain dialog toast"));
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustClose);
        DialogTools.replaceDialogOfKind(gdm, DialogStore.dialogLayers.setting_editor);
    }
}
