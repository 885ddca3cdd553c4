package com.evnezo.android.remotix.UI.Dialogs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.SparseBooleanArray;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.FT.FileListFragment;
import com.evnezo.android.remotix.MainActivity;
import com.evnezo.android.remotix.MainDrawerFragment;
import com.evnezo.android.remotix.PermissionManager;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.RateAsker;
import com.evnezo.android.remotix.Security.Boss;
import com.evnezo.android.remotix.Security.GuardActivity;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.Settings.GatewayEditorActivity;
import com.evnezo.android.remotix.Settings.ModelUtils;
import com.evnezo.android.remotix.Settings.ScannersEditorActivity;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.ShortcutsPicker;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXCloudSettings;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;
import com.evnezo.remotix.client.settings.RXGatewaySettings;

import java.util.Arrays;

/**
 * This class holds only static factories. Each builds a GenericDialogModel and passes it to
 * DialogTools.replaceDialogOfKind with one of the layers below.
 */
public abstract class DialogStore {
    // --- various listeners common for a few dialogs (alerts, confirms) ---
    protected static GenericDialogFragment.ActionListener mCancelListenerLive = dialogFragment -> {
        MemLog.d("DialogStore", "dialog cancel button pressed live");
        dialogFragment.dismiss();

        Dispatcher.get().tryFinishViewer();
        Dispatcher.get().dropConnectionAndDialogs();
    };
    /**
     * Used where cancelling should drop the connection and its dialogs but leave the viewer alone.
     */
    protected static GenericDialogFragment.ActionListener mCancelListener = dialogFragment -> {
        MemLog.d("DialogStore", "dialog canceled");
        dialogFragment.dismiss();

        Dispatcher.get().dropConnectionAndDialogs();
    };

    /**
     * Dismisses the dialog only, with no effect on any connection.
     */
    protected static GenericDialogFragment.ActionListener mJustCloseDialog = dialogFragment -> {
        MemLog.d("DialogStore", "dialog canceled");
        dialogFragment.dismiss();
    };
    // ----------------------------------------------------------------------

    // an enum, so a switch can use the layer constants instead of strings
    public enum dialogLayers {
        universal("dialog_layer_u"),
        qc_connect("dialog_layer_qc_connect"),
        activation("dialog_layer_activation"),
        connecting("dialog_layer_connecting"),
        about("dialog_layer_about"),
        server_list_util("dialog_layer_server_list_util"),
        rate_me("dialog_layer_rate_me"),
        licensing("dialog_layer_licensing"),
        setting_editor("dialog_layer_setting_editor"),
        kiosk_activation("dialog_layer_kiosk_activation"),
        masterPassword("dialog_layer_master_password");

        /**
         * This is the layer string passed to the constructor, kept so callers can work with the
         * enum instead of raw strings.
         */
        public final String tag;

        dialogLayers(String string){
            tag = string;
        }
    }

    // ------------------------------------------------------------------------------------
    // About Dialog
    public static void showAbout() {
        // %d requires getAppBuild() to return an integral type; otherwise String.format throws
        // IllegalFormatConversionException.
        String about = String.format("%s %s (%d)\n\u00a9 2011-2020 Example Software",
                RXApp.get().getAppName(),
                RXApp.get().getAppVersion(),
                RXApp.get().getAppBuild());

        final GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("About", "[droid] dialog caption"),
                about,
                true);
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), mJustCloseDialog);
        gdm.makeItSpecial();

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.about);
    }

    //-------------------------------------------------------------------------------------------
    private static void throwTestingException(GenericDialogFragment unusedDF) {
        throw new NullPointerException("Testing purpose only");
    }

    public static boolean showSendLog() {
        GenericDialogModel gdm = new GenericDialogModel(
                "Send debug log",
                "Enter tag for your logs", true);
        // The visible-password variation keeps most keyboards from offering suggestions or
        // autocorrecting the typed text.
        gdm.addEditText1(
                "",
                "tag", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        gdm.addPositiveBTN("Send", dialogFragment -> {
            Editable editableTag = dialogFragment.dialogEditText1.getText();

            // A null Editable counts as empty. Text is trimmed, so a whitespace-only tag is
            // rejected and the dialog stays open.
            String tag = editableTag == null ? "" : editableTag.toString().trim();
            if (tag.isEmpty())
                RXApp.cToast("tag is empty!");
            else {
                RXApp.forceSendLog(tag);
                dialogFragment.dismiss();
            }
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);

        // This dialog shares the about layer with showAbout and ask4PointerLockerUI.
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.about);

        // This method always returns true.
        return true;
    }

    //-------------------------------------------------------------------------------------------
    public static void ask4PointerLockerUI() {
        String msg = NLocalized.localize(
                "Do you want to enable mouse pointer locking? You can change this in app settings later.",
                "[droid] pointer locking dialog message");
        String cap = NLocalized.localize(
                "Mouse",
                "[droid] pointer locking dialog caption");

        GenericDialogModel gdm = new GenericDialogModel(cap, msg, true);
        gdm.addPositiveBTN(
                NLocalized.localize("Yes", ""),
                dialogFragment -> {
                    // The viewer may not be running. The dialog is dismissed either way.
                    Viewer viewer = ActivityTracker.getActivityOfType(Viewer.class);
                    if (viewer != null) {
                        viewer.showPointerLockerButton();
                    }
                    dialogFragment.dismiss();
                });
        gdm.addNegativeBTN(NLocalized.localize("No", ""), mJustCloseDialog);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.about);
    }


    // ------------------------------------------------------------------------------------
    public static void showRateMePlease() {
        GenericDialogModel gdm = new GenericDialogModel(
                String.format(
                        NLocalized.localize("Please Rate %s", "[droid] rate dialog caption"),
                        RXApp.get().getAppName()
                ),
                String.format(
                        NLocalized.localize("It seems that you like %s. Would you like to rate it on the Google Play?","[droid] rate dialog message"),
                        RXApp.get().getAppName()),
                true);

        // Accepting stores the accepted flag and locks the unlocker before the store page opens.
        // The startup chain then moves on with the next check.
        gdm.addPositiveBTN(NLocalized.localize("I will rate!", "[droid] rate dialog button"), dialogFragment -> {
            dialogFragment.dismiss();
            RXApp.defPrefs().edit().putBoolean("rateAsker_accepted", true).apply();
            RateAsker.unlocker.locked();
            RXApp.startViewActivitySafe("http://play.google.com/store/apps/details?id=" + RXApp.get().getPackageName(), RXApp.way2view.viewIntent);
            TaskManager.doNext(TaskManager.startupTasks.checkAndAskForRate);
        });

        gdm.addNeutralBTN(NLocalized.localize("Not now", "[droid] rate dialog button"), dialogFragment -> {
            dialogFragment.dismiss();
            // With Never ask me again checked, the rejection is stored and the asker is locked.
            // Unchecked, the asker is reset with factoryReset instead.
            if(dialogFragment.dialogFlag.isChecked()) {
                RXApp.defPrefs().edit().putBoolean("rateAsker_rejected", true).apply();
                RateAsker.unlocker.locked();
            } else {
                RateAsker.factoryReset();
            }
            // Every way out of this dialog ends with doNext, so the startup task chain always
            // continues.
            TaskManager.doNext(TaskManager.startupTasks.checkAndAskForRate);
        });

        gdm.addFlagView(NLocalized.localize("Never ask me again", "[droid] rate dialog button"), false);

        // A cancel only sets both uptime counters back to 0. It stores neither the accepted nor
        // the rejected flag, so asking can happen again.
        gdm.setOnCancelListener(dialogFragment -> {
            dialogFragment.dismiss();
            RXApp.defPrefs().edit()
                    .putLong("rateAsker_serverlist_uptime", 0)
                    .putLong("rateAsker_viewer_uptime", 0)
                    .apply();
            TaskManager.doNext(TaskManager.startupTasks.checkAndAskForRate);
        });
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.rate_me);
    }

    // this is receiving first frame dialog ----------------------------------------------------------------
    public static void showReceivingFB() {
        final GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Receiving screen...", "[droid] connecting dialog caption"),
                null,
                false);

        // A cancel by back or outside tap only drops the connection. The Stop connecting button
        // also tries to finish the viewer first.
        gdm.setOnCancelListener(mCancelListener);
        gdm.addNegativeBTN(NLocalized.localize("Stop connecting", "[droid] connecting dialog button"), mCancelListenerLive);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
    }

    // ------------------------------------------------------------------------------------
    public static void showSelectNewServerConnectionType() {
        final GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Select connection type", "[droid] new server dialog title"),
                null,
                true);
        gdm.setOnCancelListener(mCancelListener);
        String lst[] = new String[] { NLocalized.localize("VNC", "[droid] new server dialog option"),
                NLocalized.localize("RDP", "[droid] new server dialog option"),
                NLocalized.localize("NEAR", "[droid] new server dialog option")
        };
        gdm.setList(
                ListEntry.genArray(lst),
                GenericDialogModel.choiceType.noChoice,
                (dialog, which) -> {
                    dialog.dismiss();
                    NString type = null;

                    // which must match the order of lst above: 0 is VNC, 1 is RDP, 2 is NEAR. Any
                    // other index leaves type null, and the equalsIgnoreCase call below needs it
                    // set.
                    switch (which) {
                        case 0:
                            type = NString.stringWithJString("connectionTypeVNC");
                            break;
                        case 1:
                            type = NString.stringWithJString("connectionTypeRDP");
                            break;
                        // The entry labelled NEAR is created with the type string
                        // connectionTypeRXP, and that string is what the check below tests.
                        case 2:
                            type = NString.stringWithJString("connectionTypeRXP");
                            break;
                    }
                    RFBServerSettings settings = null;
                    // The name is generated from the localized "New Connection" base by
                    // generateNewServerName.
                    NString name = ServerListWrapper.getServerList().generateNewServerName(NString.stringWithJString(
                            NLocalized.localize("New Connection", "[droid] new connection dialog")), null);

                    // Only the connectionTypeRXP type is built from a machine UID. VNC and RDP
                    // settings are built from an address.
                    if (type.jString().equalsIgnoreCase("connectionTypeRXP")) {
                        settings = ServerListWrapper.getServerList().settingsWithMachineUID(type, name, null);
                    } else {
                        settings = ServerListWrapper.getServerList().settingsWithAddress(type, name, null);
                    }

                    MainActivity currentMainAc = MainActivity.currentInstance();
                    // In tablet mode the new server goes into the scanner currently selected in
                    // MainActivity. Otherwise it goes into the main stored scanner. Either way it
                    // starts with exactly one category.
                    if (currentMainAc != null && currentMainAc.currentUIMode() == MainActivity.appUImode.tablet) {
                        NString uid = currentMainAc.getSelectedScannerUID();
                        // The selected scanner UID becomes the server's only category.
                        settings.setCategories(NArray.arrayWithObject(uid));
                    } else {
                        RXNetScanner mainScanner = ServerListWrapper.getServerList().mainStoredScanner();
                        settings.setCategories(NArray.arrayWithObject(mainScanner.scannerUID()));
                    }

                    SettingsScreenDirector.GoEdit.ServerSettings(dialog.getActivity(), settings);

                });
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.connecting);
    }

    // ------------------------------------------------------------------------------------
    public static void showDeleteStoredServer(final NString server) {
        final RXCommonSettings storedSetting = ServerListWrapper.getServerList().findServer(server);
        // An unknown server shows no dialog at all.
        if(storedSetting == null)
            return;

        final boolean isCloud = storedSetting instanceof RXCloudSettings;

        final String name = storedSetting.name().jString();

        final String msg;
        if(isCloud)
            msg = String.format(NLocalized.localize("Your Remotix Cloud account will be removed from Trusted Users list on %s. You will not be able to connect remotely without the Access Code." ,
                "[droid] cloud machine removal alert title"), name);
        else
            msg = String.format(NLocalized.localize("Do you really want to delete settings for %s?" ,
                "[droid] delete dialog message"), name);

        final GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Confirm", "[droid] delete dialog caption"),
                msg,
                true);
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            dialogFragment.dismiss();
            // Cloud machines are not deleted locally. Their machineUID is scheduled for removal
            // through the internet scanner instead.
            if(isCloud) {
                NArray macs = NArray.arrayWithObject(storedSetting.machineUID());
                ServerListWrapper.getServerList().inetScanner().scheduleMachinesRemove(macs);
            } else {
                // The shortcut is removed first, while name and server still describe an existing
                // entry, and only then is the server removed.
                ShortcutsPicker.removeShortcut(RXApp.get(), name, server.jString());
                ServerListWrapper.getServerList().removeServer(server);
            }
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
    }


    // ------------------------------------------------------------------------------------
    public static void showDeleteScanner(final int position, final NString scannerUid) {
        final RXNetScanner rxScanner = ServerListWrapper.getServerList().scannerByUID(scannerUid);
        String msg;
        // Stored scanners are categories and get category wording, with a stronger warning when
        // they still contain servers. Any other scanner is worded as a scanner.
        if(rxScanner instanceof RXNetScannerStored) {
            if(rxScanner.hasServers())
                msg = NLocalized.localize("This category contains computers. Do you really want to delete category?" ,
                    "[droid] delete dialog message");
            else
                msg = NLocalized.localize("Do you really want to delete category?" ,
                    "[droid] delete dialog message");
        } else
            msg = NLocalized.localize("Do you really want to delete scanner?" ,
                "[droid] delete dialog message");
            
            
        final GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Confirm", "[droid] delete dialog caption"),
                msg,
                true);
        gdm.addPositiveBTN(NLocalized.localize("Delete", "[droid] delete dialog button"), dialogFragment -> {
            dialogFragment.dismiss();

            // The scanner is looked up again by UID at confirmation time. If it no longer exists,
            // nothing is removed and the editor is not notified.
            RXNetScanner scanner = ServerListWrapper.getServerList().scannerByUID(scannerUid);
            if (scanner != null) {
                ServerListWrapper.getServerList().removeStoredScanner(scanner);
                ScannersEditorActivity ac = ActivityTracker.getActivityOfType(ScannersEditorActivity.class);
                if(ac != null)
                    ac.notifyItemRemoved(position);
            }
        });
        // Both the Cancel button and a cancel by back or outside tap run this. The row at position
        // is redrawn unchanged, so position must still index the same adapter row as when the
        // dialog was opened.
        GenericDialogFragment.ActionListener removeDetached = masterDF -> {
            masterDF.dismiss();
            ScannersEditorActivity ac = ActivityTracker.getActivityOfType(ScannersEditorActivity.class);
            if(ac != null)
                ac.notifyItemChanged(position);
        };
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), removeDetached);
        gdm.setOnCancelListener(removeDetached);

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
    }

    // ------------------------------------------------------------------------------------
    public static void showDeleteGateway(final int position, final int gatewayType, final RXGatewaySettings gateway) {
        String msg = String.format(NLocalized.localize("Do you really want to delete settings for %s?" ,
                "[droid] delete gateway message"), gateway.name().jString());

        final GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Confirm", "[droid] delete gateway caption"),
                msg,
                true);

        gdm.addPositiveBTN(NLocalized.localize("Delete", "[droid] delete gateway dialog button"), dialogFragment -> {
            dialogFragment.dismiss();

            // Only 0 (SSH) and 1 (RDG) remove anything from the server list.
            switch (gatewayType) {
                case 0:
                    ServerListWrapper.getServerList().removeSSHServer(gateway.uid());
                    break;
                case 1:
                    ServerListWrapper.getServerList().removeRDGServer(gateway.uid());
                    break;
            }

            GatewayEditorActivity ac = ActivityTracker.getActivityOfType(GatewayEditorActivity.class);
            if(ac != null)
                ac.getAdapter().notifyItemRemoved(position);
        });
        // The row at position is redrawn unchanged on both Cancel and a cancel by back or outside
        // tap.
        GenericDialogFragment.ActionListener removeDetached = masterDF -> {
            masterDF.dismiss();
            GatewayEditorActivity ac = ActivityTracker.getActivityOfType(GatewayEditorActivity.class);
            if(ac != null)
                ac.getAdapter().notifyItemChanged(position);
        };
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), removeDetached);
        gdm.setOnCancelListener(removeDetached);

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
    }

    // ------------------------------------------------------------------------------------
    public static void showEnterCategoryName(@Nullable final NString scannerUid) {

        // Editing an existing category works on the object returned by copy(). The edit reaches
        // the server list only through updateScanner on OK, so Cancel leaves the stored scanner as
        // it was. A non-null scannerUid must name an existing scanner, because scannerByUID is
        // dereferenced directly.
        RXNetScanner scnr; // shall be non-null
        if(scannerUid == null)
            scnr = RXNetScanner.scannerWithType(NString.stringWithJString("kNetScannerTypeStored"), ServerListWrapper.getServerList());
        else
            scnr = (RXNetScanner) ServerListWrapper.getServerList().scannerByUID(scannerUid).copy();

        // The model needs at least two entries: entry 0 supplies the caption and entry 1 is the
        // editable name item. The last boolean argument is true only when a new category is being
        // created.
        NArray models = ModelUtils.getModel(scnr, 4, false, (scannerUid == null), null);

        final Object captionItem = models.jObjectArray()[0];
        final Object dialogItem = models.jObjectArray()[1];
        String cat, hint, value;
        cat = ModelUtils.item.getCaption(scnr, captionItem);
        hint = ModelUtils.item.getHint(scnr, dialogItem);
        value = ModelUtils.item.getStringValue(scnr, dialogItem, true);

        final GenericDialogModel gdm = new GenericDialogModel(cat, null, true);

        gdm.addEditText1(value, hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            Editable editableName = dialogFragment.dialogEditText1.getText();

            // A null or whitespace-only name shows a toast and keeps the dialog open. The stored
            // value is the trimmed name.
            String scannerName = editableName == null ? "" : editableName.toString().trim();
            if (scannerName.isEmpty()) {
                RXApp.cToast(NLocalized.localize("Please enter category name", "[droid] new category dialog warning toast"));
            } else {
                dialogFragment.dismiss();
                ModelUtils.item.setValue(scnr, dialogItem, NString.stringWithJString(scannerName));

                // A null scannerUid means the category is new and gets added. Otherwise the edited
                // copy is written back with updateScanner.
                if (scannerUid == null)
                    ServerListWrapper.getServerList().addScanners(NArray.arrayWithObject(scnr));
                else
                    ServerListWrapper.getServerList().updateScanner(scnr);

                ScannersEditorActivity ac = ActivityTracker.getActivityOfType(ScannersEditorActivity.class);
                if (ac != null) {
                    ac.notifyDataSetChanged();
                }
            }
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
    }

    // ------------------------------------------------------------------------------------
    public static void showScannerUniversalAdd() {
        final GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Add new", "[droid] add dialog"),
                null,
                true);

        gdm.addPositiveBTN(NLocalized.localize("Scanner", "[droid] add dialog"),
                dialogFragment -> {
                    dialogFragment.dismiss();
                    SettingsScreenDirector.GoEdit.ScannerSettings(dialogFragment.getActivity(), null, false);
                });

        // Unlike the Scanner button, this one does not dismiss the dialog. showEnterCategoryName
        // puts its dialog on the same server_list_util layer.
        gdm.addNegativeBTN(NLocalized.localize("Category", "[droid] add dialog"), dialogFragment -> {
            showEnterCategoryName(null);
        });
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.server_list_util);
    }

    // ------------------------------------------------------------------------------------
    public static void showCloudPoliteLogouter() {
        final GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Remotix Cloud", "[droid] cloud logout dialog caption"),
                NLocalized.localize("Logout from Remotix Cloud?", "[droid] cloud logout dialog message"),
                true);

        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            dialogFragment.dismiss();
            ServerListWrapper.getServerList().performGSLogout();

            final MainActivity mainActivity = MainActivity.currentInstance();
            final FragmentManager fm = mainActivity.getSupportFragmentManager();
            // The drawer is found by tag. The instanceof check also covers the case where no
            // fragment with that tag is attached.
            final Fragment fr = fm.findFragmentByTag("MainDrawerFragment");
            if (fr instanceof MainDrawerFragment) {
                MainDrawerFragment mdf = (MainDrawerFragment) fr;
                mdf.refreshDrawerLoginUI();
            }
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }

    // ------------------------------------------------------------------------------------
    public static void showNewTamper() {

        String tt = NLocalized.localize("License validation", "[droid] tamper dialog title");
        String message = NLocalized.localize("Unknown license check error. Try to reinstall Remotix through Google Play", "[droid] anti-pirate dialog message");

        final GenericDialogModel gdm = new GenericDialogModel(tt, message, false);

        tuneLVLGooglePlay(gdm);
        tuneLVLExitCancel(gdm);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.licensing);
    }

    public static void showLVLRetry(boolean internalFailure) {

        String tt = NLocalized.localize("License validation", "[droid] lvl dialog title");
        String message = internalFailure ? NLocalized.localize("Unknown license check error. Make sure you have internet connection and try again", "[droid] lvl dialog message 1")
                : NLocalized.localize("Google Play licensing service is offline. Make sure you have internet connection and try again", "[droid] lvl dialog message 2");

        final GenericDialogModel gdm = new GenericDialogModel(tt, message, false);

        // The dialog is dismissed before the license check is forced again. The next licensing
        // result can then put its own dialog on the licensing layer.
        gdm.addPositiveBTN(NLocalized.localize("Try again", "[droid] lvl dialog button"), masterDialogFragment -> {
            masterDialogFragment.dismiss();
            TaskManager.forceLVL();
        });

        tuneLVLExitCancel(gdm);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.licensing);
    }

    public static void showLVLFailed4Sure() {

        String tt = NLocalized.localize("License validation", "[droid] lvl fail dialog title");
        String message = NLocalized.localize("Application is not licensed. Please purchase it on Google Play", "[droid] lvl fail dialog message");

        final GenericDialogModel gdm = new GenericDialogModel(tt, message, false);

        tuneLVLGooglePlay(gdm);
        tuneLVLExitCancel(gdm);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.licensing);
    }

    // buttons shared by the licensing dialogs above
    private static void tuneLVLGooglePlay(GenericDialogModel gdm) {
        gdm.addPositiveBTN("Google Play", dialogFragment -> {
            dialogFragment.dismiss();
            RXApp.startViewActivitySafe("http://play.google.com/store/apps/details?id=" + RXApp.get().getPackageName(), RXApp.way2view.viewIntent);
        });
    }


    private static void tuneLVLExitCancel(GenericDialogModel gdm) {
        // Exit finishes the host activity, and a cancel does the same, so a licensing dialog can
        // only be left by Exit or by its positive button.
        gdm.addNegativeBTN(NLocalized.localize("Exit", "[droid] lvl fail button"), masterDialogFragment -> masterDialogFragment.getActivity().finish());

        gdm.setOnCancelListener(masterDialogFragment -> masterDialogFragment.getActivity().finish());
    }

    public static void showNoURLHandler(final String url) {
        GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("No app found", "[droid] fail-to-open-another-app dialog title"),
                NLocalized.localize("Seems like there is no application to handle request on your device", "[droid] fail-to-open-another-app dialog message"),
                true);

        gdm.addNeutralBTN(NLocalized.localize("Copy URL", "[droid] fail-to-open-another-app dialog button"), dialogFragment -> {

            dialogFragment.dismiss();
            // The success toast is shown only after the clip has been placed on the clipboard.
            ClipboardManager clipboard = (ClipboardManager) RXApp.get().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", url);
            if (clipboard != null && clip != null) {
                clipboard.setPrimaryClip(clip);
                RXApp.cToast(NLocalized.localize("Inserted into the clipboard", "[droid] fail-to-open-another-app dialog copy url toats"));
            }
        });

        gdm.addPositiveBTN(NLocalized.localize("OK", ""), mJustCloseDialog);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }

    public static void showResetAppPrivacy() {
        GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Reset app security & privacy", "[droid] new droid unified reset privacy dialog"),
                NLocalized.localize("Resetting privacy settings will remove all stored credentials. Are you sure?", "[droid] new droid unified reset privacy dialog"),
                false);

        // Nothing happens unless a GuardActivity is tracked; in that case the dialog stays open.
        // Otherwise the order is: dismiss, reset, then let the guard activity finish.
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), masterDialogFragment -> {

            Activity act = ActivityTracker.getActivityOfType(GuardActivity.class);
            if(act != null) {
                masterDialogFragment.dismiss();
                Boss.Companion.reset();
                ((GuardActivity) act).guardFinish();
            }
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), masterDialogFragment -> {
            masterDialogFragment.dismiss();
        });

        // cancelling does not close the dialog, it is shown again
        gdm.setOnCancelListener(masterDialogFragment -> {
            showResetAppPrivacy();
        });

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.masterPassword);
    }

    public static void showCommonAlert(String title, String message) {
        GenericDialogModel gdm = new GenericDialogModel(
            title,
            message,
            true);
        gdm.addPositiveBTN(NLocalized.localize("OK", "[droid] dialog btn"), mJustCloseDialog);
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }

    public static void ask4Permission(final PermissionManager.dangerous whichPermission) {

        // When the user chose never to be asked again, only an OK button is offered and the
        // message points to system settings. Only externalStorage and audioRecord have messages;
        // any other value leaves the message empty.
        boolean noBotherMe = PermissionManager.isNeverAskHimAgain(ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed), whichPermission);
        String message = "";
        if(noBotherMe) {

            switch(whichPermission) {
                case externalStorage: message = NLocalized.localize("Please grant external storage permission in system settings and try again",
                        "[droid] grant dialog");
                    break;
                case audioRecord: message = NLocalized.localize("This connection can redirect audio recording. Please grant permission in system settings and reconnect",
                        "[droid] grant dialog");
                    break;
            }
        } else { // bother
            switch(whichPermission) {
                case externalStorage: message = NLocalized.localize("Remotix needs external storage permission to proceed. Please grant it and try again",
                        "[droid] grant dialog");
                    break;
                case audioRecord: message = NLocalized.localize("This connection can redirect audio recording. Please grant permission and reconnect",
                        "[droid] grant dialog");
                    break;
            }
        }

        GenericDialogModel gdm = new GenericDialogModel(
            NLocalized.localize("Permission request", "[droid] permision dialog title"),
            message,
            true);

        if(noBotherMe)
            gdm.addPositiveBTN(NLocalized.localize("OK", "[droid] permission dialog btn"), mJustCloseDialog);
        else {
            // The request is made from the dialog's activity after the dialog is dismissed.
            gdm.addPositiveBTN(NLocalized.localize("Grant", "[droid] permission dialog btn"), dialogFragment -> {
                dialogFragment.dismiss();
                PermissionManager.request(dialogFragment.getActivity(), whichPermission);
            });
            // Later and a cancel by back or outside tap both run this, so doneWithRequest is
            // called for the request code however the dialog is left without granting.
            GenericDialogFragment.ActionListener masterDetach = dialogFragment -> {
                dialogFragment.dismiss();
                PermissionManager.doneWithRequest(whichPermission.requestCode);
            };
            gdm.addNegativeBTN(NLocalized.localize("Later", "[droid] permission dialog btn"), masterDetach);
            gdm.setOnCancelListener(masterDetach);
        }

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }

    public static void showFCMMessage(final String title, final String body, final String url) {
        GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("You got message", "[droid] firebase cloud message title"),
                String.format("%s - %s", title, body),
                true);
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), mJustCloseDialog);
        // The Learn more button is added only when url is non-null and non-empty. It opens url with
        // the CCT way of viewing.
        if(url != null && !url.isEmpty())
            gdm.addNegativeBTN(NLocalized.localize("Learn more", "[droid] FCM message dialog button"),
                              dialogFragment -> {
                                  RXApp.startViewActivitySafe(url, RXApp.way2view.CCT);
                                  dialogFragment.dismiss();
                              });
        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }

    /**
     * show group select dialog; only 'stored' groups (categories) are offered here
     */
    public static void showSelectStoredGroups(final NString host) {
        GenericDialogModel gdm = new GenericDialogModel(
            NLocalized.localize("Select groups", "[droid] select groups for server list UI title"),
            null,
            true);

        final RXCommonSettings s = ServerListWrapper.getServerList().findServer(host);

        Object[] categoriesObjects = s.categories().jObjectArray();
        // Arrays.copyOf with String[].class throws ArrayStoreException if any category object is
        // not a Java String, so the server's categories must all be strings. The host must also
        // name an existing server, because s is used without a null check.
        gdm.setList(ListEntry.genCategoriesArray(Arrays.copyOf(categoriesObjects, categoriesObjects.length, String[].class)),
                GenericDialogModel.choiceType.multiChoice, null);
        
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            // Checked row i is read as the category getCategoriesUIDs()[i], so the list rows must
            // be in that order. The checked set replaces the server's categories outright, and
            // checking nothing gives the server an empty category array.
            SparseBooleanArray cip = dialogFragment.dialogList.getCheckedItemPositions();
            String[] categoryUIDs = ServerListWrapper.getCategoriesUIDs();
            NMutableArray categories = NMutableArray.mutableArray();
            for(int i=0; i < categoryUIDs.length; ++i) {
                if(cip.get(i)) {
                    categories.addObject(NString.stringWithJString(categoryUIDs[i]));
                }
            }
            ServerListWrapper.getServerList().setCategoriesForServerWithCallbacks(categories, host);
            dialogFragment.dismiss();
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }

    /**
     * show dialog with question: remove the server from the group represented by the scanner UID
     */
    public static void showRemoveFromGroup(final NString server, final String scanner) {
        final NString UIDNString = NString.stringWithJString(scanner);
        final RXCommonSettings s = ServerListWrapper.getServerList().findServer(server);
        final RXNetScanner theGroup = ServerListWrapper.getServerList().scannerByUID(UIDNString);
        String caption = String.format(NLocalized.localize("Remove [%s] from [%s]?", "[droid] remove server from group dialog message"),
                s.name().jString(), theGroup.localizedName().jString()); // localizedName and not .name
        
        GenericDialogModel gdm = new GenericDialogModel(
                NLocalized.localize("Confirm", "[droid] remove server from group dialog title"),
                caption,
                true);
        
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            // Categories are read again when OK is pressed, not when the dialog was built. Every
            // entry equal to scanner, ignoring case, is dropped and the rest keep their order. For
            // example, ["a","B","c"] with scanner "b" becomes ["a","c"].
            final Object[] categoriesObjects = s.categories().jObjectArray();
            final String[] categories = Arrays.copyOf(categoriesObjects, categoriesObjects.length, String[].class);
            NMutableArray newC = NMutableArray.mutableArray();
            for(String c : categories) {
                if(!scanner.equalsIgnoreCase(c))
                    newC.addObject(NString.stringWithJString(c));
            }
            ServerListWrapper.getServerList().setCategoriesForServerWithCallbacks(newC, server);
            dialogFragment.dismiss();
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }


    // -----------------------------------------------------------------------------------------------------------------
    // file transfer dialogs
    public static void showFTDelete(final FileListFragment masterFr, final int howManyToDelete) {
        // The singular text has no %d, so String.format ignores the count. For example, 1 gives
        // "Delete item?" and 3 gives "Delete [3] items?", while 0 takes the plural form.
        String msg = howManyToDelete == 1 ? String.format(NLocalized.localize("Delete item?", "[droid] ft delete message"), howManyToDelete)
                : String.format(NLocalized.localize("Delete [%d] items?", "[droid] ft delete message"), howManyToDelete);
        String cap = NLocalized.localize("Confirm", "[droid] ft delete message");

        GenericDialogModel gdm = new GenericDialogModel(
        cap,
        msg,
        true);

        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            // The deletion is carried out before the dialog is dismissed.
            masterFr.deleteConfirmed();
            dialogFragment.dismiss();
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }

    public static void showFTRename(final FileListFragment masterFr, String fullPath) {
        NString toRename = NString.stringWithJString(fullPath);
        String cap = NLocalized.localize("Rename" , "[droid] ft rename message");
        GenericDialogModel gdm = new GenericDialogModel(
                cap,
                null,
                true);

        // The editor starts with the last path component. renameConfirmed receives the parent
        // path, the old name and the typed name.
        String item2rename = toRename.lastPathComponent().jString();
        String actualPath = toRename.stringByDeletingLastPathComponent().jString();

        gdm.addEditText1(item2rename, NLocalized.localize("name" , "[droid] ft rename message"), InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            // When renameConfirmed returns false, the dialog stays open with the typed text so it
            // can be corrected.
            boolean result = masterFr.renameConfirmed(actualPath, item2rename, dialogFragment.dialogEditText1.getText().toString());
            if(result)
                dialogFragment.dismiss();
            else
                RXApp.cToast(NLocalized.localize("Wrong item name", "ft droid message"));
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }

    public static void showFTAdd(final FileListFragment masterFr) {
        String cap = NLocalized.localize("Enter new folder name" , "[droid] ft create message");
        GenericDialogModel gdm = new GenericDialogModel(
                cap,
                null,
                true);

        gdm.addEditText1("New Folder", NLocalized.localize("name" , "[droid] ft add message"), InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        gdm.addPositiveBTN(NLocalized.localize("OK", ""), dialogFragment -> {
            // When addConfirmed returns false, the dialog stays open with the typed name so it can
            // be corrected.
            boolean result = masterFr.addConfirmed(dialogFragment.dialogEditText1.getText().toString());
            if(result)
                dialogFragment.dismiss();
            else
                RXApp.cToast(NLocalized.localize("Wrong folder name", "ft droid message"));
        });
        gdm.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);

        DialogTools.replaceDialogOfKind(gdm, dialogLayers.universal);
    }





}
