package com.evnezo.android.remotix.FT.LiveData.Tab;

import androidx.lifecycle.ViewModel;

import com.evnezo.NFoundation.NFileManager;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.FT.FTViewer;
import com.evnezo.remotix.client.MRXPFileAsync;
import com.evnezo.remotix.client.MRXPFileJob;
import com.evnezo.remotix.client.RXPFileManagerAsync;

/**
 * Per-tab view model. It owns the file client and the single tracked current job, and creates each
 * live-data object lazily on first access.
 */
public class FileListFragmentVM extends ViewModel {
    private LDDirOpen mDirOpen;
    private LDProcessPreview mProcessPreview;
    private LDProcessDelete mProcessDelete;
    private LDProcessCopy mProcessCopy;
    private LDDirCreate mDirCreate;
    private LDRename mRename;
    private LDPath mPath;
    private LDUI mUI;
    private LDShares mShares;

    private MRXPFileAsync mRXPFileAsync;
    private MRXPFileJob mCurrentJob;
    private FTViewer.tabs mMyTab = FTViewer.tabs.local;

    LDProgress mCurrentPercentProgress;

    public int mFirstVisibleItemPosition = -1;

    /**
     * The client is chosen only on the first call. Later calls change the tab but keep the client
     * made for the first one.
     */
    public void tune(FTViewer.tabs tab) {
        mMyTab = tab;
        if (mRXPFileAsync == null) {
            if (mMyTab == FTViewer.tabs.remote) {
                mRXPFileAsync = FTViewer.getRXPFileClient();
            } else {
                mRXPFileAsync = RXPFileManagerAsync.make(NFileManager.defaultManager());
            }
        }
    }

    public FTViewer.tabs tab() {
        return mMyTab;
    }

    MRXPFileAsync rxpFileAsync() {
        return mRXPFileAsync;
    }

    public MRXPFileJob currentJob() {
        return mCurrentJob;
    }

    void setCurrentJob(MRXPFileJob job) {
        mCurrentJob = job;
    }

    /**
     * Stops the client job and clears mCurrentJob first, then the preview, copy and delete
     * processes, so the listing their observers start again on the cancel keeps running. Passing
     * true also clears the preview temp files; no argument or false keeps them.
     */
    public void cancelCurrentJob(boolean... clearPreviewCache) {
        if (mCurrentJob != null) {
            mRXPFileAsync.cancelJob(mCurrentJob);
        }
        mCurrentJob = null;
        liveProcessPreview().cancelTimer(true);
        liveProcessCopy().cancelTimer(true);
        liveProcessDelete().forceStop();
        if (clearPreviewCache.length > 0) {
            if (clearPreviewCache[0]) {
                liveProcessPreview().clearTmp();
            }
        }
    }

    /**
     * The check order sets priority when several jobs are active: preview, then copy, then delete.
     */
    public percentJob currentPercentJob() {
        if (liveProcessPreview().hasTimer()) {
            return percentJob.preview;
        }
        if (liveProcessCopy().hasTimer()) {
            return percentJob.copy;
        }
        if (liveProcessDelete().isRunning()) {
            return percentJob.delete;
        }
        return percentJob.none;
    }

    public LDProgress currentPercentProgress() {
        return mCurrentPercentProgress;
    }

    public LDShares liveShares() {
        if (mShares == null) {
            mShares = new LDShares();
        }
        return mShares;
    }

    public LDDirOpen liveDirOpen() {
        if (mDirOpen == null) {
            mDirOpen = new LDDirOpen(this);
        }
        return mDirOpen;
    }

    public LDProcessPreview liveProcessPreview() {
        if (mProcessPreview == null) {
            mProcessPreview = new LDProcessPreview(this);
        }
        return mProcessPreview;
    }

    public LDRename liveRename() {
        if (mRename == null) {
            mRename = new LDRename(this);
        }
        return mRename;
    }

    public LDDirCreate liveDirCreate() {
        if (mDirCreate == null) {
            mDirCreate = new LDDirCreate(this);
        }
        return mDirCreate;
    }

    public LDProcessDelete liveProcessDelete() {
        if (mProcessDelete == null) {
            mProcessDelete = new LDProcessDelete(this);
        }
        return mProcessDelete;
    }

    public LDProcessCopy liveProcessCopy() {
        if (mProcessCopy == null) {
            mProcessCopy = new LDProcessCopy(this);
        }
        return mProcessCopy;
    }

    public LDPath livePath() {
        if (mPath == null) {
            mPath = new LDPath(this);
        }
        return mPath;
    }

    public LDUI liveUI() {
        if (mUI == null) {
            mUI = new LDUI(this);
        }
        return mUI;
    }

    /**
     * Progress and speed are computed only when total bytes is above zero; otherwise both stay 0.
     * The fraction is truncated, e.g. 0.375 gives 37. The current item is reduced to its last path
     * component, and the snapshot is cached for currentPercentProgress.
     */
    LDProgress currentProgress() {
        int progress = 0;
        long speed = 0;

        MRXPFileJob job = currentJob();
        if (FTViewer.getRXPFileClient().JPDTotalBytes(job) > 0) {
            speed = FTViewer.getRXPFileClient().JPDAvgBytesPerSec(job);
            double pr = FTViewer.getRXPFileClient().JPDProgress(job);
            progress = (int) (pr * 100.);
        }
        NString pName = FTViewer.getRXPFileClient().JPDCurrentItem(job);
        String fileStr = null;
        if (pName != null) {
            NString file = pName.lastPathComponent();
            fileStr = file.jString();
        }
        mCurrentPercentProgress = new LDProgress(fileStr, progress, LDProgress.RESULT_PROGRESS, speed);
        return mCurrentPercentProgress;
    }

    /**
     * The remote root has no directory to open, so shares are loaded instead. The previous path is
     * dropped so that the next openDir on a real path is not skipped as a repeat.
     */
    public void fetchListData(boolean force) {
        final boolean onRemote = tab() == FTViewer.tabs.remote;
        final boolean onRoot = livePath().isRoot();
        if (onRemote && onRoot) {
            liveShares().load();
            liveDirOpen().dropPrevious();
        } else {
            liveDirOpen().openDir(livePath().path(), force);
        }
    }

    /**
     * stubName is shown when no item name is known, and progressName labels the bar. none has both
     * empty.
     */
    public enum percentJob {
        copy(NLocalized.localize("Copying...", "droid ft"), NLocalized.localize("Copying", "droid ft")),
        delete(NLocalized.localize("Deleting...", "droid ft"), NLocalized.localize("Deleting", "droid ft")),
        preview(NLocalized.localize("Opening...", "droid ft"), NLocalized.localize("Opening", "droid ft")),
        none("", "");

        String stubName;
        String progressName;

        percentJob(String s, String p) {
            stubName = s;
            progressName = p;
        }

        public String stubName() {
            return stubName;
        }

        public String progressName() {
            return progressName;
        }
    }
}
