package com.evnezo.android.remotix.FT.LiveData.Tab;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.FT.FTViewer;

import java.util.ArrayList;

public class LDPath extends LDVM {
    private ArrayList<String> mPath = new ArrayList<>();

    public LDPath(FileListFragmentVM vm) {
        super(vm);
    }

    /**
     * Root depth differs by tab: the remote root is an empty list, while the local root is the
     * single element seeded by initPath.
     */
    public boolean isRoot() {
        if (mVM.tab() == FTViewer.tabs.remote) {
            return mPath.size() == 0;
        } else {
            return mPath.size() == 1;
        }
    }

    public void treeLevelUp() {
        if (mPath.size() > 0) {
            mPath.remove(mPath.size() - 1);
        }
        setValue(new LDProgress(mPath));
    }

    /**
     * Elements are joined as path components, e.g. ["a", "b"] gives "a/b".
     */
    public NString path() {
        NString res = NString.string();
        for (int i = 0; i < mPath.size(); ++i) {
            res = res.stringByAppendingPathComponent(NString.stringWithJString(mPath.get(i)));
        }
        return res;
    }

    public String path2file(String fileName) {
        final NString file = path().stringByAppendingPathComponent(NString.stringWithJString(fileName));
        return file.jString();
    }

    /**
     * A null item is not added, but observers are still notified.
     */
    public void addPath(String item) {
        if (item != null) {
            mPath.add(item);
        }
        setValue(new LDProgress(mPath));
    }

    /**
     * Seeds only an empty path; later calls are ignored.
     */
    public void initPath(String item) {
        if (mPath.size() == 0) {
            addPath(item);
        }
    }

    /**
     * Falls back to "File transfer" at the root or when the path is empty.
     */
    public String makeActivityTitle() {
        String title = "File transfer";
        if (mPath != null && mPath.size() > 0 && !isRoot()) {
            title = mPath.get(mPath.size() - 1);
        }
        return title;
    }
}
