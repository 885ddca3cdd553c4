package com.evnezo.android.remotix.FT.LiveData.Tab;

import androidx.lifecycle.LiveData;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.android.remotix.FT.FTViewer;
import com.evnezo.remotix.client.MRXPFileClient;
import com.evnezo.remotix.client.MRXPFileJobShares;
import com.evnezo.remotix.client.RXPFileClientShare;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the share list. null means loading or nothing to show.
 */
public class LDShares extends LiveData<List<RXPFileClientShare>> {
    private MRXPFileJobShares mSharesJob;

    public void load() {
        MRXPFileClient client = FTViewer.getRXPFileClient();

        if (client != null) {
            mSharesJob = client.sharesAsync();
            mSharesJob.didFinishCB(this, "didFinishSharesCB", true);
            // null is posted before start() so observers can show a loading state.
            setValue(null);
            mSharesJob.start();
        }
    }

    /**
     * result is not checked. Entries of other types are skipped.
     */
    public void didFinishSharesCB(MRXPFileJobShares job, int result, NArray array) {
        long count = array.count();

        List<RXPFileClientShare> list = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            NObject obj = array.objectAtIndex(i);
            if (obj instanceof RXPFileClientShare)
                list.add((RXPFileClientShare) obj);
        }

        // An empty result posts nothing, so observers keep the null from load().
        if (list.size() > 0)
            setValue(list);
    }
}
