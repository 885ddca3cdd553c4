package com.evnezo.android.remotix.FT.LiveData.Tab;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.PermissionManager;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.remotix.client.MRXPFileJobOpenDir;
import com.evnezo.remotix.client.MRXPFileJobReadDir;
import com.evnezo.remotix.client.RXPFileDirEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Opens a directory, then reads it in batches of 30 until the read status is -103, and publishes
 * the sorted list once.
 */
public class LDDirOpen extends LDVM {
    public LDDirOpen(FileListFragmentVM vm) {
        super(vm);
    }

    private final Comparator<RXPFileDirEntry> dirEntryComparator = (a, b) -> (int) a.name().compare(b.name(), 1L);

    private int mDirStatus = 0;
    private NString mPreviousPath = null;
    private ArrayList<RXPFileDirEntry> mReadEntries;
    private int mDirHandle;

    public void dropPrevious() {
        mPreviousPath = null;
    }

    public void openDir(NString path, boolean force) {
        // Without permission, 13 is published and mPreviousPath stays unchanged, so a later call
        // tries again.
        if (PermissionManager.isNeedPermission(PermissionManager.dangerous.externalStorage)) {
            setValue(new LDProgress(LDProgress.RESULT_PERMISSION_ALERT));
            return;
        }
        // The same path without force is ignored.
        if (!force && mPreviousPath != null && mPreviousPath.compare(path) == 0) return;

        mPreviousPath = path;

        // Any job already tracked for this tab is cancelled first; only one job per tab is
        // tracked.
        mVM.cancelCurrentJob();

        MRXPFileJobOpenDir jobOpenDir = mVM.rxpFileAsync().openDirAsync(path);
        jobOpenDir.didOpenCB(this, "didOpenDirCB", true);
        mVM.setCurrentJob(jobOpenDir);
        setValue(new LDProgress(LDProgress.RESULT_INIT));
        jobOpenDir.start();
    }

    public void didOpenDirCB(MRXPFileJobOpenDir job, int dirStatus, int handle) {
        mVM.setCurrentJob(null);
        mDirStatus = dirStatus;
        // A negative open status is published as is and no read is started.
        if (dirStatus < 0) {
            setValue(new LDProgress(dirStatus));
        } else {
            mDirHandle = handle;

            mReadEntries = new ArrayList<>();

            MRXPFileJobReadDir jobReadDir = mVM.rxpFileAsync().readDirAsync(mDirHandle, 30);
            jobReadDir.didReadCB(this, "didReadDirCB", true);
            mVM.setCurrentJob(jobReadDir);
            jobReadDir.start();
        }
    }

    public void didReadDirCB(MRXPFileJobReadDir readDir, int dirStatus, NArray entries) {
        mVM.setCurrentJob(null);
        mDirStatus = dirStatus;
        if (dirStatus < 0) {
            // -103 ends the listing: the status is reset to 0 and the collected entries are sorted
            // by name before publishing.
            if (dirStatus == NResult.EOF) {
                mDirStatus = 0;
                Collections.sort(mReadEntries, dirEntryComparator);
                setValue(new LDProgress(mReadEntries, 0));
            } else {
                setValue(new LDProgress(dirStatus));
            }
        } else {
            // Any non-negative status means more entries may follow, so the next batch is
            // requested on the same handle.
            addVisibleEntries(mReadEntries, entries);

            MRXPFileJobReadDir jobReadDir = mVM.rxpFileAsync().readDirAsync(mDirHandle, 30);
            jobReadDir.didReadCB(this, "didReadDirCB", true);
            mVM.setCurrentJob(jobReadDir);
            jobReadDir.start();
        }
    }

    private void addVisibleEntries(ArrayList<RXPFileDirEntry> buf, NArray entries) {
        for (long i = 0, n = entries.count(); i < n; i++) {
            RXPFileDirEntry e = (RXPFileDirEntry) entries.objectAtIndex(i);
            // The hidden-files preference is read for each entry.
            if (!e.isHidden() || RXSharedPreferences.shouldShowHiddenFT()) {
                buf.add(e);
            }
        }
    }

    public int dirStatus() {
        return mDirStatus;
    }
}
