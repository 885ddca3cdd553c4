package com.evnezo.android.remotix.FT.LiveData.Tab;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.MRXPFileJobWithResult;
import com.evnezo.remotix.client.RXPFTUtils;

public class LDRename extends LDVM {
    public LDRename(FileListFragmentVM vm) {
        super(vm);
    }

    /**
     * Returns true if names match, posting nothing. Returns false only for an invalid new name.
     * Otherwise true means the move started, and its outcome arrives later as a value.
     */
    public boolean rename(String dirPath, String oldName, String newName) {
        if (oldName.equals(newName))
            return true;

        NString n = NString.stringWithJString(newName);
        // Validated before any path is built, so an invalid name never reaches the client.
        if (!RXPFTUtils.isValidName(n)) {
            return false;
        }

        NString dir = NString.stringWithJString(dirPath);
        NString pathFrom = dir.stringByAppendingPathComponent(NString.stringWithJString(oldName));
        NString pathTo = dir.stringByAppendingPathComponent(n);

        MRXPFileJobWithResult job = mVM.rxpFileAsync().moveAsync(pathFrom, pathTo);
        job.didFinishCB(this, "fileClientMoveJobCB", true);

        mVM.setCurrentJob(job);

        job.start();
        return true;
    }

    void fileClientMoveJobCB(MRXPFileJobWithResult job, int result, NString error) {
        mVM.setCurrentJob(null);
        setValue(new LDProgress(result));
    }
}
