package com.evnezo.android.remotix.Settings;

import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

/**
 * The in-session menu of the viewer, shown by SettingsFragment as model kind 1. Its items come with
 * the viewer; until then the menu has none.
 */
public class RXViewerMenu extends RXSettingsModel {

    public interface settingsListener {
        void onNeedDiscardButton();
    }

    /** The viewer's menu items, by id. */
    public enum viewerMenu {
        ;

        /** The item with this id; null when there is none. */
        public static viewerMenu findById(String id) {
            for (viewerMenu m : values())
                if (m.name().equals(id))
                    return m;
            return null;
        }
    }

    private settingsListener mListener;
    private boolean mNeedDiscardButton = false;

    public RXViewerMenu(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    public void setListener(settingsListener listener) {
        mListener = listener;
    }

    /** Whether the menu has something the discard button would drop. */
    public boolean needDiscardButton() {
        return mNeedDiscardButton;
    }
}
