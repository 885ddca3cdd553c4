/*
 * Each GoEdit method puts its model into RXApp's static store before starting SettingsActivity, so
 * the activity finds it when it starts. Each store slot holds one model, and starting another edit
 * of the same slot overwrites it. The caller's onActivityResult first asks CheckResult, which
 * tests the request code, RESULT_OK and the kind of model in the slot, then takes the model out
 * with the matching remove method, which empties the slot. Computers and scanners are stored as
 * given; sub-models and gateways are stored as copies.
 */
package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.content.Intent;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.settings.RXCommonSettings;
import com.evnezo.remotix.client.settings.RXGatewaySettings;

import java.util.HashMap;

/**
 * Opens SettingsActivity on a model and takes the edited model back.
 *
 * The model being edited waits in RXApp's static store (editScreenModel for kinds 0, 1, 4 and 5,
 * editScreenSubModel for kind 3, editScreenGatewayModel for kind 2), where SettingsFragment edits
 * it. The intent carries what SettingsActivity reads: model_kind, new_model, live_model,
 * model_title, model_options_map; a sub-model editor also rx_setting_name. Back with valid values
 * gives RESULT_OK and the same intent as data; CheckResult tells the caller's onActivityResult
 * whether that result is a commit of its model, and removeFromStaticStore hands the model over.
 */
public class SettingsScreenDirector {
    private static final String TAG = "SettingsScreenDirector";

    /* REQUEST CODES; 0 and 1 are the gateway kinds (GatewayEditorAdapter), 101 is SettingsFragment's */
    static final int REQUEST_EDIT_SERVER = 110;
    static final int REQUEST_EDIT_SCANNER = 111;
    static final int REQUEST_EDIT_APPLICATION = 112;
    static final int REQUEST_EDIT_SUB_MODEL = 101;

    /* MODEL KINDS, as SettingsFragment.myModel() reads them */
    static final int KIND_SERVER = 0;
    static final int KIND_GATEWAY = 2;
    static final int KIND_SUB_MODEL = 3;
    static final int KIND_SCANNER = 4;
    static final int KIND_APPLICATION = 5;

    private static Intent editorIntent(Activity activity, int kind, boolean isNew, boolean isLive, String title, HashMap<Object, Object> options) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("model_kind", kind);
        intent.putExtra("new_model", isNew);
        intent.putExtra("live_model", isLive);
        intent.putExtra("model_title", title);
        // The map goes in only when given, so the reader must allow it to be absent.
        if (options != null)
            intent.putExtra("model_options_map", options);
        return intent;
    }

    public static class GoEdit {
        /** Edits a computer; the result (REQUEST_EDIT_SERVER) is taken by CheckResult.CommitServer. */
        public static void ServerSettings(Activity activity, RXCommonSettings settings) {
            if (activity == null || settings == null)
                return;
            // A computer that is not yet in the server list is edited as new.
            final boolean isNew = !ServerListWrapper.isStored(settings);
            String title = settings.name().jString();
            // An unnamed computer is titled "Computer".
            if (title.isEmpty())
                title = NLocalized.localize("Computer", "[droid] settings editor title");
            // Stored before the activity starts, because SettingsActivity reads it from the store.
            RXApp.editScreenModel = settings;
            MemLog.d(TAG, "ServerSettings, new " + isNew);
            activity.startActivityForResult(editorIntent(activity, KIND_SERVER, isNew, false, title, null), REQUEST_EDIT_SERVER);
        }

        /**
         * Edits a copy of the running connection's settings (live); the viewer takes the result
         * (REQUEST_EDIT_SERVER, CheckResult.CommitServer) and applies it to the connection.
         */
        public static void LiveServerSettings(Activity activity, RXCommonSettings settings) {
            if (activity == null || settings == null)
                return;
            RXApp.editScreenModel = settings;
            String title = settings.name().jString();
            if (title.isEmpty())
                title = NLocalized.localize("Computer", "[droid] settings editor title");
            // Never new and always live; the same request code as ServerSettings means the same
            // commit check applies.
            activity.startActivityForResult(editorIntent(activity, KIND_SERVER, false, true, title, null), REQUEST_EDIT_SERVER);
        }

        /**
         * Edits a scanner; a null scanner makes a new one (a network range scanner, whose type the
         * editor can change). The result (REQUEST_EDIT_SCANNER) is taken by CheckResult.CommitScanner.
         */
        public static void ScannerSettings(Activity activity, RXNetScanner scanner, boolean isLive) {
            if (activity == null)
                return;
            final boolean isNew = scanner == null;
            if (isNew)
                scanner = RXNetScanner.scannerWithType(NString.stringWithJString(RXNetScanner.kNetScannerTypeNetworkRange), ServerListWrapper.getServerList());
            RXApp.editScreenModel = scanner;
            String title = NLocalized.localize("Scanner", "[droid] settings editor title");
            activity.startActivityForResult(editorIntent(activity, KIND_SCANNER, isNew, isLive, title, null), REQUEST_EDIT_SCANNER);
        }

        /**
         * Edits a copy of a model nested in the one SettingsActivity edits; CommitSubModel then
         * removeSubModelFromStaticStore give it back under settingName.
         */
        public static void SubModelSettings(SettingsActivity activity, RXSettingsModel subModel, String title, HashMap<Object, Object> options, String settingName) {
            if (activity == null || subModel == null)
                return;
            // A copy is stored, so a cancelled edit leaves the parent's sub-model as it was; only
            // a commit puts the copy back.
            RXApp.editScreenSubModel = (RXSettingsModel) subModel.copy();
            Intent intent = editorIntent(activity, KIND_SUB_MODEL, false, false, title, options);
            // Tells the parent editor which of its settings the returned copy belongs to.
            intent.putExtra("rx_setting_name", settingName);
            activity.startActivityForResult(intent, REQUEST_EDIT_SUB_MODEL);
        }

        /**
         * Edits a copy of a gateway; the result comes back to the gateway editor with requestCode
         * (0 SSH servers, 1 RD gateways), where CheckResult.CommitGateway takes it.
         */
        public static void GatewaySettings(GatewayEditorActivity activity, RXGatewaySettings gateway, int requestCode) {
            if (activity == null || gateway == null)
                return;
            // A copy is stored, so cancelling leaves the gateway in the list as it was.
            RXApp.editScreenGatewayModel = (RXSettingsModel) gateway.copy();
            // 0 is titled "SSH server" and any other code "RD gateway".
            String title = requestCode == 0
                    ? NLocalized.localize("SSH server", "[droid] settings editor title")
                    : NLocalized.localize("RD gateway", "[droid] settings editor title");
            activity.startActivityForResult(editorIntent(activity, KIND_GATEWAY, false, false, title, null), requestCode);
        }

        /** Edits the application settings; they are written as they change, so no result is taken. */
        public static void ApplicationSettings(Activity activity) {
            if (activity == null)
                return;
            // A new RXAppSettings each time; it replaces whatever editScreenModel held, such as a
            // computer left there by an earlier edit.
            RXApp.editScreenModel = new RXAppSettings();
            String title = NLocalized.localize("Settings", "[droid] settings editor title");
            activity.startActivityForResult(editorIntent(activity, KIND_APPLICATION, false, true, title, null), REQUEST_EDIT_APPLICATION);
        }
    }

    /** Each check is true only for an accepted (RESULT_OK) result of its own request with its model in the store. */
    public static class CheckResult {
        public static boolean CommitServer(int requestCode, int resultCode, Intent data) {
            // The instanceof test is false for null, as left by removeFromStaticStore, and for
            // another kind's model in the same slot, such as RXAppSettings.
            return requestCode == REQUEST_EDIT_SERVER && resultCode == Activity.RESULT_OK
                    && RXApp.editScreenModel instanceof RXCommonSettings;
        }

        public static boolean CommitScanner(int requestCode, int resultCode, Intent data) {
            return requestCode == REQUEST_EDIT_SCANNER && resultCode == Activity.RESULT_OK
                    && RXApp.editScreenModel instanceof RXNetScanner;
        }

        public static boolean CommitSubModel(int requestCode, int resultCode, Intent data) {
            // data must be present, since it carries rx_setting_name, which tells where the
            // sub-model goes back.
            return requestCode == REQUEST_EDIT_SUB_MODEL && resultCode == Activity.RESULT_OK
                    && data != null && RXApp.editScreenSubModel != null;
        }

        /** requestCode is the one the gateway editor passed to GoEdit.GatewaySettings. */
        public static boolean CommitGateway(int requestCode, int resultCode, Intent data) {
            // Codes 0 and 1 are not unique to this class, so only the gateway editor's
            // onActivityResult should ask this.
            return (requestCode == 0 || requestCode == 1) && resultCode == Activity.RESULT_OK
                    && RXApp.editScreenGatewayModel instanceof RXGatewaySettings;
        }
    }

    /** Takes the edited computer or scanner out of the store. */
    public static Object removeFromStaticStore() {
        // The slot is emptied, so the model is handed out once and a later CommitServer or
        // CommitScanner is false.
        RXSettingsModel m = RXApp.editScreenModel;
        RXApp.editScreenModel = null;
        return m;
    }

    public static RXSettingsModel removeSubModelFromStaticStore() {
        RXSettingsModel m = RXApp.editScreenSubModel;
        RXApp.editScreenSubModel = null;
        return m;
    }

    public static RXGatewaySettings removeGatewayFromStaticStore() {
        RXSettingsModel m = RXApp.editScreenGatewayModel;
        RXApp.editScreenGatewayModel = null;
        // Call this only after CommitGateway is true; null passes the cast, but any other model in
        // the slot makes it throw.
        return (RXGatewaySettings) m;
    }
}
