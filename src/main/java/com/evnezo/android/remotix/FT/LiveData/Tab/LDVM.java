package com.evnezo.android.remotix.FT.LiveData.Tab;

import androidx.lifecycle.LiveData;

/**
 * Base for the tab's LiveData streams, sharing the owning view model.
 */
public abstract class LDVM extends LiveData<LDProgress> {

    protected final FileListFragmentVM mVM;

    public LDVM(FileListFragmentVM vm) {
        this.mVM = vm;
    }

    public void deactivate() {
        // setValue, so callers must be on the main thread.
        setValue(new LDProgress(LDProgress.RESULT_LD_DEACTIVATED));
    }
}
