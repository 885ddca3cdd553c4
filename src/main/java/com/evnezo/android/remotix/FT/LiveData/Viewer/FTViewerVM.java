/*
 * Holds the file transfer viewer's state for the whole activity. LDTab streams the visible tab,
 * and LDSelection streams the selected paths; both emit LDProgress objects. Callers change state
 * only through the streams' own methods. Those methods update the plain fields first and then call
 * setValue, so an observer reading the getters sees the same state as the payload. Because of
 * setValue, every changing call must run on the main thread.
 */
package com.evnezo.android.remotix.FT.LiveData.Viewer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.FT.FTViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity-wide view model of FTViewer: which tab is shown and the selection, which both tabs
 * share. Both streams are created on first access and are used on the main thread only.
 */
public class FTViewerVM extends ViewModel {
    private LDTab mTab;
    private LDSelection mSelection;

    /**
     * Made on the first call, so every screen asking this view model shares one stream and its
     * observers.
     */
    public LDTab liveTab() {
        if (mTab == null) {
            mTab = new LDTab();
        }
        return mTab;
    }

    public LDSelection liveSelection() {
        if (mSelection == null) {
            mSelection = new LDSelection();
        }
        return mSelection;
    }

    /**
     * The current tab, local until set. A value is posted only when the tab changes, so the pager
     * following it does not loop back through onPageSelected.
     */
    public static class LDTab extends LiveData<LDProgress> {
        /**
         * Starts as local without posting, so an observer gets nothing until the tab really
         * changes.
         */
        private FTViewer.tabs mCurrent = FTViewer.tabs.local;

        public FTViewer.tabs currentTab() {
            return mCurrent;
        }

        public void setCurrentTab(FTViewer.tabs tab) {
            // A null tab is ignored as well. For example, setCurrentTab(local) right after
            // construction posts nothing.
            if (tab == null || tab == mCurrent) return;
            mCurrent = tab;
            setValue(new LDProgress(tab));
        }

        public void swapTab() {
            // The target always differs from the current tab, so a swap always posts.
            setCurrentTab(mCurrent == FTViewer.tabs.local ? FTViewer.tabs.remote : FTViewer.tabs.local);
        }
    }

    /**
     * Full paths selected in one tab, the origin tab, kept in the order they were selected. The
     * origin stays as it was after the selection is dropped or the mode is left, so observers can
     * tell which tab's list to redraw. Every change posts an LDProgress with its event.
     */
    public static class LDSelection extends LiveData<LDProgress> {
        /**
         * Insertion order matters here: change and set append new paths at the end, and lastPath
         * reads the end.
         */
        private final ArrayList<String> mPaths = new ArrayList<>();
        private boolean mSelectionMode = false;
        private FTViewer.tabs mOrigin = FTViewer.tabs.local;

        public int size() {
            return mPaths.size();
        }

        public boolean isInSelectionMode() {
            return mSelectionMode;
        }

        public FTViewer.tabs tabOrigin() {
            return mOrigin;
        }

        /**
         * Entering the mode for a tab starts an empty selection there, unless that tab is already
         * selecting. Leaving it clears the selection.
         */
        public void setSelectionMode(boolean selectionMode, FTViewer.tabs tab) {
            if (selectionMode) {
                // Asking again for the tab already selecting keeps its paths and posts nothing.
                // Asking for the other tab discards the paths selected there.
                if (mSelectionMode && mOrigin == tab) return;
                mPaths.clear();
                mOrigin = tab;
                mSelectionMode = true;
            } else {
                // Leaving when the mode is already off posts nothing.
                if (!mSelectionMode) return;
                mPaths.clear();
                mSelectionMode = false;
            }
            post(LDProgress.selectionEvent.modeChanged);
        }

        /**
         * Toggles selection mode: leaves it if on (whichever tab asks), else enters it for tab.
         */
        public void invertMode(FTViewer.tabs tab) {
            setSelectionMode(!mSelectionMode, tab);
        }

        /**
         * Clears the selection and leaves selection mode.
         */
        public void drop() {
            // Unlike setSelectionMode(false), this posts drop even when the mode is already off
            // and nothing is selected.
            mPaths.clear();
            mSelectionMode = false;
            post(LDProgress.selectionEvent.drop);
        }

        /**
         * Selects fullPath, or unselects it if it is selected.
         */
        public void change(String fullPath) {
            if (fullPath == null) return;
            // ArrayList.remove returns false when the path is absent, so one call decides between
            // removing and adding. For example, change("/a") twice leaves the list as it was and
            // posts changed both times.
            if (!mPaths.remove(fullPath)) {
                mPaths.add(fullPath);
            }
            post(LDProgress.selectionEvent.changed);
        }

        /**
         * Posts only when the selection changes, so rebinding a row with its own state is silent.
         */
        public void set(String fullPath, boolean selected) {
            if (fullPath == null) return;
            if (selected == mPaths.contains(fullPath)) return;
            if (selected) {
                mPaths.add(fullPath);
            } else {
                mPaths.remove(fullPath);
            }
            post(LDProgress.selectionEvent.changed);
        }

        public boolean has(String fullPath) {
            return mPaths.contains(fullPath);
        }

        /**
         * The most recently selected path, or null when nothing is selected.
         */
        public String lastPath() {
            return mPaths.isEmpty() ? null : mPaths.get(mPaths.size() - 1);
        }

        /**
         * A new list; the caller may change it.
         */
        public List<String> asList() {
            return new ArrayList<>(mPaths);
        }

        /**
         * The selected paths as NStrings.
         */
        public NArray asNArray() {
            // Built afresh on each call, in selection order, so later changes to the selection do
            // not reach it.
            NMutableArray array = NMutableArray.mutableArray();
            for (String p : mPaths) {
                array.addObject(NString.stringWithJString(p));
            }
            return array;
        }

        private void post(LDProgress.selectionEvent event) {
            // Each event carries its own copy of the paths, so an observer that reads it later
            // still sees the selection as it was when posted.
            setValue(new LDProgress(event, new ArrayList<>(mPaths)));
        }
    }
}
