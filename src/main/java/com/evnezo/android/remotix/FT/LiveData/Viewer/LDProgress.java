/*
 * Carries one change from FTViewerVM's streams to their observers. The tab constructor fills only
 * the tab, and the selection constructor fills only the event and the path list. An observer
 * should read only the getters that match the stream it listens to; for example, selectionEvent()
 * on a tab payload gives null.
 */
package com.evnezo.android.remotix.FT.LiveData.Viewer;

import com.evnezo.android.remotix.FT.FTViewer;

import java.util.List;

/**
 * Payload of the activity-wide streams of FTViewerVM: the current tab for liveTab, the event and
 * a snapshot of the selected paths for liveSelection. Fields the chosen constructor does not set
 * stay null.
 */
public class LDProgress {
    /**
     * drop: the selection was cleared and selection mode left. modeChanged: selection mode was
     * entered or left. changed: paths were added or removed.
     */
    public enum selectionEvent {
        drop,
        modeChanged,
        changed,
    }

    private FTViewer.tabs mTab;
    private selectionEvent mSelectionEvent;
    /**
     * Kept as given, without a copy; FTViewerVM hands over a new list for each event.
     */
    private List<String> mSelection;

    public LDProgress(FTViewer.tabs tab) {
        mTab = tab;
    }

    public LDProgress(selectionEvent event, List<String> selection) {
        mSelectionEvent = event;
        mSelection = selection;
    }

    public FTViewer.tabs tab() {
        return mTab;
    }

    public selectionEvent selectionEvent() {
        return mSelectionEvent;
    }

    /**
     * The selected full paths when the event happened.
     */
    public List<String> selection() {
        return mSelection;
    }
}
