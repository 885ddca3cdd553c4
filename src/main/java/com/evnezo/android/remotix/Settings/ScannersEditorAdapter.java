package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import java.util.ArrayList;

/**
 * Maps adapter positions to server list indexes through scannerLocEditor. Nothing is cached: every
 * call recomputes from the live server list, so rows follow list changes once notified.
 */
public class ScannersEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ScannersEditorAdapter";
    
    private final ServerListWrapper.listMode mCurrentMode;
    ScannersEditorAdapter(ServerListWrapper.listMode mode) {
        mCurrentMode = mode;
    }
    
    static class scannerLocEditor extends ScannersAdapterGeneral.scannerLoc {
        
        /**
         * viewType 1 is a category header and 2 is a scanner row. In the combined mode with 3
         * stored scanners: position 0 is the stored header, positions 1..3 are stored indexes
         * 0..2, position 4 is the nearby header, and position 5 onward is nearby index position -
         * 5.
         */
        scannerLocEditor(ServerListWrapper.listMode mode, int scannerIDUI) {
            super();
            switch (mode) {
                case allNearby:
                    scannerIndexServerList = scannerIDUI;
                    viewType = 2;
                    group = ServerListWrapper.listMode.allNearby;
                    break;
                case allStored:
                    // Stored index 0 is never shown in this mode, so position 0 maps to stored
                    // index 1. This is why getItemCount is one less than the stored list size.
                    scannerIndexServerList = getNIDFromUIID(mode, scannerIDUI);
                    viewType = 2;
                    group = ServerListWrapper.listMode.allStored;
                    break;
                default: {
                    int storedSize = (int)ServerListWrapper.getServerList().storedScanners().count();
                    if (scannerIDUI == 0) {
                        scannerIndexServerList = -1;
                        viewType = 1;
                        group = ServerListWrapper.listMode.allStored;
                    } else
                    if (scannerIDUI <= storedSize) {
                        scannerIndexServerList = scannerIDUI - 1;
                        viewType = 2;
                        group = ServerListWrapper.listMode.allStored;
                    } else
                    if (scannerIDUI == storedSize+1) {
                        scannerIndexServerList = -1;
                        viewType = 1;
                        group = ServerListWrapper.listMode.allNearby;
                    } else {
                        scannerIndexServerList = scannerIDUI - storedSize - 2;
                        viewType = 2;
                        group = ServerListWrapper.listMode.allNearby;
                    }
                } break;
            }
            // The last row of the mode's own list has no divider.
            if (viewType == 2)
                needDivider = scannerIDUI < (itemCount(mode) - 1L);
        }
    }
    
    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ScannersAdapterGeneral.createViewHolder(parent, viewType);
    }
    
    /**
     * The row tag holds the scanner UID string. Group 0 opens the rename dialog, except for
     * "__allServers__", which cannot be renamed. Group 1 opens scanner settings with a copy, not
     * the live scanner object.
     */
    private final View.OnClickListener mScannerClickListener = v -> {
        MemLog.d(TAG, "scanner just clicked");
        RXNetScanner scanner = ServerListWrapper.getServerList().scannerByUID(NString.stringWithJString((String)v.getTag()));
        
        switch (scanner.group()) {
            case 0: {
                if (!scanner.scannerUID().jString().equalsIgnoreCase("__allServers__")) {
                    DialogStore.showEnterCategoryName(scanner.scannerUID());
                }
            } break;
            case 1: {
                Activity activity = ActivityTracker.getActivityOfType(ScannersEditorActivity.class);
                if (activity != null)
                    SettingsScreenDirector.GoEdit.ScannerSettings(activity, (RXNetScanner)scanner.copy(), false);
            } break;
        }
    };
    
    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        scannerLocEditor editor = new scannerLocEditor(mCurrentMode, position);
        ScannersAdapterGeneral.bindViewHolder(holder, editor, mScannerClickListener, ScannersAdapterGeneral.application.editor);
    }
    
    /**
     * Each mode's count must match the position mapping in scannerLocEditor, or rows would read
     * past the list.
     */
    @Override public int getItemCount() {
        return (int)itemCount(mCurrentMode);
    }
    
    /**
     * In the combined mode, 3 stored scanners and 1 nearby scanner give 6: two headers, three
     * stored rows and one nearby row.
     */
    private static long itemCount(ServerListWrapper.listMode mode) {
        switch (mode) {
            case allNearby:
                return ServerListWrapper.getScanners(mode).size();
            case allStored:
                return ServerListWrapper.getScanners(mode).size() - 1;
            default:
                // 2 category headers + the nearby scanners
                return ServerListWrapper.getServerList().storedScanners().count() + 2 + ServerListWrapper.getScanners(ServerListWrapper.listMode.allNearby).size();
        }
    }
    
    private static int getNIDFromUIID(ServerListWrapper.listMode lmode, int UIID) {
        switch (lmode) {
            case allStored: return UIID + 1;
            case allNearby:
            default:        return UIID;
        }
    }
    
    @Override public int getItemViewType(int position) {
        ScannersEditorAdapter.scannerLocEditor editor = new ScannersEditorAdapter.scannerLocEditor(mCurrentMode, position);
        return editor.viewType;
    }
    
    ServerListWrapper.listMode getCurrentMode() {
        return mCurrentMode;
    }
    
    /**
     * Nothing is removed here. The UID is looked up and passed with the position to the delete
     * dialog.
     */
    void dragDelete(int adapterPos) {
        scannerLocEditor editor = new scannerLocEditor(mCurrentMode, adapterPos);
        int idx = editor.scannerIndexServerList;
        ArrayList<RXNetScanner> list = ServerListWrapper.getScanners(editor.group);
        RXNetScanner scn = list.get(idx);
        NString UID = scn.scannerUID();
    
        DialogStore.showDeleteScanner(adapterPos, UID);
    }
    
    /**
     * Returns false, meaning no move happened, for the same position, for any header, or across
     * groups. The list is reordered before notifyItemMoved, so the next recomputed mapping matches
     * the drawn rows.
     */
    boolean dragMove(int adapterPos0, int adapterPos1) {
        if (adapterPos0 == adapterPos1) return false;
    
        scannerLocEditor edit0 = new scannerLocEditor(mCurrentMode, adapterPos0);
        scannerLocEditor edit1 = new scannerLocEditor(mCurrentMode, adapterPos1);
    
        // category headers are not movable
        if (edit0.viewType == 1 || edit1.viewType == 1)
            return false;
    
        // blocked by same-group requirement
        if (edit0.group != edit1.group) return false;
    
        if (edit0.group == ServerListWrapper.listMode.allNearby)
            ServerListWrapper.getServerList().moveNearbyScannerFromIndexToIndex(edit0.scannerIndexServerList, edit1.scannerIndexServerList);
        else
            ServerListWrapper.getServerList().moveStoredScannerFromIndexToIndex(edit0.scannerIndexServerList, edit1.scannerIndexServerList);
    
        notifyItemMoved(adapterPos0, adapterPos1);
        return true;
    }
}
