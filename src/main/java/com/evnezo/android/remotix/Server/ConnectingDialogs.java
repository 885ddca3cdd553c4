package com.evnezo.android.remotix.Server;

import android.text.InputType;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.SSLStream.NSSLCertificate;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.RemotixUtils;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel;
import com.evnezo.android.remotix.UI.Dialogs.ListEntry;
import com.evnezo.remotix.client.serverlist.RXCloudSettings;
import com.evnezo.remotix.client.settings.RDGServerSettings;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;
import com.evnezo.remotix.client.settings.RXPSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;
import com.evnezo.remotix.client.settings.SSHServerSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Static builders for the dialogs shown while a connection is set up. Each one goes to the
 * connecting layer through replaceDialogOfKind, replacing the dialog of that kind currently shown.
 * Back and cancel paths go to the shared cancel listener.
 */
abstract public class ConnectingDialogs extends DialogStore {
    /**
     * Credential prompts, one per protocol. Each positive button hands the entered values to
     * AuthDispatcher.
     */
    abstract static public class auth {
        /**
         * Shows the stored password or passphrase depending on the tunnel auth type. methodName is
         * handed back so the dispatcher can tell which kind of secret the text is.
         */
        static void askSSH(RFBServerSettings settings, SSHServerSettings ssh, boolean storeRequested) {
            GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("SSH Authentication", "SSH auth section"), null, false);

            final String methodName = RemotixUtils.n2j(ssh.authType());

            // The auth type name is matched ignoring case.
            if (methodName.equalsIgnoreCase("ssh.tunnelAuthType.passwordOrInteractive")) {
                dialog.addEditText1(RemotixUtils.n2j(ssh.password()), NLocalized.localize("password", "ssh tunnel password prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            else if (methodName.equalsIgnoreCase("ssh.tunnelAuthType.publickey")){
                dialog.addEditText1(RemotixUtils.n2j(ssh.privateKeyPassphrase()), NLocalized.localize("passphrase", "ssh tunnel passphrase prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // The store checkbox appears only when storing has not already been requested.
            if (!storeRequested) {
                dialog.addFlagView(NLocalized.localize("Store Credentials", "store credentials"), settings.sshTunnelNeedStoreAuth());
            }


            // The prompt is dismissed before the result is handed on, so it is gone before any
            // follow-up dialog on the connecting layer.
            dialog.addPositiveBTN(NLocalized.localize("Connect", "[droid] connecting dialog ssh connect button"), (GenericDialogFragment frag) -> {
                frag.dismiss();
                AuthDispatcher.sshAuthDone(frag.dialogEditText1.getText().toString(), methodName, frag.dialogFlag.isChecked());
            });
            dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), ConnectingDialogs.mCancelListener);
            dialog.setOnCancelListener(ConnectingDialogs.mCancelListener);

            DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting);
        }

        /**
         * All three fields are prefilled from the rdp.tsg* keys, including the password. Username
         * and domain use the visible-password variation, so they are shown unmasked and without
         * keyboard suggestions.
         */
        static void askRDG(RDGServerSettings rdg, boolean storeCredentials, boolean storeRequested) {
            GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("RD Gateway", "RD Gateway section"),
                    null, false);
            dialog.addEditText1(RemotixUtils.n2j(rdg.stringValueForKey(NString.stringWithJString("rdp.tsgUsername"))),
                    NLocalized.localize("username", "username prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            dialog.addEditText2(RemotixUtils.n2j(rdg.stringValueForKey(NString.stringWithJString("rdp.tsgPassword"))),
                    NLocalized.localize("password", "password prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            dialog.addEditText3(RemotixUtils.n2j(rdg.stringValueForKey(NString.stringWithJString("rdp.tsgDomain"))),
                    NLocalized.localize("optional", "optional domain prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            if (!storeRequested) {
                dialog.addFlagView(NLocalized.localize("Store Credentials", "store credentials"), storeCredentials);
            }

            dialog.addPositiveBTN(NLocalized.localize("Connect", "[droid] connecting dialog rdg auth button"), (GenericDialogFragment frag) -> {
                frag.dismiss();
                AuthDispatcher.rdgAuthDone(
                        frag.dialogEditText1.getText().toString(),
                        frag.dialogEditText2.getText().toString(),
                        frag.dialogEditText3.getText().toString(),
                        frag.dialogFlag.isChecked()
                );
            });
            dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), ConnectingDialogs.mCancelListener);
            dialog.setOnCancelListener(ConnectingDialogs.mCancelListener);
            DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting);
        }

        /**
         * The password field always starts empty, even though username and domain are prefilled
         * from settings.
         */
        static void askRDP(RDPSettings rdp, boolean storeCredentials, boolean storeRequested) {
            GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Authentication", "RX RDP auth"), null, false);
            dialog.addEditText1(RemotixUtils.n2j(rdp.stringValueForKey(NString.stringWithJString("rdp.username"))),
                    NLocalized.localize("username", "username prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            dialog.addEditText2("", NLocalized.localize("password", "password prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            dialog.addEditText3(RemotixUtils.n2j(rdp.stringValueForKey(NString.stringWithJString("rdp.domain"))),
                    NLocalized.localize("optional", "optional domain prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            if (!storeRequested) {
                dialog.addFlagView(NLocalized.localize("Store Credentials", "store credentials"), storeCredentials);
            }

            dialog.addPositiveBTN(NLocalized.localize("Connect", "[droid] connecting dialog rdp auth button"), (GenericDialogFragment frag) -> {
                String user = frag.dialogEditText1.getText().toString();
                String pass = frag.dialogEditText2.getText().toString();
                String domain = frag.dialogEditText3.getText().toString();
                boolean store = frag.dialogFlag.isChecked();

                // An empty username keeps the dialog open: a toast is shown and nothing is
                // dismissed. Password and domain may be empty.
                if (user.isEmpty()) {
                    RXApp.cToast(NLocalized.localize("Please enter username", "apple username validation"));
                }
                else {
                    frag.dismiss();
                    AuthDispatcher.rdpAuthDone(user, pass, domain, store);
                }
            });
            dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), ConnectingDialogs.mCancelListener);
            dialog.setOnCancelListener(ConnectingDialogs.mCancelListener);
            DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting);
        }

        /**
         * items[i] is the label and authTypes[i] the type code at the same position, so a tapped
         * list position maps straight back to a code. A code with no case still gets a row
         * labelled "Unknown type" and is passed on unchanged.
         */
        static void selectTypeRXP(RXPSettings rxp, boolean storeCredentials, boolean storeRequested) {
            GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("NEAR Authentication", "RX NEAR auth"), null, false);

            NArray types = ((NArray) rxp.valueForKey(NString.stringWithJString("rxp.allowedAuthTypes")));
            int[]authTypes = new int[(int) types.count()];
            String[]items = new String[(int) types.count()];

            for (int i = 0; i < types.count(); ++i) {
                int t = ((NNumber) types.objectAtIndex(i)).intValue();

                switch (t) {
                    case 0:
                        items[i] = NLocalized.localize("No Authentication", "RXP settings security"); break;
                    case 2:
                        items[i] = NLocalized.localize("Ask for observe", "RXP settings security"); break;
                    case 3:
                        items[i] = NLocalized.localize("Ask for control" , "RXP settings security"); break;
                    case 8:
                        items[i] = NLocalized.localize("Ask for file transfer", "RXP settings security"); break;
                    case 5:
                        items[i] = NLocalized.localize("Access Code", "RXP settings security"); break;
                    case 9:
                        // This label is not run through localization.
                        items[i] = "SessionToken"; break;
                    case 6:
                        items[i] = NLocalized.localize("System Logon", "RXP settings security"); break;
                    default:
                        items[i] = NLocalized.localize("Unknown type", "RXP settings security"); break;
                }
                authTypes[i] = t;
            }

            // With exactly one allowed type, the list is skipped and that type is selected
            // directly. The dialog built above is then never shown.
            if (types.count() == 1) {
                AuthDispatcher.rxp.authTypeSelected(rxp, authTypes[0], storeCredentials, storeRequested);
                return;
            }

            dialog.setList(ListEntry.genArray(items), GenericDialogModel.choiceType.noChoice, (GenericDialogFragment frag, int item) -> {
                frag.dismiss();
                AuthDispatcher.rxp.authTypeSelected(rxp, authTypes[item], storeCredentials, storeRequested);
            });
            dialog.setOnCancelListener(ConnectingDialogs.mCancelListener);
            dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), ConnectingDialogs.mCancelListener);
            DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting);
        }

        /**
         * Type 5 shows only the second field, labelled access code, so the code reaches authDone
         * as the password argument. Type 6 shows username and password. Other types show no text
         * field.
         */
        static void askRXP(RXPSettings rxp, int authType, boolean storeCredentials, boolean storeRequested) {
            GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("NEAR Authentication", "RX NEAR auth"), null, false);

            switch (authType) {
                case 5:
                    dialog.addEditText2("", NLocalized.localize("access code", "password prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case 6:
                    dialog.addEditText1(RemotixUtils.n2j(rxp.stringValueForKey(NString.stringWithJString("rxp.username"))),
                            NLocalized.localize("username", "username prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    dialog.addEditText2("", NLocalized.localize("password", "password prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
            }

            if (!storeRequested) {
                dialog.addFlagView(NLocalized.localize("Store Credentials", "store credentials"), storeCredentials);
            }

            dialog.addPositiveBTN(NLocalized.localize("Connect", "[droid] connecting dialog rxp/near auth button"), (GenericDialogFragment frag) -> {
                String login = frag.dialogEditText1.getText().toString();
                String password = frag.dialogEditText2.getText().toString();
                boolean store = frag.dialogFlag.isChecked();
                // Only type 6 requires a username. An empty login with any other type is sent as
                // is.
                if (authType == 6 && login.isEmpty()) {
                    RXApp.cToast(NLocalized.localize("Please enter username", "username validation"));
                }
                else {
                    frag.dismiss();
                    AuthDispatcher.rxp.authDone(login, password, authType, store);
                }
            });
            dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), ConnectingDialogs.mCancelListener);
            dialog.setOnCancelListener(ConnectingDialogs.mCancelListener);
            DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting);
        }

        /**
         * Uses the same parallel-array scheme as selectTypeRXP: the list position indexes both
         * items and authTypes.
         */
        static void selectTypeRFB(RFBSettings rfb, boolean storeCredentials, boolean storeRequested) {
            GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Authentication", "[droid] connecting dialog select type rfb title"), null, false);

            NArray types = rfb.supportedSecurityTypes();
            int[]authTypes = new int[(int) types.count()];
            String[]items = new String[(int) types.count()];

            for (int i = 0; i < types.count(); ++i) {
                int t = ((NNumber) types.objectAtIndex(i)).intValue();

                switch (t) {
                    case 1:
                        items[i] = NLocalized.localize("No security", "RX settings security no auth"); break;
                    case 2:
                        items[i] = NLocalized.localize("VNC password", "RX settings security vnc password"); break;
                    case 30:
                        items[i] = NLocalized.localize("macOS Login", "RX settings security apple DH"); break;
                    case 31:
                        items[i] = NLocalized.localize("Ask for observe", "RX settings security observe"); break;
                    case 32:
                        items[i] = NLocalized.localize("Ask for control" , "RX settings security observe"); break;
                    case 113:
                        items[i] = NLocalized.localize("Ultra MS Logon", "RX settings security ultra"); break;
                    default:
                        items[i] = NLocalized.localize("Unknown type", "RX settings security"); break;
                }
                authTypes[i] = t;
            }

            // A single supported type is selected without showing the list.
            if (types.count() == 1) {
                AuthDispatcher.rfb.authTypeSelected(rfb, authTypes[0], storeCredentials, storeRequested);
                return;
            }

            dialog.setList(ListEntry.genArray(items), GenericDialogModel.choiceType.noChoice, (GenericDialogFragment frag, int item) -> {
                frag.dismiss();
                AuthDispatcher.rfb.authTypeSelected(rfb, authTypes[item], storeCredentials, storeRequested);
            });
            dialog.setOnCancelListener(ConnectingDialogs.mCancelListener);
            dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), ConnectingDialogs.mCancelListener);
            DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting);
        }

        /**
         * Three independent switches add the fields. Types 113 and 30 get a username prefilled
         * from their own stored name. Types 30, 2 and 113 get an empty password. Type 6 gets the
         * rxp.username value and a password. Any other type gets no text field.
         */
        static void askRFB(RFBSettings rfb, int authType, boolean storeCredentials, boolean storeRequested) {
            GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(
                    NLocalized.localize("Authentication", "RX settings section server auth"), null, false);

            switch (authType) {
                case 113:
                    dialog.addEditText1(RemotixUtils.n2j(rfb.ultraUsername()),
                            NLocalized.localize("username", "username prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;
                case 30:
                    dialog.addEditText1(RemotixUtils.n2j(rfb.appleUsername()),
                            NLocalized.localize("username", "username prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;
            }
            switch (authType) {
                case 30:
                case 2:
                case 113:
                    dialog.addEditText2("", NLocalized.localize("enter password", "password prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
            }
            switch (authType) {
                case 5:
                    break;
                case 6:
                    dialog.addEditText1(RemotixUtils.n2j(rfb.stringValueForKey(NString.stringWithJString("rxp.username"))),
                            NLocalized.localize("username", "username prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    dialog.addEditText2("", NLocalized.localize("password", "password prompt"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
            }

            if (!storeRequested) {
                dialog.addFlagView(NLocalized.localize("Store Credentials", "store credentials"), storeCredentials);
            }

            dialog.addPositiveBTN(NLocalized.localize("Connect", "[droid] connecting dialog rfb auth button"), (GenericDialogFragment frag) -> {
                String user = frag.dialogEditText1.getText().toString();
                String pass = frag.dialogEditText2.getText().toString();
                boolean store = frag.dialogFlag.isChecked();
                // Only types 30 and 113 require a username. For type 2 the user string is sent as
                // whatever the field holds.
                if ((authType == 30 || authType == 113) && user.isEmpty()) {
                    RXApp.cToast(NLocalized.localize("Please enter username", "username validation"));
                }
                else {
                    frag.dismiss();
                    AuthDispatcher.rfb.authDone(rfb, user, pass, authType, store);
                }
            });

            dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), ConnectingDialogs.mCancelListener);
            dialog.setOnCancelListener(ConnectingDialogs.mCancelListener);
            DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting);
        }
    }

    /**
     * Progress dialog titled with the server name, with the host as its message. It is tagged with
     * the Connecting alert.
     */
    static public void connecting(String name, String host) {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(name, host, false);

        dialog.addNegativeBTN(NLocalized.localize("Stop connecting", "[droid] connecting dialog"), mCancelListener);
        dialog.setOnCancelListener(mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, dialogLayers.connecting, Dispatcher.alert.Connecting);
    }
    /**
     * Builds a list where each visible row maps back, through type2idx, to an index in the
     * supported connections. A NEAR connection can add two rows, remote control and file transfer,
     * and both point at the same index. For example, non-cloud connections [VNC, RXP] give the
     * rows [VNC, NEAR remote control, NEAR file transfer], type2idx [0, 1, 1] and fileTransferPos
     * 2.
     */
    static public void selectConnectionType(RXCommonSettings settings) {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Select action", "[droid] connecting dialog"), null, false);
        dialog.setOnCancelListener(mCancelListener);
        final RXServerInfo info = settings.serverInfo();
        // Without server info there is nothing to list, so the connection and its dialogs are
        // dropped and a toast is shown.
        if (info == null) {
            Dispatcher.get().dropConnectionAndDialogs();
            RXApp.cToast(NLocalized.localize("No connection", "[droid] zero server info error message"));
            return;
        }

        String[] items;
        List<Integer> type2idx = new ArrayList();
        int fileTransferPos = -1;

        final boolean cloud = (settings instanceof RXCloudSettings);
        // Cloud settings supply their own subTypes. Otherwise the list comes from the server info.
        final NArray supportedConnections = cloud ? ((RXCloudSettings)settings).subTypes() : info.supportedConnections();

        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < supportedConnections.count(); ++i) {
            String connectionStr;
            boolean fileTransfer = false;

            RXServerInfoConnection connection = (RXServerInfoConnection) supportedConnections.objectAtIndex(i);
            String type = RemotixUtils.n2j(connection.connectionType());

            if (type.equalsIgnoreCase("connectionTypeVNC")) {

                connectionStr = NLocalized.localize("Remote Control (VNC)", "connection type select");
            } else if (type.equalsIgnoreCase("connectionTypeSSH")) {

                connectionStr = NLocalized.localize("SSH Terminal", "connection type select");

            } else if (type.equalsIgnoreCase("connectionTypeRDP")) {

                connectionStr = NLocalized.localize("Desktop Session (RDP)", "connection type select");

            } else if (type.equalsIgnoreCase("connectionTypeRXP")) {
                // Cloud servers add the remote control row only when hasRXPRC is true, and the
                // file transfer row only when hasRXPFT is true. A cloud RXP entry can therefore
                // add zero, one or two rows. Non-cloud RXP always adds both.
                if (cloud) {
                    if (info.hasRXPRC())
                        connectionStr = NLocalized.localize("Remote Control (NEAR)", "connection type select");
                    else
                        connectionStr = null;
                    fileTransfer = info.hasRXPFT();
                } else {
                    connectionStr = NLocalized.localize("Remote Control (NEAR)", "connection type select");
                    fileTransfer = true;
                }
            } else {
                // Unrecognized connection types fall back to the connection's own readable string.
                connectionStr = RemotixUtils.n2j(connection.humanReadableString());
            }
            if (connectionStr != null) {
                list.add(connectionStr);
                type2idx.add(i);
            }
            if (fileTransfer) {
                list.add(NLocalized.localize("File Transfer (NEAR)", "connection type select"));
                type2idx.add(i);
                // Holds the latest file transfer row. Only that row later gets the file transfer
                // flag.
                fileTransferPos = list.size() - 1;
            }
        }
        items = list.toArray(new String[0]);

        final int fileTransferIdx = fileTransferPos;
        // frag is null when the shortcut below calls this listener directly, so dismiss is skipped
        // in that case.
        GenericDialogFragment.ListItemListener callback = (GenericDialogFragment /*nullable*/frag, int item) -> {
            if (frag != null)
                frag.dismiss();

            int idx = type2idx.get(item);

            RXServerInfoConnection connection = (RXServerInfoConnection)supportedConnections.objectAtIndex(idx);
            // Only the row stored as the file transfer position connects with flag 131072. Every
            // other row connects with 0.
            int flags = (item == fileTransferIdx ? 131072 : 0);
            RFBServerSettings s;
            if (settings instanceof RXCloudSettings) {
                s = ((RXCloudSettings)settings).settingForConnection(connection);
            }
            else {
                s = ServerListWrapper.getServerList().settingsWithConnectionInfo(info, connection, false);
            }
            Dispatcher.get().connect(s, flags);
        };

        boolean addOtherTypes = fileTransferPos >= 0;
        // Shortcut for a single choice: the connection count plus one when a file transfer row
        // exists. One VNC connection gives 1 + 0 = 1, so it connects at once without showing a
        // list. One non-cloud RXP connection gives 1 + 1 = 2, so the list is shown. With no row,
        // the empty list is shown.
        if (supportedConnections.count()+(addOtherTypes ? 1 : 0) == 1 && !type2idx.isEmpty()) {
            callback.onClick(null, 0);
            return;
        }

        dialog.setList(ListEntry.genArray(items), GenericDialogModel.choiceType.noChoice, callback);
        dialog.addNegativeBTN(NLocalized.localize("Cancel", "[droid] connecting dialog"), mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, dialogLayers.connecting);
    }

    /**
     * A fixed two-row list over the same settings. Row 1 is file transfer and connects with
     * 131072; row 0 connects with 0.
     */
    static public void selectConnectionTypeRCorFT(RXCommonSettings settings) {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Select action", "[droid] connecting dialog"), null, false);
        dialog.setOnCancelListener(mCancelListener);

        String[] items;

        List<String> l = new ArrayList<>();
        l.add(NLocalized.localize("Remote Control (NEAR)", "connection type select"));
        l.add(NLocalized.localize("File Transfer (NEAR)",  "connection type select"));
        items = l.toArray(new String[0]);

        GenericDialogFragment.ListItemListener callback = (GenericDialogFragment /*nullable*/frag, int item) -> {
            if (frag != null)
                frag.dismiss();

            int flags = (item == 1 ? 131072 : 0);
            Dispatcher.get().connect(settings, flags);
        };

        dialog.setList(ListEntry.genArray(items), GenericDialogModel.choiceType.noChoice, callback);
        dialog.addNegativeBTN(NLocalized.localize("Cancel", "[droid] connecting dialog"), mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, dialogLayers.connecting);
    }

    /**
     * OK and back both go through the cancel listener. The dialog is tagged with the Fail alert.
     */
    static public void noAuthType() {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Confirm", "[droid] connecting dialog no auth title"),
                NLocalized.localize("Computer does not support known security types", "[droid] connecting dialog no auth message"), true);
        dialog.addPositiveBTN(NLocalized.localize("OK", ""), mCancelListener);
        dialog.setOnCancelListener(mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, dialogLayers.connecting, Dispatcher.alert.Fail);
    }

    /**
     * Session selection for NEAR shows its own title with an empty message. Every other alert
     * shows the server name and address from a copy of the active settings, or no message when
     * there is no connection.
     */
    static void showAuthenticatingNew(Dispatcher.alert alert) {

        String title = NLocalized.localize("Authenticating...", "[droid] connecting dialog authing title");
        String message = null;

        switch (alert) {
            case AuthenticatingSessionSelectRXP:
                title = NLocalized.localize("Selecting session...", "RXAlert message during authentication");
                message = "";
                break;
            default: {
                if (Dispatcher.get().jConnection() != null) {
                    RFBServerSettings s = Dispatcher.get().jConnection().activeSettingsCopy();
                    // For example, the name "Office" and the address "mac-mini" give "Office
                    // (mac-mini)".
                    message = String.format("%s (%s)", s.name().jString(), s.humanReadableAddress().jString());
                }
            }
            break;

        }

        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(title, message, false);
        dialog.setOnCancelListener(mCancelListener);
        dialog.addNegativeBTN(NLocalized.localize("Stop connecting", "[droid] connecting dialog"), mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting, alert);
    }

    /**
     * A null certificate yields empty name, issuer and fingerprint, so the message still formats.
     * isChanged picks the warning wording over the unverified-root wording.
     */
    static public void askRDPCertAcceptanceHost(NString hostName, final NSSLCertificate certificate, boolean isChanged) {
        final String certSubjName = certificate!=null ? RemotixUtils.n2j(certificate.subjectCommonName()) : "";
        final String certIssuerName = certificate!=null ? RemotixUtils.n2j(certificate.issuerCommonName()) : "";
        final String certFingerPrint = certificate!=null ? RemotixUtils.n2j(certificate.fingerprintString()) : "";
        String title;
        String message;

        if (isChanged) {
            title = NLocalized.localize("Warning", "[droid] connecting dialog rdp accept cert");
            message = String.format(NLocalized.localize("The certificate has changed for host '%s'. New certificate:\nName: %s\nIssuer: %s\nFingerprint: %s", "[droid] connecting dialog rdp cert message"),
                    RemotixUtils.n2j(hostName), certSubjName, certIssuerName, certFingerPrint);
        }
        else {
            title = NLocalized.localize("Accept Certificate", "[droid] connecting dialog rdp cert");
            message = String.format(NLocalized.localize("The certificate for host '%s' cannot be verified back to root certificate.\nName: %s\nIssuer: %s\nFingerprint: %s", "[droid] connecting dialog rdp cert message"),
                    RemotixUtils.n2j(hostName), certSubjName, certIssuerName, certFingerPrint);
        }

        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(title, message, false);
        // Accepting only switches to the authenticating dialog under the AuthenticatingRDPCert
        // alert. No other call is made here.
        dialog.addPositiveBTN(NLocalized.localize("Accept", "[droid] connecting dialog rdp cert button"), (GenericDialogFragment fragment) -> {
            fragment.dismiss();
            showAuthenticatingNew(Dispatcher.alert.AuthenticatingRDPCert);
        });
        dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), mCancelListener);
        dialog.setOnCancelListener(mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting, Dispatcher.alert.RDPCertAcceptance);
    }

    /**
     * List row i describes sessionList[i]. The chosen row's sessionID is passed to the dispatcher
     * before the authenticating dialog is shown.
     */
    static public void askRXPSessionSelect(final NArray sessionList) {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Select Session", "[droid] connecting dialog rxp session select title"), null, false);

        String[] sessionListStrings = new String[(int)sessionList.count()];

        for (int i = 0; i < sessionList.count(); i++) {
            NDictionary s = (NDictionary) sessionList.objectAtIndex(i);
            StringBuilder sb = new StringBuilder();

            NString domainName = s.stringForKey(NString.stringWithJString("domain"));
            NString userName = s.stringForKey(NString.stringWithJString("username"));
            NString longUserName = s.stringForKey(NString.stringWithJString("longUsername"));
            boolean isConsole = s.boolForKey(NString.stringWithJString("isConsole"));
            // The sessionID "__newSession__" marks the row that creates a new session instead of
            // joining one.
            if (s.stringForKey(NString.stringWithJString("sessionID")).isEqual(NString.stringWithJString("__newSession__"))) {
                sb.append(NLocalized.localize("Create new session", "New session"));
            }
            else {
                // Parentheses wrap the account part only when a long name exists and differs from
                // the username. For example, long name "Admin User", domain "CORP", user "admin"
                // on console gives "Admin User (CORP\admin) on console".
                if (longUserName != null && !longUserName.isEqual(userName)) {
                    sb.append(longUserName.jString()).append(' ').append('(');
                }
                if (userName != null) {
                    if (domainName != null)
                        sb.append(domainName.jString()).append('\\');
                    sb.append(userName.jString());
                }
                if (longUserName != null && !longUserName.isEqual(userName)) {
                    sb.append(')');
                }
                if (isConsole) {
                    sb.append(' ').append(NLocalized.localize("on console", "on console session"));
                }
            }
            sessionListStrings[i] = sb.toString();
        }

        dialog.setList(ListEntry.genArray(sessionListStrings), GenericDialogModel.choiceType.noChoice, (GenericDialogFragment fragment, int item) -> {
            fragment.dismiss();
            NDictionary s = (NDictionary) sessionList.objectAtIndex(item);
            NString sessionID = s.stringForKey(NString.stringWithJString("sessionID"));
            Dispatcher.get().setRXPSelectedSessionID(sessionID);
            showAuthenticatingNew(Dispatcher.alert.AuthenticatingSessionSelectRXP);
        });

        dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), mCancelListener);
        dialog.setOnCancelListener(mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting, Dispatcher.alert.AskRXPSessionSelect);
    }

    /**
     * When canAskForDani is true, a single share button replaces the list. Otherwise the list
     * offers sharing the display or logging in without interrupting.
     */
    static public void askAppleSessionSelect(boolean canAskForDani, boolean canStartNewSession) {

        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Select Session", "[droid] connecting dialog session select title"), null, false);
        if (canAskForDani) {
            dialog.addPositiveBTN(NLocalized.localize("Ask to share display", "[droid] connecting dialog session select button"), (GenericDialogFragment fragment) -> {
                fragment.dismiss();
                showAuthenticatingNew(Dispatcher.alert.AuthenticatingSessionSelectShare);
            });
        }
        else {
            dialog.setList(ListEntry.genArray(new String[]{
                    NLocalized.localize("Share display", "[droid] connecting dialog session select button"),
                    NLocalized.localize("Log in without interrupting", "[droid] connecting dialog session select button")
            }), GenericDialogModel.choiceType.noChoice, (GenericDialogFragment fragment, int item) -> {
                fragment.dismiss();
                // Row 0 maps to the Share alert and row 1 to the Virtual alert.
                switch (item) {
                    case 0:
                        showAuthenticatingNew(Dispatcher.alert.AuthenticatingSessionSelectShare);
                        break;
                    case 1:
                        showAuthenticatingNew(Dispatcher.alert.AuthenticatingSessionSelectVirtual);
                        break;
                }
            });
        }

        dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), mCancelListener);
        dialog.setOnCancelListener(mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting, Dispatcher.alert.AskAppleSessionSelect);
    }

    /**
     * The title comes from the name in the current connection's settings.
     */
    static public void sshEstablishingTunnel() {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(RemotixUtils.n2j(Dispatcher.get().jConnection().settings().name()),
                NLocalized.localize("Establishing SSH tunnel", "[droid] ssh dialog message"), false);
        dialog.addNegativeBTN(NLocalized.localize("Stop connecting", "[droid] ssh dialog button"), mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting, Dispatcher.alert.EstablishingSSH);
    }

    /**
     * Both Cancel and back leave the wait through the cancel listener.
     */
    static public void sessionSelectWaiting() {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Waiting", "[droid] session select wait dialog title"),
                NLocalized.localize("Waiting for session confirmation", "[droid] session select wait dialog message"), false);
        dialog.setOnCancelListener(mCancelListener);
        dialog.addNegativeBTN(NLocalized.localize("Cancel", ""), mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting, Dispatcher.alert.WaitSessionSelect);
    }

    /**
     * OK and back both go through the cancel listener after a declined session request.
     */
    static public void sessionSelectFailed() {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Error", "[droid] session select error dialog title"),
                NLocalized.localize("Your request was declined", "[droid] session select wait dialog title"), true);
        dialog.addPositiveBTN(NLocalized.localize("OK", ""), mCancelListener);
        dialog.setOnCancelListener(mCancelListener);
        DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting, Dispatcher.alert.SessionSelectFail);
    }

    /**
     * The Reconnect button appears only when reconnectSettings is non-null. In a live viewer, the
     * settings and flags are stored and the viewer finishes with RESULT_CODE_RECONNECT, so the
     * reconnect is left to whatever handles that result. Otherwise it connects directly with the
     * same flags.
     */
    static public void connectionErrorMessage(String message, RFBServerSettings reconnectSettings, boolean isLive, int flags) {
        GenericDialogModel dialog = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Error", "[droid] connection error title"), message, true);
        if (reconnectSettings != null) {
            dialog.addNeutralBTN(NLocalized.localize("Reconnect", "[droid] connection error button"), (GenericDialogFragment frag) -> {
                frag.dismiss();
                Dispatcher.get().dropConnectionAndDialogs();
                if (isLive) {
                    Dispatcher.get().setReconnectSettings(reconnectSettings, flags);
                    Dispatcher.get().tryFinishViewer(Dispatcher.RESULT_CODE_RECONNECT);
                }
                else {
                    Dispatcher.get().connect(reconnectSettings, flags);
                }
            });
        }
        // A live session uses the live cancel listener for OK and for back, so closing the error
        // takes the live path.
        dialog.addPositiveBTN(NLocalized.localize("OK", ""), isLive ? mCancelListenerLive : mCancelListener);
        dialog.setOnCancelListener(isLive ? mCancelListenerLive : mCancelListener);

        DialogTools.replaceDialogOfKind(dialog, DialogStore.dialogLayers.connecting, Dispatcher.alert.AuthFail);
    }

    /**
     * The Computer ID field accepts digits only. An empty ID refuses the input and shows a toast,
     * and the dialog stays open.
     */
    static public void showLoginQC() {
        GenericDialogModel alert = GenericDialogModel.makeWithNewStyle(NLocalized.localize("Quick Connect", "[droid] QC dialog title"), NLocalized.localize("Enter Computer ID as displayed in Remotix Agent or Remotix QC on the target computer", "QC droid dialog"), true);
        alert.addEditText1("", NLocalized.localize("enter computer id", "[droid] QC dialog edit text"), InputType.TYPE_CLASS_NUMBER);
        alert.addPositiveBTN(NLocalized.localize("Remote Control", "[droid] QC dialog button"), (GenericDialogFragment fragment) -> {
            String ID = fragment.dialogEditText1.getText().toString();
            if (ID.isEmpty()) {
                fragment.denyUserInput();
                RXApp.cToast(NLocalized.localize("Enter Computer ID", "[droid] QC dialog toast"));
            }
            else {
                fragment.dismiss();

                NString machineUID = NString.stringWithJString(ID);
                RFBServerSettings s = ServerListWrapper.getServerList().settingsWithMachineUID(NString.stringWithJString("connectionTypeRXP"), NString.stringWithJString("Quick Connect"), machineUID);
                // The Quick Connect settings are marked doNotSaveSettings.
                s.setBoolForKey(true, NString.stringWithJString("settings.doNotSaveSettings"));

                // A checked File Transfer box connects with flag 131072, the same value used for
                // the file transfer row in selectConnectionType.
                int flags = (fragment.dialogFlag.isChecked() ? 131072 : 0);
                Dispatcher.get().connect(s, flags);
            }
        });
        // Cancel only closes this dialog, while back uses the shared cancel listener.
        alert.addNegativeBTN(NLocalized.localize("Cancel", ""), mJustCloseDialog);
        // Toggling the box relabels the positive button. The model text and the visible button are
        // both updated so they stay in agreement.
        alert.addFlagView(NLocalized.localize("File Transfer", ""), false, (GenericDialogFragment fragment) -> {
            String s = "";
            if (fragment.dialogFlag.isChecked())
                s = NLocalized.localize("File Transfer", "[droid] QC dialog button");
            else
                s = NLocalized.localize("Remote Control", "[droid] QC dialog button");
            fragment.model().btnText3 = s;
            fragment.dialogButton3.setText(s);
        });
        alert.setOnCancelListener(mCancelListener);
        // This dialog goes on the qc_connect layer, not the connecting layer.
        DialogTools.replaceDialogOfKind(alert, dialogLayers.qc_connect);

    }
}
