package com.evnezo.android.remotix.FT;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.FT.LiveData.Tab.FileListFragmentVM;
import com.evnezo.android.remotix.FT.LiveData.Tab.LDProgress;
import com.evnezo.android.remotix.FT.LiveData.Tab.LDUI;
import com.evnezo.android.remotix.FT.LiveData.Viewer.FTViewerVM;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.SafeLLM;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.RXPFTUtils;
import com.evnezo.remotix.client.RXPFileDirEntry;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;

import java.io.File;
import java.net.URL;

/**
 * Base for one file-list tab. Subclasses supply the log id, the adapter, the label and the tab.
 * The per-tab state lives in a VM scoped to this fragment. The selection lives in the activity's
 * VM, so both tabs share it, and it records which tab it came from.
 */
public abstract class FileListFragment extends Fragment implements FileAdapter.adapter2Fragment {
    private static final String TAG = "FileListFragment";

    RecyclerView mListView;
    FileAdapter mAdapter;
    WebView mWebView;

    TextView mEmptyMessage;
    Button mEmptyButton;

    abstract String idMe();
    abstract FileAdapter makeAdapter();
    abstract String uiName();
    abstract FTViewer.tabs meTab();

    private String mInitPath = null;

    /**
     * Call this before the fragment is attached: onAttach hands mInitPath to livePath. It returns
     * this so it can be chained after construction.
     */
    FileListFragment initPath(String aPath) {
        FileListFragment self = this;
        self.mInitPath = aPath;
        return self;
    }

    FileListFragmentVM VM() {
        // tune(meTab()) runs on every lookup, not only when the VM is first created.
        FileListFragmentVM vm = ViewModelProviders.of(this).get(FileListFragmentVM.class);
        vm.tune(meTab());
        return vm;
    }

    private FTViewerVM FTViewerVM() {
        FileListFragment self = this;
        // The cast only holds while the fragment is attached to an FTViewer. When detached,
        // getActivity() is null.
        FTViewer activity = ((FTViewer)self.getActivity());
        return activity.VM();
    }

    void deletePressed() {
        FileListFragment self = this;

        if (self.isDetached()) return;

        // The dialog gets the count. A zero count only produces a toast showing 0, and no dialog.
        if (self.FTViewerVM().liveSelection().size() > 0) {
            DialogStore.showFTDelete(this, self.FTViewerVM().liveSelection().size());
        } else { //shouldn't happen
            RXApp.cToast(String.format(NLocalized.localize("Selected %d items", "droid ft zero selection msg"), 0));
        }
    }

    public void deleteConfirmed() {
        FileListFragment self = this;

        // Deletes everything in the shared selection. The result comes back through the
        // copy/delete observer set up in onCreate.
        self.VM().liveProcessDelete().deleteEmAll(self.FTViewerVM().liveSelection().asList());
    }

    void renamePressed() {
        FileListFragment self = this;

        if (self.isDetached()) return;

        // Rename acts only on lastPath, even when several items are selected.
        if (self.FTViewerVM().liveSelection().lastPath() != null) {
            DialogStore.showFTRename(this, self.FTViewerVM().liveSelection().lastPath());
        } else { //shouldn't happen
            RXApp.cToast(String.format(NLocalized.localize("Selected %d items", "droid ft zero selection msg"), 0));
        }
    }

    public boolean renameConfirmed(String path, String from, String to) {
        FileListFragment self = this;

        return self.VM().liveRename().rename(path, from, to);
    }

    void addPressed() {
        FileListFragment self = this;

        if (self.isDetached()) return;

        DialogStore.showFTAdd(this);
    }

    public boolean addConfirmed(String s) {
        FileListFragment self = this;

        // Null, empty or invalid names return false and create nothing. True only means the
        // request was sent; success or failure arrives through the liveDirCreate observer.
        if ((s == null) || s.isEmpty()) return false;

        NString name = NString.stringWithJString(s);
        if (!RXPFTUtils.isValidName(name)) return false;

        NString fullPath = self.VM().livePath().path().stringByAppendingPathComponent(name);

        self.VM().liveDirCreate().create(fullPath);
        return true;
    }

    void pastePressed() {
        FileListFragment self = this;

        if (self.isDetached()) return;

        NArray list = self.FTViewerVM().liveSelection().asNArray();

        NString destFolder = self.VM().livePath().path();

        // True when the selection came from the remote tab, whichever tab is receiving the paste.
        boolean iAmImportingToRemote = (self.FTViewerVM().liveSelection().tabOrigin() == FTViewer.tabs.remote);

        self.VM().liveProcessCopy().startCopy(list, destFolder, iAmImportingToRemote);
    }

    @Override
    public void onAttach(Context context) {
        FileListFragment self = this;
        super.onAttach(context);

        // onAttach runs before onCreate, so the path is set before the livePath observer is
        // registered.
        self.VM().livePath().initPath(self.mInitPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileListFragment self = this;
        super.onCreate(savedInstanceState);
        Log.d(TAG, self.idMe() + " in onCreate");

        self.VM().livePath().observe(self, aProgress -> {
            MemLog.d(TAG, self.idMe() + String.format(" livePath.observe [%s]", self.VM().livePath().path().jString()));

            IntegralDesigner.kick((FTViewer)self.getActivity(), self);
            // A path change reloads with false; the refreshes after a rename, create, copy or
            // delete pass true.
            self.VM().fetchListData(false);
        });

        self.VM().liveUI().observe(self, aProgress -> {
            MemLog.d(TAG, self.idMe() + String.format(" liveUI.observe [%s]", aProgress.fragmentUI().name()));

            IntegralDesigner.kick((FTViewer)self.getActivity(), self);
            switch (aProgress.fragmentUI()) {
                case showList:
                    // Leaving the content view removes the downloaded temp file and resets the
                    // preview.
                    self.VM().liveProcessPreview().clearTmp();
                    self.VM().liveProcessPreview().deactivate();
                    break;
                case showContent:
                    try {
                        String abs = self.VM().liveProcessPreview().path();
                        // The previewed file is loaded from its local path as a file: URL. Any
                        // failure falls back to the list view.
                        File f = new File(abs);
                        URL url = f.toURI().toURL();
                        String loc = url.toString();
                        self.mWebView.loadUrl(loc);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        self.VM().liveUI().setCurrent(LDUI.ui.showList);
                    }
                    break;
            }
        });

        self.VM().liveDirOpen().observe(self, aProgress -> {
            MemLog.d(TAG, self.idMe() + String.format(" liveDirOpen.observe [%d]", aProgress.result));

            // Entries are replaced for every result, including errors. Only 0 redraws the list and
            // restores the scroll position.
            self.mAdapter.setEntries(aProgress.dirs);

            switch (aProgress.result) {
                case 0:
                    self.adapterDataChanged();
                    self.setScrollProgressOnce();
                    break;
                case LDProgress.RESULT_INIT:
                    break;
                case LDProgress.RESULT_PERMISSION_ALERT: //permission denied
                    self.VM().liveUI().setCurrent(LDUI.ui.showPermissionAlert);
                    break;
                default:
                    break;
            }
        });

        self.VM().liveRename().observe(self, aProgress -> {
            MemLog.d(TAG, self.idMe() + String.format(" liveRename.observe [%d]", aProgress.result));

            switch (aProgress.result) {
                // The renamed paths no longer exist under their old names, so the selection is
                // dropped before the forced reload.
                case 0: self.FTViewerVM().liveSelection().drop(); self.VM().fetchListData(true); break;
                // 14 returns before deactivate, so liveRename stays active.
                case LDProgress.RESULT_LD_DEACTIVATED: return;
                case NResult.File_Exists: RXApp.cToast(NLocalized.localize("Folder or file with this name already exists", "ft droid message")); break;
                default:
                    NString msg = RXKeyStrings.translateError(aProgress.result, null);
                    if (msg != null) RXApp.cToast(msg.jString());
            }
            self.VM().liveRename().deactivate();
        });

        self.VM().liveDirCreate().observe(self, aProgress -> {
            MemLog.d(TAG, self.idMe() + String.format(" liveDirCreate.observe [%d]", aProgress.result));

            switch (aProgress.result) {
                case 0: self.VM().fetchListData(true); break;
                case LDProgress.RESULT_LD_DEACTIVATED: return;
                case NResult.File_Exists: RXApp.cToast(NLocalized.localize("Folder or file with this name already exists", "ft droid message")); break;
                default:
                    RXApp.cToast(NLocalized.localize("Failed to create folder", "ft droid message"));
            }
            self.VM().liveDirCreate().deactivate();
        });

        self.VM().liveProcessPreview().observe(self, aProgress -> {
            MemLog.d(TAG, self.idMe() + String.format(" liveProcessPreview.observe [%d]", aProgress.result));

            // 14 returns without the kick below. 10 and 12 change nothing here but still kick. 15
            // discards the temp file.
            switch (aProgress.result) {
                case 0: self.VM().liveUI().setCurrent(LDUI.ui.showContent); break;
                case LDProgress.RESULT_LD_DEACTIVATED: return;
                case LDProgress.RESULT_INIT:
                case LDProgress.RESULT_PROGRESS:
                    break;
                case LDProgress.RESULT_USER_CANCELLED:
                    self.VM().liveProcessPreview().clearTmp();
                    self.VM().liveProcessPreview().deactivate();
                    break;
                default:
                    NString msg = RXKeyStrings.translateError(aProgress.result, null);
                    if (msg != null) RXApp.cToast(msg.jString());
            }
            IntegralDesigner.kick((FTViewer)self.getActivity(), self);
        });

        // Copy and delete share this observer. A final result from either one deactivates both.
        Observer<LDProgress> copyDeleteObserver = (aProgress) -> {
            MemLog.d(TAG, self.idMe() + String.format(" liveProcess(Copy/Delete).observe [%d]", aProgress.result));

            switch (aProgress.result) {
                case 0: self.FTViewerVM().liveSelection().drop(); self.VM().fetchListData(true); break;
                case LDProgress.RESULT_LD_DEACTIVATED: return;
                case LDProgress.RESULT_USER_CANCELLED: self.VM().fetchListData(true); break;
                case LDProgress.RESULT_PROGRESS:
                case LDProgress.RESULT_INIT:
                    break;
                case LDProgress.RESULT_ERROR: RXApp.cToast(NLocalized.localize("Unknown error", "droid ft")); break;
                default:
                    NString msg = RXKeyStrings.translateError(aProgress.result, null);
                    if (msg != null) RXApp.cToast(msg.jString());
            }
            // 10, 12 and 14 leave both active. Every other result deactivates both, even though
            // only one of them reported.
            if ((aProgress.result != LDProgress.RESULT_PROGRESS) && (aProgress.result != LDProgress.RESULT_INIT) && (aProgress.result != LDProgress.RESULT_LD_DEACTIVATED)) {
                self.VM().liveProcessCopy().deactivate();
                self.VM().liveProcessDelete().deactivate();
            }
            IntegralDesigner.kick((FTViewer)self.getActivity(), self);
        };

        self.VM().liveProcessCopy().observe(self, copyDeleteObserver);
        self.VM().liveProcessDelete().observe(self, copyDeleteObserver);
    }

    private String myDesiredActivityTitle() {
        FileListFragment self = this;
        switch (self.VM().liveUI().current()) {
            case showList: return self.VM().livePath().makeActivityTitle();
            case showContent: return self.VM().liveProcessPreview().makeActivityTitle();
            case showPermissionAlert: return "Permission needed";
        }
        // Reached only if current() returns a value not handled above.
        return "File transfer";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileListFragment self = this;

        Log.d(TAG, self.idMe() + " in onCreateView");
        View v = inflater.inflate(R.layout.ft_list_fragment, container, false);

        self.mEmptyMessage = v.findViewById(R.id.emptyMessage);
        self.mEmptyButton = v.findViewById(R.id.emptyButton);

        self.mAdapter = self.makeAdapter();

        self.mListView = v.findViewById(R.id.recyclerView);
        // Tells the RecyclerView that changes to its items never change its own size.
        self.mListView.setHasFixedSize(true);
        self.mListView.setLayoutManager(new SafeLLM(RXApp.get()));
        self.mListView.setItemAnimator(new DefaultItemAnimator());
        self.mListView.setAdapter(self.mAdapter);

        self.mWebView = v.findViewById(R.id.wv);
        // Scale 1, together with overview mode and a wide viewport, opens the preview zoomed out
        // to fit the width. Built-in controls let the user zoom in.
        self.mWebView.setInitialScale(1);
        self.mWebView.getSettings().setLoadWithOverviewMode(true);
        self.mWebView.getSettings().setUseWideViewPort(true);
        self.mWebView.getSettings().setBuiltInZoomControls(true);

        // The placeholder text stays hidden until adapterDataChanged sets the visibility and the
        // real text.
        self.mEmptyMessage.setText("loading...");
        self.mEmptyMessage.setVisibility(View.GONE);
        self.mEmptyButton.setVisibility(View.GONE);

        return v;
    }

    void trySyncActivityTitle() {
        FileListFragment self = this;

        FTViewer activity = (FTViewer)self.getActivity();

        // Only the visible tab sets the action bar title, so updates in the background tab don't
        // overwrite it.
        if (activity.getVisibleFragment() == self) {
            String new_title = self.myDesiredActivityTitle();
            activity.getSupportActionBar().setTitle(new_title);
        }
    }

    boolean backHandled() {
        FileListFragment self = this;

        // Blanking the WebView first keeps the old preview from showing the next time content is
        // displayed.
        if (self.VM().liveUI().current() == LDUI.ui.showContent) {
            self.mWebView.loadUrl("about:blank");
            self.VM().liveUI().setCurrent(LDUI.ui.showList);
        } else {
            // Returns false only at root in list mode, so the activity handles Back itself.
            if (self.VM().livePath().isRoot()) return false;
            self.VM().livePath().treeLevelUp();
        }
        return true;
    }

    private void openFileOrSelect(View v) {
        FileListFragment self = this;

        if (self.isDetached()) return;

        RXPFileDirEntry e = ((RXPFileDirEntry) v.getTag());

        // Previews are downloaded into the app cache directory.
        String destFolder = RXApp.get().getCacheDir().getPath();

        // In selection mode, a tap toggles selection only in the tab that owns the selection. In
        // the other tab it opens the file.
        boolean origin_matches_us = (self.FTViewerVM().liveSelection().tabOrigin() == self.meTab());
        if (self.FTViewerVM().liveSelection().isInSelectionMode() && origin_matches_us) {
            self.itemLongClick(v);
        } else {
            self.VM().liveProcessPreview().getContent(e, destFolder);
        }
    }

    @Override
    public void itemClick(View v) {
        FileListFragment self = this;

        if (!(v.getTag() instanceof RXPFileDirEntry)) return; //ignore share
        if (((FTViewer)self.getActivity()).percentJob() != FileListFragmentVM.percentJob.none) return; //ignore clicks when fragment is showing overlay

        RXPFileDirEntry e = ((RXPFileDirEntry) v.getTag());
        // entry types: 1 = directory, 2 = file, 3 = symbolic link
        if (e.type() == RXPFileDirEntry.RXPFileType_Directory) {
            self.VM().livePath().addPath(e.name().jString());
        } else if (e.type() == RXPFileDirEntry.RXPFileType_SymbolicLink) {
            if (e.hasSymlinkTarget()) {
                // Symlink targets use the same type codes. A directory target is entered by the
                // link's own name, a file target is opened, and any other target type is ignored.
                if (e.symlinkTargetType() == RXPFileDirEntry.RXPFileType_Directory) {
                    self.VM().livePath().addPath(e.name().jString());
                } else if (e.symlinkTargetType() == RXPFileDirEntry.RXPFileType_Regular) {
                    self.openFileOrSelect(v);
                }
            } else {
                RXApp.cToast(NLocalized.localize("Broken symbolic link", "droid ft"));
            }
        } else {
            // Type 2 and any other unlisted type open the file or toggle its selection.
            self.openFileOrSelect(v);
        }
    }

    @Override
    public boolean itemLongClick(View v) {
        FileListFragment self = this;

        boolean is_remote = (self.meTab() == FTViewer.tabs.remote);

        //ignore remote top
        if (is_remote && self.VM().livePath().isRoot()) {
            return false;
        }

        boolean origin_matches_us = (self.FTViewerVM().liveSelection().tabOrigin() == self.meTab());
        // Starts selection mode or extends it within the owning tab. A long press in the other tab
        // is refused while a selection is active, so one selection never mixes entries from both
        // tabs.
        if (!self.FTViewerVM().liveSelection().isInSelectionMode() || origin_matches_us) {

            self.FTViewerVM().liveSelection().setSelectionMode(true, self.meTab());

            RXPFileDirEntry e = ((RXPFileDirEntry) v.getTag());
            // The selection stores full paths, not bare names.
            String full = self.VM().livePath().path2file(e.name().jString());
            self.FTViewerVM().liveSelection().change(full);
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void checkedChanged(CompoundButton buttonView, boolean aIsChecked) {
        FileListFragment self = this;

        // The checkbox tag is expected to hold the full path string.
        String full = (String)buttonView.getTag();
        self.FTViewerVM().liveSelection().set(full, aIsChecked);
    }

    @Override
    public boolean isRoot() {
        FileListFragment self = this;

        return self.VM().livePath().isRoot();
    }

    @Override
    public String addFullPath(String aShortPath) {
        FileListFragment self = this;

        return self.VM().livePath().path2file(aShortPath);
    }

    @Override
    public boolean shouldShowSelectionUI() {
        FileListFragment self = this;

        boolean origin_matches_us = (self.FTViewerVM().liveSelection().tabOrigin() == self.meTab());
        return self.FTViewerVM().liveSelection().isInSelectionMode() && origin_matches_us;
    }

    @Override
    public boolean isSelected(String aFullPath) {
        FileListFragment self = this;

        return self.FTViewerVM().liveSelection().has(aFullPath);
    }

    void adapterDataChanged() {
        FileListFragment self = this;

        self.mAdapter.notifyDataSetChanged();

        FileAdapter.state adapterState = self.mAdapter.state();
        self.mEmptyMessage.setVisibility(adapterState.emptyVisibility);

        String emptyText = adapterState.emptyMessage;
        // A non-zero status replaces the adapter's empty text with the translated error. If no
        // translation exists, the adapter's text is kept.
        if (self.VM().liveDirOpen().dirStatus() != 0) { //0 == OK
            NString error = RXKeyStrings.translateError(self.VM().liveDirOpen().dirStatus(), null);
            if (error != null) {
                emptyText = String.format(NLocalized.localize("Error: %s", "droid ft string"), error.jString());
            }
        }
        self.mEmptyMessage.setText(emptyText);
    }

    /**
     * Restores the saved position once, then resets it to -1 so later reloads don't jump back.
     * Position 0 is skipped because the list already starts there.
     */
    private void setScrollProgressOnce() {
        FileListFragment self = this;

        if ((self.VM().mFirstVisibleItemPosition > 0) && (self.mListView.getLayoutManager() != null)) {
            self.mListView.getLayoutManager().scrollToPosition(self.VM().mFirstVisibleItemPosition);
        }
        self.VM().mFirstVisibleItemPosition = -1;
    }

    @Override public void onPause() {
        FileListFragment self = this;

        super.onPause();
        if (self.mListView.getLayoutManager() != null) {
            // Stored in the VM so it outlives the view between onPause and the next directory
            // load.
            self.VM().mFirstVisibleItemPosition = ((LinearLayoutManager)self.mListView.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }
}
