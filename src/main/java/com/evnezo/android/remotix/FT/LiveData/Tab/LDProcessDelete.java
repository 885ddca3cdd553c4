package com.evnezo.android.remotix.FT.LiveData.Tab;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.MRXPFileJobWithResult;

import java.util.List;

/**
 * Deletes paths strictly one at a time. Each finished job triggers the next from its callback.
 */
public class LDProcessDelete extends LDVM {
    private boolean mRunning = false;

    public boolean isRunning() {
        return mRunning;
    }

    private boolean mForceStop = false;
    /**
     * Checked only between items, so the delete already running still completes.
     */
    public void forceStop() {
        mForceStop = true;
    }

    public LDProcessDelete(FileListFragmentVM vm) {
        super(vm);
    }

    private List<String> deleteQueue;
    private int deleteQueueLength;
    /**
     * The caller's list is kept and consumed in place by remove(0), so it ends up emptied. An
     * empty list posts nothing and leaves mRunning unchanged.
     */
    public void deleteEmAll(List<String> absolutePaths) {
        deleteQueue = absolutePaths;
        deleteQueueLength = absolutePaths.size();
        if (deleteQueue.size() > 0) {
            mRunning = true;
            mForceStop = false;
            setValue(new LDProgress(LDProgress.RESULT_INIT));
            manageQueue();
        }
    }

    private void manageQueue() {
        if (deleteQueue.size() > 0 && !mForceStop) {
            String next = deleteQueue.get(0);
            deleteQueue.remove(0);
            delete(next);
        } else {
            mRunning = false;
            // 0 is the success code once the queue has drained.
            setValue(new LDProgress(mForceStop ? LDProgress.RESULT_USER_CANCELLED : 0));
        }
    }

    private void delete(String absolutePath) {
        NString p = NString.stringWithJString(absolutePath);

        MRXPFileJobWithResult job = mVM.rxpFileAsync().deleteAsync(p);
        job.didFinishCB(this, "fileClientDeleteJobCB", true);

        mVM.setCurrentJob(job);
        String name = NString.stringWithJString(absolutePath).lastPathComponent().jString();
        // The item is removed before this runs. With 4 paths the first shows (1 - 3/4) * 100 = 25
        // and the last shows 100.
        int percent = (int) ((1 - (float) deleteQueue.size() / deleteQueueLength) * 100);

        mVM.mCurrentPercentProgress = new LDProgress(name, percent, LDProgress.RESULT_PROGRESS, 0);
        setValue(mVM.mCurrentPercentProgress);

        job.start();
    }

    void fileClientDeleteJobCB(MRXPFileJobWithResult job, int result, NString error) {
        mVM.setCurrentJob(null);

        if (result == 0) {
            manageQueue();
        } else {
            mRunning = false;
            setValue(new LDProgress(result));
        }
    }
}
