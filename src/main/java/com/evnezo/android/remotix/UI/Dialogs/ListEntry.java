package com.evnezo.android.remotix.UI.Dialogs;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.android.remotix.RemotixUtils;
import com.evnezo.android.remotix.ServerListWrapper;

/**
 * One dialog row. resourceID is used only by textImage rows.
 */
public class ListEntry {
    public String text;
    public enum enType {
        justText,
        textRadioButton,
        textCheckBox,
        textImage
    }
    public enType type;
    public boolean selected;
    public int resourceID;

    public ListEntry(enType _type, String _text, boolean _selected, int _resourceID) {
        type = _type;
        text = _text;
        selected = _selected;
        resourceID = _resourceID;
    }

    /**
     * Plain text row that is not selected and has resourceID 0.
     */
    public ListEntry(String _text) {
        this(enType.justText, _text, false, 0);
        text = _text;
    }

    public static ListEntry[] genArray(String[] strings) {
        return genArray(enType.justText, strings, null, null);
    }

    /**
     * Marks only selectedIndex. For 3 strings and index 1 this gives {false, true, false}. An
     * out-of-range index such as -1 leaves every row unselected.
     */
    public static ListEntry[] genArray(String[] strings, int selectedIndex) {
        boolean[] selected = new boolean[strings.length];
        for (int i = 0; i < strings.length; i++) {
            selected[i] = (i == selectedIndex);
        }
        return genArray(enType.textRadioButton, strings, selected, null);
    }

    public static ListEntry[] genArray(NArray strings, int selectedIndex) {
        return genArray(RemotixUtils.toStringArray(strings.jObjectArray()), selectedIndex);
    }

    /** selected holds an NNumber bool per string. */
    public static ListEntry[] genArray(NArray strings, NArray selected) {
        boolean[] b = new boolean[(int) selected.count()];
        for (int i = 0; i < b.length; i++)
            b[i] = ((NNumber) selected.objectAtIndex(i)).boolValue();
        return genArray(RemotixUtils.toStringArray(strings.jObjectArray()), b);
    }

    public static ListEntry[] genArray(String[] strings, boolean[] selected) {
        return genArray(enType.textCheckBox, strings, selected, null);
    }

    public static ListEntry[] genArray(String[] strings, boolean[] selected, int[] resourceIDs) {
        return genArray(enType.textImage, strings, selected, resourceIDs);
    }

    /**
     * When not null, selected and resourceIDs must be at least as long as strings, or indexing
     * throws. When null, rows get false and -1.
     */
    private static ListEntry[] genArray(enType type, String[] strings, boolean[] selected, int[] resourceIDs) {
        ListEntry[] listEntries = new ListEntry[strings.length];
        for (int i = 0; i < strings.length; i++) {
            listEntries[i] = new ListEntry(type, strings[i], selected != null ? selected[i] : false, resourceIDs == null ? -1 : resourceIDs[i]);
        }
        return listEntries;
    }

    /**
     * Category UIDs and names are paired by index, so the names array must be at least as long as
     * the UIDs array.
     */
    public static ListEntry[] genCategoriesArray(NArray selectedCatUIDs) {
        return genCategoriesArray(RemotixUtils.toStringArray(selectedCatUIDs.jObjectArray()));
    }

    public static ListEntry[] genCategoriesArray(String[] selectedCatUIDs) {
        String[] categoryUIDs = ServerListWrapper.getCategoriesUIDs();
        String[] categoryNames = ServerListWrapper.getCategoriesNames();

        ListEntry[] listEntries = new ListEntry[categoryUIDs.length];
        for (int i = 0; i < categoryUIDs.length; i++) {
            listEntries[i] = new ListEntry(enType.textCheckBox, categoryNames[i], contains(selectedCatUIDs, categoryUIDs[i]), -1);
        }

        return listEntries;
    }

    /**
     * A null selection matches nothing. Matching ignores case, and a null element in the selection
     * throws.
     */
    private static boolean contains(String[] selectedCatUIDs, String catUID) {
        if (selectedCatUIDs == null) {
            return false;
        }
        for (int i = 0; i < selectedCatUIDs.length; i++) {
            if (selectedCatUIDs[i].equalsIgnoreCase(catUID)) {
                return true;
            }
        }
        return false;
    }
}
