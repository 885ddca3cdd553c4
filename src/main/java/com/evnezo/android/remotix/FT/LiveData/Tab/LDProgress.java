package com.evnezo.android.remotix.FT.LiveData.Tab;

import com.evnezo.remotix.client.RXPFileDirEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * One payload type for several LiveData streams. Only the fields set by the chosen constructor
 * matter; the rest stay null or 0.
 */
public class LDProgress {
    /**
     * result also carries raw job results. Callers here treat 0 as success, and 10–15 are local
     * states.
     */
    public static final int RESULT_PROGRESS = 10;
    public static final int RESULT_ERROR = 11;
    public static final int RESULT_INIT = 12;
    public static final int RESULT_PERMISSION_ALERT = 13;
    public static final int RESULT_LD_DEACTIVATED = 14;
    public static final int RESULT_USER_CANCELLED = 15;

    public String currentName;
    public long speed;
    public int progress;
    public int result;
    public List<RXPFileDirEntry> dirs;
    private ArrayList<String> path;

    public LDProgress(String currentName, int progress, int result, long speed) {
        this.currentName = currentName;
        this.progress = progress;
        this.result = result;
        this.speed = speed;
    }

    public LDProgress(List<RXPFileDirEntry> dirs, int result) {
        this.dirs = dirs;
        this.result = result;
    }

    public LDProgress(String file, int result) {
        this.currentName = file;
        this.result = result;
    }

    public LDProgress(int result) {
        this.result = result;
    }

    /**
     * The path and fragmentUI constructors leave result at 0.
     */
    public LDProgress(ArrayList<String> path) {
        this.path = path;
    }

    public ArrayList<String> path() {
        return path;
    }

    private LDUI.ui fragmentUI;

    public LDProgress(LDUI.ui ui) {
        fragmentUI = ui;
    }

    public LDUI.ui fragmentUI() {
        return fragmentUI;
    }
}
