/*
 * Describes the viewer's in-session menu as a settings model. The constructor registers one row
 * per viewerMenu constant, with the constant's name as key and its title as caption. settingsModel
 * then lists those names in enum order, leaving out the pointer locker unless pointer capture
 * exists and the app setting asks for it. The listener and the discard flag are only stored and
 * read here.
 */
package com.evnezo.android.remotix.Settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

/**
 * The in-session menu of the viewer, shown by SettingsFragment as model kind 1. Each row is one of
 * the viewer's actions (type keyTypeViewerMenuItem, keyed by its name), which the fragment hands
 * to Viewer.onMenuClick. A row's value, when the viewer sets one, shows under its caption (the
 * mouse mode's current mode).
 */
public class RXViewerMenu extends RXSettingsModel {

    public interface settingsListener {
        void onNeedDiscardButton();
    }

    /** The viewer's menu items, by id. */
    public enum viewerMenu {
        keyboard("Keyboard"),
        extKeyboard("Extended keys"),
        mouseMode("Mouse mode"),
        pointerLocker("Lock mouse pointer"),
        settings("Connection settings"),
        disconnect("Disconnect");

        /**
         * The caption that the constructor passes to describe for this item's row.
         */
        final String title;

        viewerMenu(String title) {
            this.title = title;
        }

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
        // Every item is described, pointerLocker included, so its row is known to the model
        // whenever settingsModel chooses to list it.
        for (viewerMenu m : viewerMenu.values())
            describe(m.name(), "keyTypeViewerMenuItem", m.title, null, null, null);
    }

    public void setListener(settingsListener listener) {
        mListener = listener;
    }

    /** Whether the menu has something the discard button would drop. */
    public boolean needDiscardButton() {
        return mNeedDiscardButton;
    }

    /** The items; the pointer locker only where pointer capture exists and its button is asked for in the app settings. */
    @Override
    public NArray settingsModel(NString modelName, NDictionary params) {
        // A new array is built on each call, so the pointer-lock preference is read again and a
        // changed setting shows the next time the menu is built.
        NMutableArray a = NMutableArray.mutableArray();
        for (viewerMenu m : viewerMenu.values())
            if (m != viewerMenu.pointerLocker || (RXApp.IS_POINTERLOCK_AVAILABLE && RXSharedPreferences.isPointerLockShowUI()))
                a.addObject(NString.stringWithJString(m.name()));
        return a;
    }
}
