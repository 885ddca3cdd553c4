package com.evnezo.android.remotix.FT;

import android.view.View;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.FT.LiveData.Tab.FileListFragmentVM;
import com.evnezo.android.remotix.FT.LiveData.Tab.LDProgress;
import com.evnezo.android.remotix.FT.LiveData.Tab.LDUI;
import com.evnezo.android.remotix.PermissionManager;
import com.evnezo.crashreporter.MemLog;

/**
 * Stateless helper that maps a tab's UI state and the running percent job onto FTViewer's shared
 * views. Each handled state sets the visibility of the views it uses, so calling it again after
 * any state change repaints from scratch.
 */
abstract class IntegralDesigner {
    private final static String TAG = "IntegralDesigner";

    /**
     * Returns without touching any view when either object is null or the fragment is not
     * attached.
     */
    static void kick(FTViewer ftViewer, FileListFragment fileListFragment) {
        if (ftViewer == null || fileListFragment == null || !fileListFragment.isAdded()) {
            MemLog.d(TAG, "kick FAIL");
            return;
        }
        LDUI.ui ui = fileListFragment.VM().liveUI().current();
        FileListFragmentVM.percentJob percents = ftViewer.percentJob();
        MemLog.d(TAG, String.format("kick ui[%s] and percents[%s]", ui.name(), percents.name()));

        // Unhandled states leave every view as it was; only the title sync below still runs.
        switch (ui) {
            case showContent:
                ftViewer.mToolbarRoot.setVisibility(View.GONE);
                ftViewer.mProgressRoot.setVisibility(View.GONE);
                if (fileListFragment.meTab() == FTViewer.tabs.remote) {
                    ftViewer.showThisAppBarButtons(new FTViewer.menu[]{FTViewer.menu.savePreview});
                } else {
                    ftViewer.hideAllAppBarButtons();
                }
                fileListFragment.mWebView.setVisibility(View.VISIBLE);
                fileListFragment.mListView.setVisibility(View.GONE);
                break;
            case showList:
                // A running percent job takes precedence over the list and selection toolbar,
                // which then shows progress instead.
                if (percents == FileListFragmentVM.percentJob.none) {
                    kickList(ftViewer, fileListFragment);
                } else {
                    kickTick(ftViewer, fileListFragment);
                }
                break;
            case showPermissionAlert:
                ftViewer.mToolbarRoot.setVisibility(View.GONE);
                ftViewer.mProgressRoot.setVisibility(View.GONE);
                ftViewer.showThisAppBarButtons(new FTViewer.menu[]{FTViewer.menu.refresh});
                fileListFragment.mWebView.setVisibility(View.GONE);
                fileListFragment.mListView.setVisibility(View.GONE);
                fileListFragment.mEmptyMessage.setVisibility(View.VISIBLE);
                fileListFragment.mEmptyButton.setVisibility(View.VISIBLE);
                fileListFragment.mEmptyMessage.setText(NLocalized.localize("Please grant external storage permission and reconnect", "android no permission for ft"));
                // The listener is replaced on every call, so only one handler stays attached.
                fileListFragment.mEmptyButton.setOnClickListener(v -> PermissionManager.launchPermissionSettings(fileListFragment.getContext()));
                break;
            default:
                break;
        }
        // Runs for every state, including the default branch.
        fileListFragment.trySyncActivityTitle();
    }

    /**
     * In selection mode the tab that started the selection offers get, edit and delete. The other
     * tab is the target and offers only drop.
     */
    private static void kickList(FTViewer ftViewer, FileListFragment fileListFragment) {
        fileListFragment.mWebView.setVisibility(View.GONE);
        fileListFragment.mListView.setVisibility(View.VISIBLE);
        ftViewer.mProgressRoot.setVisibility(View.GONE);
        if (ftViewer.VM().liveSelection().isInSelectionMode()) {
            ftViewer.mToolbarRoot.setVisibility(View.VISIBLE);
            // Fallback text for a selection of size 0, where neither size branch below matches.
            String text = NLocalized.localize("No selection", "droid ft resource");
            boolean onSelectedTab = ftViewer.VM().liveSelection().tabOrigin() == fileListFragment.meTab();
            if (onSelectedTab) {
                MemLog.d(TAG, "kickList onSelectedTab");
                ftViewer.mTBGet.setVisibility(View.VISIBLE);
                ftViewer.mTBDrop.setVisibility(View.GONE);
                ftViewer.mTBEdit.setVisibility(View.VISIBLE);
                ftViewer.mTBDelete.setVisibility(View.VISIBLE);
                if (ftViewer.VM().liveSelection().size() == 1) {
                    // Singular or plural is chosen by size: 1 gives "Selected 1 item", 3 gives
                    // "Selected 3 items".
                    text = String.format(NLocalized.localize("Selected %d item", "droid ft resource"), ftViewer.VM().liveSelection().size());
                } else if (ftViewer.VM().liveSelection().size() > 1) {
                    text = String.format(NLocalized.localize("Selected %d items", "droid ft resource"), ftViewer.VM().liveSelection().size());
                }
                ftViewer.showThisAppBarButtons(new FTViewer.menu[]{FTViewer.menu.selectAll, FTViewer.menu.refresh});
            } else {
                MemLog.d(TAG, "kickList not-onSelectedTab");
                ftViewer.mTBGet.setVisibility(View.GONE);
                ftViewer.mTBDrop.setVisibility(View.VISIBLE);
                ftViewer.mTBEdit.setVisibility(View.GONE);
                ftViewer.mTBDelete.setVisibility(View.GONE);
                if (ftViewer.VM().liveSelection().size() == 1) {
                    text = String.format(NLocalized.localize("Drop %d item here", "droid ft resource"), ftViewer.VM().liveSelection().size());
                } else if (ftViewer.VM().liveSelection().size() > 1) {
                    text = String.format(NLocalized.localize("Drop %d items here", "droid ft resource"), ftViewer.VM().liveSelection().size());
                }
                showAllPossibleViewerMenu(ftViewer, fileListFragment);
            }
            ftViewer.mTBText.setText(text);
        } else {
            MemLog.d(TAG, "kickList no selection");
            ftViewer.mToolbarRoot.setVisibility(View.GONE);
            showAllPossibleViewerMenu(ftViewer, fileListFragment);
        }
    }

    /**
     * The remote root lists shares (see fetchListData), so only refresh is offered there.
     * Everywhere else select-all and folder creation are offered too.
     */
    private static void showAllPossibleViewerMenu(FTViewer ftViewer, FileListFragment fileListFragment) {
        boolean isRemote = fileListFragment.meTab() == FTViewer.tabs.remote;
        boolean isRoot = fileListFragment.VM().livePath().isRoot();
        if (isRemote && isRoot) {
            ftViewer.showThisAppBarButtons(new FTViewer.menu[]{FTViewer.menu.refresh});
        } else {
            ftViewer.showThisAppBarButtons(new FTViewer.menu[]{FTViewer.menu.refresh, FTViewer.menu.selectAll, FTViewer.menu.addFolder});
        }
    }

    private static void kickTick(FTViewer ftViewer, FileListFragment fileListFragment) {
        MemLog.d(TAG, "kickTick");
        // While a job runs, all app bar buttons and all four toolbar actions are hidden, leaving
        // only the text and the progress views.
        ftViewer.hideAllAppBarButtons();
        ftViewer.mToolbarRoot.setVisibility(View.VISIBLE);
        ftViewer.mTBGet.setVisibility(View.GONE);
        ftViewer.mTBDrop.setVisibility(View.GONE);
        ftViewer.mTBEdit.setVisibility(View.GONE);
        ftViewer.mTBDelete.setVisibility(View.GONE);

        ftViewer.mProgressRoot.setVisibility(View.VISIBLE);
        LDProgress tick = ftViewer.percentProgress();
        // With no progress snapshot yet, the progress root is shown but the bar and labels keep
        // their previous values.
        if (tick == null) {
            return;
        }
        ftViewer.mProgressBar.setProgress(tick.progress);
        ftViewer.mProgressPercentLabel.setText(String.format("%d%%", tick.progress));
        ftViewer.mProgressLabel.setText(ftViewer.percentJob().progressName());

        String speedSuffix = "";
        final boolean isCopyJob = ftViewer.percentJob() == FileListFragmentVM.percentJob.copy;
        final boolean isPreviewJob = ftViewer.percentJob() == FileListFragmentVM.percentJob.preview;
        // Speed is shown only for copy and preview jobs, and only when it is above zero.
        if (isCopyJob || isPreviewJob) {
            if (tick.speed > 0) {
                speedSuffix = String.format(" (%s/s)", FileAdapter.genSizeInfo(tick.speed));
            }
        }

        String final_string;

        // Until an item name is known, the job's stub text such as "Copying..." is shown instead.
        if (tick.currentName == null) {
            final_string = ftViewer.percentJob().stubName();
        } else {
            final_string = String.format("%s", tick.currentName);
        }
        final_string += speedSuffix;

        ftViewer.mTBText.setText(final_string);
    }
}
