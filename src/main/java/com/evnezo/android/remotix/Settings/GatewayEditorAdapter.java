package com.evnezo.android.remotix.Settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.settings.RXGatewaySettings;

/**
 * Lists the "(none)" choice at adapter position 0, then the gateways of one kind at positions
 * 1..n. Server index = position - 1.
 */
public class GatewayEditorAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    private static final String TAG = "GatewayEditorAdapter";

    private final int mRequestCode;
    private final int mCheckedPositionInit;
    private int mCheckedPosition;
    private boolean mEditorFired = false;

    GatewayEditorAdapter(int requestCode, String checkedUID) {
        // Must be assigned before checkedPosition() runs on the next line, because myServers()
        // picks the list by mRequestCode.
        mRequestCode = requestCode;
        // Kept apart from mCheckedPosition so checkedChanged() can tell whether the user moved the
        // selection.
        mCheckedPositionInit = checkedPosition(checkedUID);
        mCheckedPosition = mCheckedPositionInit;
        // A removed gateway takes its check to "(none)"; the rows below it move up.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (mCheckedPosition >= positionStart + itemCount)
                    mCheckedPosition -= itemCount;
                else if (mCheckedPosition >= positionStart)
                    mCheckedPosition = 0;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gateway_list_item, parent, false);
        return new sshServerHolder(v);
    }

    static class sshServerHolder extends RecyclerView.ViewHolder {
        public TextView name;
        ImageView rightIcon;
        public View root;
        public View divider;

        sshServerHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            rightIcon = itemView.findViewById(R.id.right_icon);
            root = itemView.findViewById(R.id.root);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast always holds.
        sshServerHolder myHolder = (sshServerHolder)holder;

        int count = getItemCount();

        String name;
        int rightIconVisibility;
        if (position == 0) {
            name = NLocalized.localize("(none)", "[droid] gateway editor 1st option");
            rightIconVisibility = View.GONE;
        } else {
            NArray servers = myServers();
            if (servers == null) {
                // With no list the holder keeps whatever an earlier bind left in it.
                return;
            }
            RXGatewaySettings gtwy = (RXGatewaySettings) servers.objectAtIndex(position - 1);
            name = gtwy.name().jString();
            rightIconVisibility = View.VISIBLE;
        }

        // The row is marked checked only if the layout's root supports Checkable.
        if (myHolder.root instanceof Checkable) {
            ((Checkable)myHolder.root).setChecked(mCheckedPosition == position);
        }

        myHolder.name.setText(name);

        myHolder.rightIcon.setVisibility(rightIconVisibility);
        myHolder.rightIcon.setOnClickListener(mRightIconClickListener);
        // Both click listeners are shared by all rows and find their row through this tag. It must
        // be reset on every bind because holders are recycled.
        myHolder.rightIcon.setTag(position);

        myHolder.root.setOnClickListener(mItemClickListener);
        myHolder.root.setTag(position);

        // Hides the divider under the last row. With 4 items, position 3 gives 4 < 4, so the
        // divider is GONE.
        myHolder.divider.setVisibility( (position + 1 < count) ? View.VISIBLE : View.GONE );
    }

    @Override
    public int getItemCount() {
        int res = 0;
        final NArray servers = myServers();
        if (servers == null) {
            res = 0;
        } else {
            res = (int)servers.count();
        }
        // Adds the "(none)" row, so 3 servers give 4 items and an empty or absent list still gives
        // 1.
        res ++; // insert 1 special none pos
        return res;
    }

    // request code 0 lists SSH gateways, 1 lists RD gateways
    private NArray myServers() {
        switch (mRequestCode)  {
            case 0:
                return ServerListWrapper.getServerList().sshServers();
            case 1:
                return ServerListWrapper.getServerList().rdgServers();
        }
        // Any other request code means no list. The adapter then shows only "(none)".
        return null;
    }

    void dragDelete(int pos) {
        MemLog.d(TAG, "dragDelete " + pos);

        NArray servers = myServers();
        // pos is an adapter position, so pos == count is still valid and maps to the last server.
        // With 3 servers, pos 3 gives index 2.
        if (servers == null || (servers.count() < pos)) {
            return;
        }

        int serverPos = pos - 1;

        final RXGatewaySettings server = (RXGatewaySettings) servers.objectAtIndex(serverPos);
        DialogStore.showDeleteGateway(pos, mRequestCode, server);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    boolean checkedChanged() {
        // Compares positions, not UIDs.
        return (mCheckedPositionInit != mCheckedPosition);
    }

    boolean editedSmth() {
        return mEditorFired;
    }

    String checkedUID() {
        return checkedUID(mCheckedPosition);
    }

    private String checkedUID(int checkedPos) {
        String res = "";
        // Position 0 is "(none)" and yields an empty UID.
        if (checkedPos == 0) {
            return res;
        }
        final int serverPos = checkedPos - 1;
        NArray servers = myServers();
        if (servers == null) {
            return res;
        }
        RXGatewaySettings server = (RXGatewaySettings)servers.objectAtIndex(serverPos);
        return server.uid().jString();
    }

    private int checkedPosition(String checkUID) {
        int res = 0;
        if (checkUID == null || checkUID.isEmpty()) {
            return res;
        }

        NArray servers = myServers();
        if (servers == null) {
            return res;
        }
        NString uid = NString.stringWithJString(checkUID);
        RXGatewaySettings server = null;
        switch (mRequestCode) {
            case 0:
                server = ServerListWrapper.getServerList().findSSHServer(uid);
                break;
            case 1:
                server = ServerListWrapper.getServerList().findRDGServer(uid);
                break;
        }
        if (server != null) {
            // The found server's list index is shifted by one for the "(none)" row. Index 2
            // becomes position 3.
            res = (int)servers.indexOfObject(server) + 1;
        }
        // An empty UID, no list, or an unknown UID all select "(none)".
        return res;
    }

    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MemLog.d(TAG, "ssh server just clicked");
            // The old row is refreshed before the position changes, so it redraws unchecked. Then
            // the new row redraws checked.
            notifyItemChanged(mCheckedPosition);
            mCheckedPosition = (int)v.getTag();
            notifyItemChanged(mCheckedPosition);
        }
    };

    private final View.OnClickListener mRightIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MemLog.d(TAG, "ssh server right icon just clicked");
            // The icon is GONE on the "(none)" row, so clicks come from server rows.
            final int position = (int)v.getTag();
            final NString uid = NString.stringWithJString(checkedUID(position));
            RXGatewaySettings server = null;
            switch (mRequestCode) {
                case 0:
                    server = ServerListWrapper.getServerList().findSSHServer(uid);
                    break;
                case 1:
                    server = ServerListWrapper.getServerList().findRDGServer(uid);
                    break;
            }
            if (server != null) {
                SettingsScreenDirector.GoEdit.GatewaySettings(
                        ActivityTracker.getActivityOfType(GatewayEditorActivity.class),
                        server, mRequestCode);
                // Set only when an editor was actually opened. editedSmth() reports this flag.
                mEditorFired = true;
            }
        }
    };
}
