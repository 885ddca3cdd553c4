package com.evnezo.android.remotix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Server.Connector;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXCloudSettings;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;
import com.evnezo.remotix.client.serverlist.RXNetScannerView;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Server list adapter for one list mode. It shows scanner headers, each followed by its filtered
 * servers, or only servers when the mode is foreverAlone.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class MainServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements UIDiffCallback.forcedInvalidator {

    /**
     * Values returned by getItemViewType. Any other type falls back to the compact layout in
     * onCreateViewHolder.
     */
    private static final int VIEW_TYPE_SERVER = 2;
    private static final int VIEW_TYPE_SERVER_COMPACT = 3;
    public static final int VIEW_TYPE_SCANNER = 1;
    private static final String TAG = "MainServerListAdapter";

    /**
     * Row snapshot from the last smartRebuild or forceCacheRebuild, which smartRebuild diffs
     * against.
     */
    private ArrayList<Pair<UIDiffCallback.trueUID, String>> mLastItemsUIDsCache = new ArrayList<>();
    private UIDiffCallback.trueUID mThumbUpdatedHint = null;
    private final ServerListWrapper.listMode mCurrentMode;
    /**
     * Static, so it is shared by every list mode and outlives any one adapter.
     */
    public static UIDiffCallback.trueUID sLastClickedServerTrueUID;

    MainServerListAdapter(ServerListWrapper.listMode mode) {
        mCurrentMode = mode;
    }

    /**
     * Resolves a row tag to the UID of a server in the server list. Returns null when the tag is
     * not a trueUID, when the scanner is unknown, or when no server matches.
     */
    private NString trueUID2ServerUID(Object object) {
        if (!(object instanceof UIDiffCallback.trueUID))
            return null;
        UIDiffCallback.trueUID uid = (UIDiffCallback.trueUID)object;
        switch (uid.type) {
            case serverUID:
                return NString.stringWithJString(uid.serverUID);
            case scannerUIDServerAddress:
                NString scannerUID = NString.stringWithJString(uid.scannerUID);
                String address = uid.address;
                RXNetScanner scanner = ServerListWrapper.getServerList().scannerByUID(scannerUID);
                if (scanner == null)
                    return null;
                NArray servers = ServerListWrapper.serversFiltered(scanner, true);
                // A non-empty serverUID carried in the tag is returned as is, without checking the
                // address.
                if (servers != null && uid.serverUID != null && !uid.serverUID.isEmpty())
                    return NString.stringWithJString(uid.serverUID); // trying to use serverUID hint here

                for (long i = 0, count = servers.count(); i < count; ++i) {
                    RXCommonSettings server = (RXCommonSettings)servers.objectAtIndex(i);
                    String serverAddress = "";
                    if (server instanceof RFBServerSettings) {
                        RFBServerSettings rfbServer = (RFBServerSettings)server;
                        if (rfbServer.address() != null)
                            serverAddress = rfbServer.address().jString();
                    }
                    // Without that hint, the first server wins whose human-readable address or RFB
                    // address equals the tag's address. The filtered list is read fresh on each
                    // call.
                    if (address.equals(server.humanReadableAddress().jString()) ||
                            address.equals(serverAddress))
                        return server.uid();
                }
                return null;
            default:
                return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_SCANNER:
                return new ScannerViewHolder(inflater.inflate(R.layout.serverlist_scanner, parent, false), mScannerRootClick);
            case VIEW_TYPE_SERVER:
                return new ServerViewHolder(inflater.inflate(R.layout.serverlist_item, parent, false));
            case VIEW_TYPE_SERVER_COMPACT:
            default:
                return new ServerViewHolder(inflater.inflate(R.layout.serverlist_item_compact, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        serverListLoc loc = locateEntry(position);
        RXNetScanner scanner = ServerListWrapper.getScanners(mCurrentMode).get(loc.scannerIndex);
        RXNetScannerView scannerView = ServerListWrapper.getServerListView().viewForScanner(scanner);
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_SCANNER:
                ScannerViewHolder scHolder = (ScannerViewHolder)holder;
                scHolder.text.setText(scanner.localizedName().jString());
                scHolder.info.setText(scanner.additionalInfo().jString());
                scHolder.headerRoot.setTag(scanner.scannerUID());
                boolean collapsed = ServerListWrapper.isCollapsed(scanner.scannerUID());

                boolean verystart;
                String verystartStringKey = "__allServers__";
                // The start form appears only for the all-servers scanner, and only when it has no
                // servers and no categories exist. It replaces the header text, the arrow, the
                // divider and the empty message.
                verystart = !scanner.hasServers() &&
                        scanner.scannerUID().jString().equalsIgnoreCase(verystartStringKey) &&
                        ServerListWrapper.getCategoriesUIDs().length == 0;
                if (verystart) {
                    scHolder.emptyFormRoot.setVisibility(View.VISIBLE);
                    scHolder.upDown.setVisibility(View.GONE);
                    scHolder.text.setVisibility(View.GONE);
                    scHolder.divider.setVisibility(View.GONE);
                    scHolder.emptyMessage.setVisibility(View.GONE);
                    scHolder.startEmptyForm.setVisibility(View.VISIBLE);
                } else {
                    scHolder.upDown.setVisibility(View.VISIBLE);
                    scHolder.text.setVisibility(View.VISIBLE);
                    scHolder.startEmptyForm.setVisibility(View.GONE);

                    if (collapsed)
                        scHolder.upDown.setImageResource(R.drawable.icon_arrow_down_scanner_dark);
                    else
                        scHolder.upDown.setImageResource(R.drawable.icon_arrow_up_scanner_dark);

                    // The empty form is hidden when isCollapsed reports true or when the filter
                    // leaves at least one server.
                    if (collapsed || ServerListWrapper.serversFiltered(scanner, true).count() > 0) {
                        scHolder.emptyFormRoot.setVisibility(View.GONE);
                    } else {
                        // if the scanner is empty

                        scHolder.emptyFormRoot.setVisibility(View.VISIBLE); // entire view
                        scHolder.emptyMessage.setVisibility(View.VISIBLE); // only message
                        RXNetScannerForm scForm = scannerView.noContentForm();

                        String message;
                        // Message priority: a search that filtered everything out, then an empty
                        // all-servers list, then the scanner's own message, then a generic error.
                        if (scanner.hasServers()) {
                            // scanner filtered results
                            String key = "The computer '%s' not found";
                            String comment = "all stored empty form";
                            message = String.format(NLocalized.localize(key, comment),
                                    safeJStr(ServerListWrapper.getServerListView().searchString()));
                        } else {
                            if (safeJStr(scanner.scannerUID()).equalsIgnoreCase(verystartStringKey)) {
                                // allServers == no stored servers
                                message = NLocalized.localize("You don't have stored computers yet", "all stored empty form");
                            } else if (scForm.isMessage()) {
                                // scanner raw message
                                message = safeJStr(scForm.message());
                            } else {
                                // error unknown
                                message = NLocalized.localize("Unknown error", "[droid] main activity scanner error");
                            }
                        }
                        scHolder.emptyMessage.setText(message);

                        // The last row of the list has no divider. buildCache encodes the same
                        // rule in lastLine, so a row that stops being last is rebound.
                        if (position + 1 == getItemCount()) {
                            scHolder.divider.setVisibility(View.GONE);

                        } else {
                            scHolder.divider.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            case VIEW_TYPE_SERVER_COMPACT:
            case VIEW_TYPE_SERVER:
                ServerViewHolder srHolder = (ServerViewHolder)holder;

                RXCommonSettings settings = (RXCommonSettings)ServerListWrapper.serversFiltered(scanner, false).objectAtIndex(loc.serverIndex);
                RXServerInfo info = settings.serverInfo();
                RXServerInfoConnection infoConnection = settings.serverInfoConnection();
                // Kept so the thumbnail task can tell whether this holder still shows the same
                // row.
                srHolder.position = position;

                srHolder.name.setText(settings.name().jString());
                String mssg = "";
                String address = settings.humanReadableAddress().jString();
                srHolder.trueUID = new UIDiffCallback.trueUID(scanner, settings);
                srHolder.menu.setTag(srHolder.trueUID);

                boolean canShowStar = false;
                NString thumbUID = null;

                if (ServerListWrapper.isStored(settings)) {
                    srHolder.menu.setOnClickListener(mShowStoredPopupClickListener);
                    srHolder.menu.setVisibility(View.VISIBLE);
                    srHolder.star.setVisibility(View.GONE);

                    thumbUID = ServerListWrapper.getServerList().thumbnailPath(settings.uid());
                } else {
                    // A scanned server gets a star, a thumbnail and the scanned popup only when it
                    // matches a stored server. Otherwise its menu button is hidden and has no
                    // listener.
                    canShowStar = infoConnection != null && infoConnection.hasMatchedStored();
                    srHolder.menu.setOnClickListener(canShowStar ? mShowScannedPopupClickListener : null);
                    srHolder.menu.setVisibility(canShowStar ? View.VISIBLE : View.GONE);
                    srHolder.star.setVisibility(canShowStar ? View.VISIBLE : View.GONE);

                    if (canShowStar)
                        thumbUID = ServerListWrapper.getServerList().thumbnailPath(infoConnection.matchedStoredUID());
                }
                srHolder.root.setTag(srHolder.trueUID);
                srHolder.root.setOnClickListener(mServerClickListener);
                srHolder.thumb_path = thumbUID == null ? null: thumbUID.jString();
                if (thumbUID == null) {
                    setDefaultThumb(srHolder, settings);
                } else {
                    // Clearing the old bitmap first keeps a recycled holder from showing another
                    // server's thumbnail while the decode runs.
                    setZeroThumb(srHolder);
                    new asyncBitmapFactory(srHolder, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // reset to zero thumb before setting new bitmap
                }

                // A server that is not stored shows the online dot only when it is a cloud entry.
                boolean isOnline = info != null && info.isOnline();
                if (!ServerListWrapper.isStored(settings)) {
                    isOnline = isOnline && (settings instanceof RXCloudSettings);
                }
                srHolder.dot.setVisibility(isOnline ? View.VISIBLE : View.GONE);

                boolean isCloud = settings instanceof RXCloudSettings;
                srHolder.cloudnessMark.setVisibility(isCloud ? View.VISIBLE : View.GONE);

                NArray protocolsArray = settings.protocolListHeuristics();
                Object[] protocols = protocolsArray.jObjectArray();

                if (protocols != null && protocols.length > 0) {
                    mssg = protocols[0].toString();
                    for (int i = 1; i < protocols.length; ++i) {
                        mssg += " " + protocols[i];
                    }
                }

                // In compact view, address "host" with protocols P1 and P2 gives "host | P1 P2",
                // and an empty address gives "P1 P2". The full layout shows the address in its own
                // field instead.
                switch (viewType) {
                    case VIEW_TYPE_SERVER_COMPACT:
                        if (!mssg.isEmpty()) {
                            mssg = (!address.isEmpty() ? address + " | " : "") + mssg;
                        } else {
                            mssg = address;
                        }
                        break;

                    case VIEW_TYPE_SERVER:
                        srHolder.address.setText(address);
                        break;
                }

                srHolder.protocols.setText(mssg);

                boolean isLastServer = (position + 1 == getItemCount());

                if (isLastServer) {
                    srHolder.divider.setVisibility(View.GONE);
                } else {
                    srHolder.divider.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private String safeJStr(NString str) {
        return str != null ? str.jString() : "";
    }


    @Override
    public int getItemCount() {
        final ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        final int scannersCount = scanners.size();

        long servcount = 0;
        for (int i = 0; i < scannersCount; ++i) {
            servcount += ServerListWrapper.serversFiltered(scanners.get(i), true).count();
        }

        // Headers are counted only when the mode is not foreverAlone, matching locateEntry.
        // Scanners with 2 and 3 servers give 7 rows, or 5 in foreverAlone mode.
        return (int)servcount + (mCurrentMode.foreverAlone ? 0 : scanners.size());
    }

    @Override
    public int getItemViewType(int position) {
        serverListLoc loc = locateEntry(position);
        return loc.viewType;
    }

    private static class ScannerViewHolder extends RecyclerView.ViewHolder {
        View headerRoot;
        View divider;
        View emptyFormRoot;
        TextView text;
        TextView info;
        TextView emptyMessage;
        Button startEmptyFormBtn1;
        Button startEmptyFormBtn2;
        TextView startEmptyFormMsg1;
        TextView startEmptyFormMsg2;
        View startEmptyForm;
        ImageView upDown;

        ScannerViewHolder(View itemView, View.OnClickListener clicker) {
            super(itemView);
            headerRoot = itemView.findViewById(R.id.scannerHeaderRoot);
            emptyFormRoot = itemView.findViewById(R.id.scannerEmptyForm);
            text = itemView.findViewById(R.id.scannerText);
            info = itemView.findViewById(R.id.scannerInfo);
            emptyMessage = itemView.findViewById(R.id.scannerEmptyMessage);
            startEmptyForm = itemView.findViewById(R.id.startEmptyForm);
            startEmptyFormMsg1 = itemView.findViewById(R.id.startEmptyFormMsg1);
            startEmptyFormMsg1.setText(NLocalized.localize("Set up a Remotix account to make your computers accessible from anywhere in the world.", "[droid] very start empty form"));
            startEmptyFormMsg2 = itemView.findViewById(R.id.startEmptyFormMsg2);
            startEmptyFormMsg2.setText(NLocalized.localize("Or you may add the connection manually using hostname or IP address.", "[droid] very start empty form"));
            startEmptyFormBtn1 = itemView.findViewById(R.id.startEmptyFormBtn1);
            startEmptyFormBtn1.setText(NLocalized.localize("Login or Register", "[droid] very start empty form"));
            startEmptyFormBtn1.setOnClickListener(view -> {
                MainActivity.currentInstance().authCloud();
            });
            startEmptyFormBtn2 = itemView.findViewById(R.id.startEmptyFormBtn2);
            startEmptyFormBtn2.setText(NLocalized.localize("Add Manually", "[droid] very start empty form"));
            startEmptyFormBtn2.setOnClickListener(view -> DialogStore.showSelectNewServerConnectionType());

            upDown = itemView.findViewById(R.id.scannerUpDown);
            headerRoot.setOnClickListener(clicker);
            divider = itemView.findViewById(R.id.scannerDivider);
        }
    }

    static class ServerViewHolder extends RecyclerView.ViewHolder {
        View root;
        public View divider, cover;
        TextView name;
        TextView protocols;
        TextView address;
        ImageButton menu;
        ImageView screenshot;
        ImageView screenshotDefault;
        ImageView cloudnessMark;
        ImageView star;
        ImageView dot;
        String thumb_path;
        UIDiffCallback.trueUID trueUID;
        public int position;

        ServerViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.serverRoot);
            name = itemView.findViewById(R.id.serverName);
            protocols = itemView.findViewById(R.id.serverProtocols);
            // The compact layout may lack the address field, in which case address stays null.
            // onBindViewHolder writes to it only for VIEW_TYPE_SERVER.
            View addressView = itemView.findViewById(R.id.serverAddress);
            if (addressView != null) {
                address = (TextView)addressView;
            }
            screenshot = itemView.findViewById(R.id.serverScreenshot);
            screenshotDefault = itemView.findViewById(R.id.serverScreenshotDefault);
            star = itemView.findViewById(R.id.serverStar);
            dot = itemView.findViewById(R.id.serverDot);
            cloudnessMark = itemView.findViewById(R.id.serverCloudnessMark);
            menu = itemView.findViewById(R.id.serverMenu);
            divider = itemView.findViewById(R.id.serverDivider);
            cover = itemView.findViewById(R.id.cover);
        }
    }

    public static class serverListLoc {
        int viewType;
        int scannerIndex;
        int serverIndex;

        serverListLoc(int proposedViewType, int scIndex, int srIndex) {
            viewType = proposedViewType;
            scannerIndex = scIndex;
            serverIndex = srIndex;
        }
    }

    /**
     * Maps a flat adapter position to a scanner index and a server index. Each scanner takes one
     * header row followed by its filtered servers. With two scanners holding 2 and 0 servers, row
     * 0 is header A, rows 1 and 2 are A's servers, and row 3 is header B. Returns null for a
     * position past the last row. getItemCount and buildCache must follow the same layout.
     */
    private serverListLoc locateEntry(int position) {
        final ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        final int scannersCount = scanners.size();
        int proposedViewType = RXSharedPreferences.useCompactServerListView() ? VIEW_TYPE_SERVER_COMPACT : VIEW_TYPE_SERVER;

        // Without headers, every position is taken as a server index of the first scanner.
        if (mCurrentMode.foreverAlone) {
            /// scanners can be thought exists but invisible to user
            /// cause of mode.foreverAlone
            return new serverListLoc(proposedViewType, 0, position);
        }

        long serverPositionSum = 0;
        for (int i = 0; i < scannersCount; ++i) {
            RXNetScanner scanner = scanners.get(i);

            NArray servers = ServerListWrapper.serversFiltered(scanner, true);

            long count = servers.count();
            long serverPositionMax = serverPositionSum + count;

            // The position equal to the running sum is the header, and the next count positions
            // are its servers. So serverIndex is the position minus the header position minus 1:
            // position 2 with sum 0 gives index 1.
            if (position == serverPositionSum) {
                return new serverListLoc(VIEW_TYPE_SCANNER, i, -1);

            } else if (position <= serverPositionMax) {
                return new serverListLoc(proposedViewType, i, (int) (position - serverPositionSum - 1));
            }

            // Skips this scanner's header and all its servers before testing the next scanner.
            serverPositionSum += 1 + count;
        }
        return null;
    }

    enum popupType {
        popupStored,
        popupScanned
    }

    private static class popupDismisser implements PopupMenu.OnDismissListener {
        WeakReference<ImageButton> menuButton;

        popupDismisser(WeakReference<ImageButton> b) {
            menuButton = b;
        }

        @Override
        public void onDismiss(PopupMenu popupMenu) {
            if (menuButton.get() != null)
                menuButton.get().setImageResource(R.drawable.ic_servermenu_selector);
        }
    }

    private void showPopup(ImageButton imageButton, NString serverUID, String scannerUID, popupType type) {
        final Context context = imageButton.getContext();
        if (context == null)
            return;
        PopupMenu popupMenu = new PopupMenu(context, imageButton);
        Menu menu = popupMenu.getMenu();

        switch (type) {
            case popupStored: {
                popupMenu.getMenuInflater().inflate(R.menu.popup_stored_server, menu);
                u.menu.setTitle(menu, R.id.popup_manage_groups,
                        NLocalized.localize("Edit groups", "[droid] stored settings menu"));
                u.menu.setTitle(menu, R.id.popup_remove_from_group,
                        NLocalized.localize("Remove from group", "[droid] stored settings menu"));
                u.menu.setTitle(menu, R.id.popup_tune,
                        NLocalized.localize("Settings", "[droid] stored settings menu"));
                u.menu.setTitle(menu, R.id.popup_delete,
                        NLocalized.localize("Delete", "[droid] stored settings menu"));

                boolean manageGroups, removeFromGroup;

                // In the all-servers list, Edit groups is offered only when there is more than one
                // stored scanner. In any other group, only Remove from group is offered.
                boolean allServers = scannerUID.equalsIgnoreCase("__allServers__");
                if (allServers) {
                    NArray storedScanners = ServerListWrapper.getServerList().storedScanners();
                    manageGroups = storedScanners.count() > 1;
                    removeFromGroup = false;
                } else {
                    manageGroups = false;
                    removeFromGroup = true;
                }
                u.menu.setVisible(menu, R.id.popup_manage_groups, manageGroups);
                u.menu.setVisible(menu, R.id.popup_remove_from_group, removeFromGroup);
            } break;

            case popupScanned: {
                popupMenu.getMenuInflater().inflate(R.menu.popup_scanned_server, menu);
                u.menu.setTitle(menu, R.id.popup_new_connection,
                        NLocalized.localize("New Connection", "[droid] main activity server menu"));
            } break;
        }

        popupMenu.setOnMenuItemClickListener(menuItem -> {

            switch (menuItem.getItemId()) {
                case R.id.popup_tune: { //for stored only
                    RXCommonSettings settings = ServerListWrapper.getServerList().findServer(serverUID);
                    if (settings == null)
                        return true;

                    // The editor receives a copy, not the listed settings object.
                    SettingsScreenDirector.GoEdit.ServerSettings(ActivityTracker.getGood(), (RXCommonSettings) settings.copy());
                } break;

                case R.id.popup_new_connection: { //for scanned only
                    RXCommonSettings settings = ServerListWrapper.getServerList().findServer(serverUID);

                    // Returning true marks the click as handled even when the server is no longer
                    // in the list.
                    if (settings == null)
                        return true;

                    // Connects with a renamed copy, so the listed settings keep their own name.
                    RXCommonSettings copy = (RXCommonSettings)settings.copy();
                    copy.setName(ServerListWrapper.getServerList().generateNewServerName(settings.name(), settings.uid()));

                    Connector.chooseConnectionTypeAndConnect(copy);
                } break;

                case R.id.popup_delete: { //for stored only
                    DialogStore.showDeleteStoredServer(serverUID);
                } break;

                case R.id.popup_manage_groups: {
                    DialogStore.showSelectStoredGroups(serverUID);
                } break;

                case R.id.popup_remove_from_group: {
                    DialogStore.showRemoveFromGroup(serverUID, scannerUID);
                } break;

            }
            return true;
        });
        // The dismiss listener holds the button weakly and restores its normal icon. The selected
        // icon is set just before the popup is shown.
        popupMenu.setOnDismissListener(new popupDismisser(new WeakReference<>(imageButton)));
        imageButton.setImageResource(R.drawable.ic_servermenu_selected);
        popupMenu.show();
    }

    private final View.OnClickListener mServerClickListener = v -> {
        MemLog.d(TAG, "server just clicked");
        // Clicks are ignored until the license check passes, pending tasks are done and the
        // dispatcher lets this click through.
        if (!RXLicenseChecker.isLicenseCheckPassed() || !TaskManager.done() || !Dispatcher.get().passThisServerCellClick())
            return;
        Object tag = v.getTag();
        NString serverUID = trueUID2ServerUID(tag);
        if (serverUID != null) {
            Connector.connect(serverUID);
            // Recorded only when a server UID was resolved. The field is static, so every adapter
            // instance shares it.
            sLastClickedServerTrueUID = (UIDiffCallback.trueUID)tag;
        }
    };

    private final View.OnClickListener mShowStoredPopupClickListener = v -> {
        MemLog.d(TAG, "show stored popup just clicked");
        ImageButton ib = (ImageButton)v;
        if (!TaskManager.done() || ib == null)
            return;
        Object tag = v.getTag();
        NString serverUID = trueUID2ServerUID(tag);
        String scannerUID = null;
        if (tag instanceof UIDiffCallback.trueUID)
            scannerUID = ((UIDiffCallback.trueUID)tag).scannerUID;
        if (serverUID != null)
            showPopup(ib, serverUID, scannerUID, popupType.popupStored);
    };

    private final View.OnClickListener mShowScannedPopupClickListener = v -> {
        MemLog.d(TAG, "show scanned popup just clicked");
        ImageButton ib = (ImageButton)v;
        if (!TaskManager.done() || ib == null)
            return;
        NString serverUID = trueUID2ServerUID(v.getTag());
        if (serverUID != null)
            showPopup(ib, serverUID, null, popupType.popupScanned);
    };

    /**
     * The header tag is the scanner UID set in onBindViewHolder. The list is diffed again only
     * when scannerRootClicked returns true.
     */
    private final View.OnClickListener mScannerRootClick = v -> {
        MemLog.d(TAG, "scanner root click");
        Object tag = v.getTag();
        if (tag instanceof NString) {
            if (ServerListWrapper.scannerRootClicked((NString) tag)) {
                smartRebuild();
            }
        }
    };

    /**
     * Decodes a thumbnail file off the main thread. The holder may be rebound to another row
     * before decoding ends, so the captured position is checked in onPostExecute and a stale
     * bitmap is dropped.
     */
    private class asyncBitmapFactory extends AsyncTask<Void, Void, Bitmap>{
        private ServerViewHolder mEntryHolder;
        private int mEntryPosition;

        asyncBitmapFactory(ServerViewHolder holder, int position) {
            super();
            mEntryHolder = holder;
            mEntryPosition = position;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // thumb_path is read when the task runs, not when it was created. If the holder was
            // rebound meanwhile, the position check discards the result. decodeFile returns null
            // when the file cannot be decoded.
            return BitmapFactory.decodeFile(mEntryHolder.thumb_path);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On a null bitmap or a changed position, the row keeps the blank screenshot set by
            // setZeroThumb.
            if (mEntryHolder.position == mEntryPosition && bitmap != null) {
                MemLog.d("asyncBitmapFactory", "async success");
                setScreenshot(mEntryHolder, bitmap);
            }
            else
                MemLog.d("asyncBitmapFactory", String.format("async FAIL; %d and %d", mEntryHolder.position, mEntryPosition));
        }
    }

    private void setZeroThumb(ServerViewHolder holder) {
        holder.screenshot.setVisibility(View.VISIBLE);
        holder.screenshotDefault.setVisibility(View.GONE);
        holder.screenshot.setImageBitmap(null);
    }

    /**
     * Picks a placeholder image from the host OS guess; unknown values get the generic preview.
     * Does nothing while RXApp.get() returns null.
     */
    private void setDefaultThumb(ServerViewHolder holder, RXCommonSettings settings) {
        if (RXApp.get() == null)
            return;

        holder.screenshot.setVisibility(View.GONE);
        holder.screenshotDefault.setVisibility(View.VISIBLE);

        String os = settings.hostOSHeuristics().jString();
        switch (os) {
            case "macosx":
                holder.screenshotDefault.setImageResource(R.drawable.preview_apple);
                break;
            case "windows":
                holder.screenshotDefault.setImageResource(R.drawable.preview_win);
                break;
            case "linux":
                holder.screenshotDefault.setImageResource(R.drawable.preview_linux);
                break;
            default:
                holder.screenshotDefault.setImageResource(R.drawable.preview_none);
                break;
        }
    }

    /**
     * A null bitmap falls back to the placeholder view.
     */
    private void setScreenshot(ServerViewHolder serverViewHolder, Bitmap bitmap) {
        serverViewHolder.screenshot.setImageBitmap(bitmap);

        if (bitmap != null) {
            serverViewHolder.screenshot.setVisibility(View.VISIBLE);
            serverViewHolder.screenshotDefault.setVisibility(View.GONE);
        } else {
            serverViewHolder.screenshot.setVisibility(View.GONE);
            serverViewHolder.screenshotDefault.setVisibility(View.VISIBLE);
        }
    }

    void setThumbUpdatedHint(UIDiffCallback.trueUID hint) {
        mThumbUpdatedHint = hint;
    }

    /**
     * Tells UIDiffCallback whether a row must be redrawn because its thumbnail changed, even when
     * its content string may be the same. Returns false while no hint is set.
     */
    @Override
    public boolean shouldInvalidateThisUID(UIDiffCallback.trueUID trueUID) {
        if (mThumbUpdatedHint == null)
            return false;

        // Outside the allStored mode, a hint from the stored scanner matches rows by address,
        // ignoring case. In this branch the hint is never cleared.
        if (mCurrentMode != ServerListWrapper.listMode.allStored && mThumbUpdatedHint.scannerType.equalsIgnoreCase("kNetScannerTypeStored")) {
            String uid = trueUID.address;
            String hint = mThumbUpdatedHint.address;
            return uid != null &&  uid.equalsIgnoreCase(hint);
        }

        // In allStored mode, the hint's matched stored UID is compared when present; otherwise the
        // hint's full string form is used.
        String uid = (mThumbUpdatedHint.matchedStoredUID != null && mCurrentMode == ServerListWrapper.listMode.allStored) ?
                mThumbUpdatedHint.matchedStoredUID : mThumbUpdatedHint.toString();
        boolean result = uid.equalsIgnoreCase(trueUID.toString());
        // Outside allStored, the first match consumes the hint, so only one row is invalidated. In
        // allStored mode the hint stays set until it is replaced.
        if (result && mCurrentMode != ServerListWrapper.listMode.allStored)
            mThumbUpdatedHint = null;
        return result;
    }

    /**
     * Reordering by drag is never accepted.
     */
    public boolean dragMove(int from, int to) {
        return false;
    }

    /**
     * Diffs the previous snapshot against a fresh one and dispatches the changes. The fresh
     * snapshot then becomes the baseline for the next rebuild.
     */
    public void smartRebuild(){
        ArrayList<Pair<UIDiffCallback.trueUID, String>> cache = buildCache();
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new UIDiffCallback(this, mLastItemsUIDsCache, cache));
        diff.dispatchUpdatesTo(this);
        mLastItemsUIDsCache = cache;
    }

    /**
     * Replaces the baseline without dispatching anything. The next smartRebuild then reports only
     * changes made after this call.
     */
    void forceCacheRebuild() {
        mLastItemsUIDsCache = buildCache();
    }

    /**
     * Builds one (trueUID, content) pair per row, in the same order locateEntry assigns positions,
     * so DiffUtil indices line up with adapter positions. The content string must change whenever
     * anything drawn in the row changes, or that row is not rebound.
     */
    private ArrayList<Pair<UIDiffCallback.trueUID, String>> buildCache() {
        ArrayList<Pair<UIDiffCallback.trueUID, String>> cache = new ArrayList<>();
        final ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        for(int si = 0, sc = scanners.size(); si < sc; ++si) {

            RXNetScanner scanner = scanners.get(si);
            String scannerUID = scanner.scannerUID().jString();
            NArray servers = ServerListWrapper.serversFiltered(scanner, true);
            long serversCount = servers.count();
            // A header is the last row only when it belongs to the final scanner and that scanner
            // has no servers. This mirrors the divider rule in onBindViewHolder.
            boolean lastLine = si == sc - 1 && serversCount == 0;

            if (! mCurrentMode.foreverAlone) {
                cache.add(new Pair<>(new UIDiffCallback.trueUID(scanner), makeContentStringScanner(scanner, lastLine)));
            }

            for(int i = 0; i < serversCount; ++i) {

                RXCommonSettings server = (RXCommonSettings)servers.objectAtIndex(i);
                lastLine = si == sc - 1 && (i == serversCount - 1);
                String serverContentString = makeContentStringServer(server, scannerUID, lastLine);
                cache.add(new Pair<>(new UIDiffCallback.trueUID(scanner, server), serverContentString));
            }
        }
        return cache;
    }

    /**
     * Joins every value that affects how a header row is drawn. The scanner's message is included
     * only when it can be shown, that is, when the list is empty and the form holds a message.
     */
    private String makeContentStringScanner(RXNetScanner scanner, boolean lastLine) {
        StringBuilder builder = new StringBuilder();
        builder.append(scanner.scannerUID().jString());
        builder.append(scanner.localizedName().jString());
        builder.append(scanner.additionalInfo().jString());

        boolean empty = ServerListWrapper.serversFiltered(scanner, true).count() == 0;
        builder.append(empty);
        builder.append(ServerListWrapper.isCollapsed(scanner.scannerUID()));
        builder.append(scanner.hasServers());

        RXNetScannerView view = ServerListWrapper.getServerListView().viewForScanner(scanner);
        RXNetScannerForm scForm = view.noContentForm();
        if (empty && scForm != null && scForm.isMessage()) {
            builder.append(scForm.message().jString());
        }

        builder.append(lastLine);
        return builder.toString();
    }

    private String makeContentStringServer(RXCommonSettings settings, String scannerUID, boolean lastLine) {
        StringBuilder b = new StringBuilder();
        b.append(settings.name().jString());
        b.append(settings.humanReadableAddress().jString());
        b.append(ServerListWrapper.isStored(settings));

        NString thumbUID = null;
        RXServerInfoConnection infoConnection = settings.serverInfoConnection();
        if (ServerListWrapper.isStored(settings))
            thumbUID = ServerListWrapper.getServerList().thumbnailPath(settings.uid());
        else if (infoConnection != null && infoConnection.hasMatchedStored())
            thumbUID = ServerListWrapper.getServerList().thumbnailPath(infoConnection.matchedStoredUID());

        b.append(thumbUID == null ? "" : thumbUID.jString());

        RXServerInfo info = settings.serverInfo();
        boolean isOnline = info != null && info.isOnline();
        b.append(ServerListWrapper.isStored(settings) ? isOnline : (isOnline && settings instanceof RXCloudSettings));
        b.append(settings instanceof RXCloudSettings);

        Object[] protocols;
        String msg = "";
        NArray protocolsArray = settings.protocolListHeuristics();
        protocols = protocolsArray.jObjectArray();
        if (protocols != null) {
            for (Object protocol : protocols) {
                msg += protocol; // no spaces
            }
        }

        b.append(msg);

        // Including the layout preference makes every server row rebind when the compact setting
        // changes.
        b.append(RXSharedPreferences.useCompactServerListView());

        // Stored rows also depend on their scanner, because their popup differs between the
        // all-servers list and a group.
        if (ServerListWrapper.isStored(settings))
            b.append(scannerUID);

        b.append(lastLine);
        return b.toString();
    }
}
