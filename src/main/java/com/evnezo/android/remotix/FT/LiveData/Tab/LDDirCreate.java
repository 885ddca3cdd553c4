package com.evnezo.android.remotix.FT.LiveData.Tab;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.MRXPFileJobWithResult;

public class LDDirCreate extends LDVM {
    public LDDirCreate(FileListFragmentVM vm) {
        super(vm);
    }

    /**
     * The job is registered as current so cancelCurrentJob can stop it. The callback clears it and
     * publishes the result code.
     */
    public void create(NString path) {
        MRXPFileJobWithResult job = mVM.rxpFileAsync().createDirAsync(path, false);
        job.didFinishCB(this, "fileClientCreateDirJob", true);
        mVM.setCurrentJob(job);
        job.start();
    }

    void fileClientCreateDirJob(MRXPFileJobWithResult job, int result, NString path) {
        mVM.setCurrentJob(null);
        setValue(new LDProgress(result));
    }
}
