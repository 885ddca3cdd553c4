/*
 * Bridges the settings editor and an RXSettingsModel, turning model rows into captions, hints,
 * input kinds and display text, and editor choices back into model values. getModel builds the
 * params dictionary and asks the model for its rows. The nested item methods each resolve a row to
 * its NString key, fetch the row's description dictionary and read one field of it, returning
 * empty text rather than null where the model is silent. The list methods extend this to selects:
 * values, captions, positions and multi-choice flags stay index-aligned, so a position from one is
 * used to look up the others and to write the chosen value back.
 */
package com.evnezo.android.remotix.Settings;

import android.util.SparseBooleanArray;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.ListEntry;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import java.util.HashMap;

/**
 * Reads and writes the rows of a settings model for the editor.
 *
 * getModel gives the model's rows, as settingsModel() lists them. A row ("item") is the setting's
 * key: a String (what NArray.jObjectArray makes of an NString) or an NString. Everything
 * else about a row comes from the model's typeAndValuesForKey(key) (see RXSettingsModel): the row
 * type, the caption ("title", else the key through KeyLocalized), the hint, the values a select
 * may take ("values") and their captions ("titles", else each value through KeyLocalized).
 * Values are read and written with valueForKey / setValueForKey.
 */
public class ModelUtils {
    /**
     * The description fields are looked up with NString keys, built once from the model's key
     * constants.
     */
    private static final NString TYPE = NString.stringWithJString(RXSettingsModel.kTypeKey);
    private static final NString TITLE = NString.stringWithJString(RXSettingsModel.kTitleKey);
    private static final NString HINT = NString.stringWithJString(RXSettingsModel.kHintKey);
    private static final NString VALUES = NString.stringWithJString(RXSettingsModel.kValuesKey);
    private static final NString TITLES = NString.stringWithJString(RXSettingsModel.kTitlesKey);

    /**
     * The model's rows. kind is SettingsFragment's model kind (4, a scanner, asks for the scanner
     * model); liveModel, newModel and the options go to settingsModel() as params "live", "new"
     * and the options' String keys. Never null.
     */
    public static NArray getModel(RXSettingsModel model, int kind, boolean liveModel, boolean newModel, HashMap<Object, Object> options) {
        if (model == null)
            return NMutableArray.mutableArray();
        // Only the scanner kind names a sub-model; every other kind passes a null name and gets
        // the model's default rows.
        NString name = kind == SettingsScreenDirector.KIND_SCANNER ? NString.stringWithJString(RXNetScanner.kNetScannerModelFull) : null;
        NMutableDictionary params = NMutableDictionary.mutableDictionary();
        // live and new are put first, so an option whose key is "live" or "new" is set after them
        // and replaces them.
        params.setObjectForKey(NNumber.numberWithBool(liveModel), NString.stringWithJString("live"));
        params.setObjectForKey(NNumber.numberWithBool(newModel), NString.stringWithJString("new"));
        if (options != null) {
            for (HashMap.Entry<Object, Object> e : options.entrySet()) {
                // Option keys that are not Strings, and values toNObject cannot convert, are
                // dropped without notice: {"port": 22, 7: "x", "t": 1L} sends only port.
                if (!(e.getKey() instanceof String))
                    continue;
                NObject v = toNObject(e.getValue());
                if (v != null)
                    params.setObjectForKey(v, NString.stringWithJString((String) e.getKey()));
            }
        }
        NArray rows = model.settingsModel(name, params);
        // A model that returns null rows still yields an empty array, so callers need no null
        // check.
        return rows != null ? rows : NMutableArray.mutableArray();
    }

    /**
     * Converts only NObject, String, Boolean and Integer; anything else, such as a Long, a Double
     * or null, gives null.
     */
    private static NObject toNObject(Object o) {
        if (o instanceof NObject)
            return (NObject) o;
        if (o instanceof String)
            return NString.stringWithJString((String) o);
        if (o instanceof Boolean)
            return NNumber.numberWithBool((Boolean) o);
        if (o instanceof Integer)
            return NNumber.numberWithInt((Integer) o);
        return null;
    }

    public static class item {
        /** The row's key; null for an object that is no row. */
        static NString key(Object item) {
            if (item instanceof String)
                return NString.stringWithJString((String) item);
            if (item instanceof NString)
                return (NString) item;
            return null;
        }

        static NDictionary description(RXSettingsModel model, Object item) {
            NString k = key(item);
            return (model == null || k == null) ? null : model.typeAndValuesForKey(k);
        }

        /**
         * A field that is missing or not an NString gives null, which the getters turn into "" or
         * a fallback.
         */
        static String text(NDictionary d, NString field) {
            if (d == null)
                return null;
            NObject o = d.objectForKey(field);
            return o instanceof NString ? ((NString) o).jString() : null;
        }

        public static String getRXSettingName(Object item) {
            NString k = key(item);
            return k == null ? null : k.jString();
        }

        /** The row type; "" for a key the model does not describe. */
        public static String getRXSettingType(RXSettingsModel model, Object item) {
            String t = text(description(model, item), TYPE);
            return t == null ? "" : t;
        }

        /**
         * A model title wins and is localized as a caption; without one the key itself goes
         * through KeyLocalized, and an unusable row gives "".
         */
        public static String getCaption(RXSettingsModel model, Object item) {
            String title = text(description(model, item), TITLE);
            if (title != null)
                return NLocalized.localize(title, "[droid] settings item caption");
            String name = getRXSettingName(item);
            return name == null ? "" : KeyLocalized.localize(name);
        }

        public static String getHint(RXSettingsModel model, Object item) {
            String hint = text(description(model, item), HINT);
            return hint == null ? "" : NLocalized.localize(hint, "[droid] settings item hint");
        }

        /** The dialog input kind for a row type: "number", "password", "address" or "text". */
        public static String getEditType(String rxSettingType) {
            if (rxSettingType == null)
                return "text";
            // The match ignores case, so "masterPassword" and "masterpassword" both give
            // "password", and any unknown type falls back to "text".
            switch (rxSettingType.toLowerCase()) {
                case "int":
                    return "number";
                case "password":
                case "masterpassword":
                    return "password";
                case "ipaddress":
                    return "address";
                default:
                    return "text";
            }
        }

        public static NObject getNObjectValue(RXSettingsModel model, Object item) {
            NString k = key(item);
            return (model == null || k == null) ? null : model.valueForKey(k);
        }

        /** The options a sub-model editor gets; rows carry none in this build (see the class comment). */
        public static HashMap<Object, Object> getModelOptions(Object item) {
            return null;
        }

        /**
         * The value as text: text as it is (through KeyLocalized when localized), a number in
         * decimal, a select's value by its caption, a list joined with ", "; "" when unset.
         */
        public static String getStringValue(RXSettingsModel model, Object item, boolean localized) {
            // The order of checks matters: a select is shown by its caption first, and only when
            // its value is not among the values does it fall through to the plain formatting
            // below. For values [a, b] with titles [A, B] and value b, position 1 gives "B".
            NObject v = getNObjectValue(model, item);
            if (v == null)
                return "";
            String type = getRXSettingType(model, item);
            if (type.equalsIgnoreCase("select") || type.equalsIgnoreCase("imageSelect") || type.equalsIgnoreCase("serverListCategory")) {
                int pos = list.getPosition(model, item);
                NArray titles = list.getStrings(model, item);
                if (pos >= 0 && pos < titles.count())
                    return titles.objectAtIndex(pos).toString();
            }
            // The plural group type skips the select branch above and is shown by group names
            // rather than UIDs; a non-array value falls through to the plain formatting.
            if (type.equalsIgnoreCase("serverListCategories") && v instanceof NArray)
                return list.categoryNames((NArray) v);
            if (v instanceof NString) {
                String s = ((NString) v).jString();
                // Localization applies only to non-empty text, so an unset string stays "".
                return localized && !s.isEmpty() ? KeyLocalized.localize(s) : s;
            }
            if (v instanceof NNumber)
                return ((NNumber) v).stringValue().jString();
            if (v instanceof NArray) {
                StringBuilder b = new StringBuilder();
                NArray a = (NArray) v;
                // Elements are joined in stored order; only NString elements are localized, others
                // use String.valueOf.
                for (long i = 0; i < a.count(); i++) {
                    if (i > 0)
                        b.append(", ");
                    NObject o = a.objectAtIndex(i);
                    b.append(localized && o instanceof NString ? KeyLocalized.localize(o.toString()) : String.valueOf(o));
                }
                return b.toString();
            }
            return "";
        }

        /** itemOrName is a row or a key (String). */
        public static void setValue(RXSettingsModel model, Object itemOrName, NObject value) {
            // A null model, or an item that is neither String nor NString, stores nothing.
            NString k = key(itemOrName);
            if (model != null && k != null)
                model.setValueForKey(value, k);
        }

        public static void setBool(RXSettingsModel model, Object item, boolean value) {
            setValue(model, item, NNumber.numberWithBool(value));
        }

        public static class list {
            /** The values the row may take; the groups' UIDs for a group choice. Never null. */
            static NArray values(RXSettingsModel model, Object item) {
                // Group types ignore the description and take the current group UIDs from
                // ServerListWrapper, so their values follow the server list rather than the model.
                String type = getRXSettingType(model, item);
                if (type.equalsIgnoreCase("serverListCategory") || type.equalsIgnoreCase("serverListCategories"))
                    return stringArray(ServerListWrapper.getCategoriesUIDs());
                NDictionary d = description(model, item);
                NObject o = d == null ? null : d.objectForKey(VALUES);
                return o instanceof NArray ? (NArray) o : NMutableArray.mutableArray();
            }

            static NMutableArray stringArray(String[] strings) {
                NMutableArray a = NMutableArray.mutableArray();
                for (String s : strings)
                    a.addObject(NString.stringWithJString(s));
                return a;
            }

            /** The groups among uids, by name; any other scanner's UID is left out. */
            static String categoryNames(NArray uids) {
                // UIDs match ignoring case and only over the indexes both arrays share, and with a
                // repeated UID the last match names it. An unmatched UID adds nothing: [g1, x, g2]
                // with g1 and g2 known gives their two names joined by ", ".
                String[] all = ServerListWrapper.getCategoriesUIDs();
                String[] names = ServerListWrapper.getCategoriesNames();
                StringBuilder b = new StringBuilder();
                for (long i = 0; i < uids.count(); i++) {
                    String uid = uids.objectAtIndex(i).toString();
                    String name = null;
                    for (int j = 0; j < all.length && j < names.length; j++)
                        if (all[j].equalsIgnoreCase(uid))
                            name = names[j];
                    if (name == null)
                        continue;
                    if (b.length() > 0)
                        b.append(", ");
                    b.append(name);
                }
                return b.toString();
            }

            /** The index of the current value among the values; -1 when it is none of them. */
            public static int getPosition(RXSettingsModel model, Object item) {
                NObject v = getNObjectValue(model, item);
                if (v == null)
                    return -1;
                // The value is found by equality in the values array, and the long index is
                // narrowed to int.
                return (int) values(model, item).indexOfObject(v);
            }

            /** The captions of the values (NStrings), in their order. */
            public static NArray getStrings(RXSettingsModel model, Object item) {
                String type = getRXSettingType(model, item);
                // Group captions are the group names, aligned with the UIDs values() returns for
                // the same types.
                if (type.equalsIgnoreCase("serverListCategory") || type.equalsIgnoreCase("serverListCategories"))
                    return stringArray(ServerListWrapper.getCategoriesNames());
                NArray values = values(model, item);
                NDictionary d = description(model, item);
                NObject t = d == null ? null : d.objectForKey(TITLES);
                NMutableArray out = NMutableArray.mutableArray();
                // One caption per value even when titles is shorter: with values [a, b, c] and two
                // titles, the third caption is c through KeyLocalized; extra titles are ignored.
                for (long i = 0; i < values.count(); i++) {
                    if (t instanceof NArray && i < ((NArray) t).count())
                        out.addObject(NString.stringWithJString(NLocalized.localize(((NArray) t).objectAtIndex(i).toString(), "[droid] settings value")));
                    else
                        out.addObject(NString.stringWithJString(KeyLocalized.localize(values.objectAtIndex(i).toString())));
                }
                return out;
            }

            /**
             * For a group choice (serverListCategories), the chosen groups' UIDs, as
             * ListEntry.genCategoriesArray takes them; for a multiSelect, the values' captions.
             */
            public static NArray getMultiStrings(RXSettingsModel model, Object item) {
                if (getRXSettingType(model, item).equalsIgnoreCase("serverListCategories")) {
                    NObject v = getNObjectValue(model, item);
                    // The stored UIDs go out unchanged; a value that is not an array gives an
                    // empty list.
                    return v instanceof NArray ? (NArray) v : NMutableArray.mutableArray();
                }
                return getStrings(model, item);
            }

            /** For a multiSelect, whether each value is among the chosen (NNumber bools). */
            public static NArray getMultiBooleans(RXSettingsModel model, Object item) {
                NArray values = values(model, item);
                NObject v = getNObjectValue(model, item);
                NArray chosen = v instanceof NArray ? (NArray) v : NMutableArray.mutableArray();
                NMutableArray out = NMutableArray.mutableArray();
                // Flags follow the values' order: values [a, b, c] with chosen [c] give [false,
                // false, true]; chosen entries that are not among the values are ignored.
                for (long i = 0; i < values.count(); i++)
                    out.addObject(NNumber.numberWithBool(chosen.indexOfObject(values.objectAtIndex(i)) >= 0));
                return out;
            }

            /** Rows with the values' captions and, from the description's "images" (NNumbers), their drawables. */
            public static ListEntry[] getImageSelectEntries(RXSettingsModel model, Object item, int selected) {
                NArray titles = getStrings(model, item);
                int n = (int) titles.count();
                String[] strings = new String[n];
                boolean[] checked = new boolean[n];
                int[] images = new int[n];
                NDictionary d = description(model, item);
                NObject im = d == null ? null : d.objectForKey(NString.stringWithJString("images"));
                // The entry count comes from the captions; a selected index of -1 or out of range
                // checks nothing, and a missing or non-number image gives 0.
                for (int i = 0; i < n; i++) {
                    strings[i] = titles.objectAtIndex(i).toString();
                    checked[i] = i == selected;
                    NObject img = im instanceof NArray && i < ((NArray) im).count() ? ((NArray) im).objectAtIndex(i) : null;
                    images[i] = img instanceof NNumber ? ((NNumber) img).intValue() : 0;
                }
                return ListEntry.genArray(strings, checked, images);
            }

            /** Stores the checked values (positions of the values) as an NArray. */
            public static void setMultiChecked(RXSettingsModel model, Object item, SparseBooleanArray checked) {
                NArray values = values(model, item);
                NMutableArray chosen = NMutableArray.mutableArray();
                // The chosen array follows the values' order, not the order of checking, and a
                // null checked array stores an empty array, clearing the value.
                for (int i = 0; i < values.count(); i++)
                    if (checked != null && checked.get(i))
                        chosen.addObject(values.objectAtIndex(i));
                setValue(model, item, chosen);
            }

            public static void setSingleSelected(RXSettingsModel model, Object item, int index) {
                NArray values = values(model, item);
                // An index outside the values, such as -1, leaves the stored value untouched.
                if (index >= 0 && index < values.count())
                    setValue(model, item, values.objectAtIndex(index));
            }
        }
    }
}
