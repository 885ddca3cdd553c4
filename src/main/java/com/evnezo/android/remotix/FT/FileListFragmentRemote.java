package com.evnezo.android.remotix.FT;

import android.os.Bundle;
import android.view.View;

import com.evnezo.remotix.client.RXPFileClientShare;
import com.evnezo.remotix.client.RXRemoteConnectionRXP;

public class FileListFragmentRemote extends FileListFragment {
    static String TAG = "FileListFragmentRemote";

    @Override
    String idMe() {
        String base = TAG;
        base += String.format(" type[remote]");
        base += String.format(" hash[%s]", this.hashCode());
        return base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileListFragmentRemote self = this;
        super.onCreate(savedInstanceState);

        // Shares are shown at the remote root. Each update redraws the list and its empty-state
        // text.
        self.VM().liveShares().observe(self, aShares -> {
            ((FileAdapterRemote)self.mAdapter).setShares(aShares);
            self.adapterDataChanged();
        });
    }

    @Override
    protected FileAdapter makeAdapter() {
        return new FileAdapterRemote(this);
    }

    @Override
    public String uiName() {
        RXRemoteConnectionRXP ftConn = FTViewer.getRXP();
        if (ftConn != null) {
            // Returns "Unknown" when there is no RXP connection.
            return String.format("Remote (%s)", ftConn.activeSettingsCopy().name().jString());
        } else {
            return "Unknown";
        }
    }

    @Override
    FTViewer.tabs meTab() {
        return FTViewer.tabs.remote;
    }

    @Override
    public void itemClick(View v) {
        FileListFragmentRemote self = this;

        // Null tags are ignored. At root the tag is a share, and entering it appends its
        // genericPath. Below root, normal entry handling applies.
        if (v.getTag() == null) return;
        if (self.VM().livePath().isRoot()) {
            RXPFileClientShare share = ((RXPFileClientShare) v.getTag());
            self.VM().livePath().addPath(share.genericPath().jString());
        } else {
            super.itemClick(v);
        }
    }
}
