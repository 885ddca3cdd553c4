package com.evnezo.android.remotix.FT.LiveData.Tab;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.FT.FTViewer;
import com.evnezo.remotix.client.MRXPFileClient;
import com.evnezo.remotix.client.MRXPFileJobSession;
import com.evnezo.remotix.client.MRXPFileJobWithResult;

/**
 * Drives one copy job and reports it as LDProgress values. While the job runs, a timer polls the
 * view model for progress.
 */
public class LDProcessCopy extends LDWithTimer {
    public LDProcessCopy(FileListFragmentVM vm) {
        super(vm);
    }

    @Override
    public int getTimerDelay() {
        return 333;
    }

    public void startCopy(NArray paths, NString targetPath, boolean isSend) {
        MRXPFileClient client = FTViewer.getRXPFileClient();

        // With missing input or no file client, nothing is posted and observers keep their last
        // value.
        if (paths == null || paths.count() == 0 || targetPath == null || client == null)
            return;

        MRXPFileJobSession job;

        if (isSend)
            job = client.startReceiveSession(paths, targetPath);
        else
            job = client.startSendSession(paths, targetPath);

        if (job == null) {
            setValue(new LDProgress(LDProgress.RESULT_ERROR));
            return;
        }

        // The callback is registered and the job stored before start(), so even a fast finish
        // reaches fileClientSessionJobCB and clears the current job.
        job.didFinishCB(this, "fileClientSessionJobCB", true);

        mVM.setCurrentJob(job);
        // INIT is set synchronously before the timer's first tick, which is posted asynchronously.
        setValue(new LDProgress(LDProgress.RESULT_INIT));
        startTimer();
        job.start();
    }

    public void fileClientSessionJobCB(MRXPFileJobWithResult job, int result, NString error) {
        // Passing false stops polling without emitting RESULT_USER_CANCELLED. The job's own result
        // is the final value.
        cancelTimer(false);
        mVM.setCurrentJob(null);
        setValue(new LDProgress(result));
    }
}
