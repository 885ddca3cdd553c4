package com.evnezo.android.remotix.FT;

import android.os.Build;

public class FileListFragmentLocal extends FileListFragment {
    static String TAG = "FileListFragmentLocal";

    /**
     * The tag plus type and hash tell the two fragment instances apart in the logs.
     */
    @Override
    String idMe() {
        String base = TAG;
        base += String.format(" type[local]");
        base += String.format(" hash[%s]", this.hashCode());
        return base;
    }

    @Override
    FileAdapter makeAdapter() {
        return new FileAdapter(this);
    }

    @Override
    String uiName() {
        return String.format("Local (%s)", Build.BRAND);
    }

    @Override
    FTViewer.tabs meTab() {
        return FTViewer.tabs.local;
    }
}
