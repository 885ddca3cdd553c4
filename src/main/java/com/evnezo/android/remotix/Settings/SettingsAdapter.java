/*
 * Lists the rows of the settings model SettingsFragment edits in a ListView. reload picks the
 * model from RXApp's store by kind and keeps the row keys from ModelUtils.getModel as a plain
 * array. Each row's type, caption and value are then looked up through ModelUtils.item against
 * that model each time a view is drawn. The array is a snapshot, so rows added to or removed from
 * the model show only after the five-argument notifyDataSetChanged.
 */
package com.evnezo.android.remotix.Settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.settings.RXGatewaySettings;

import java.util.HashMap;

/**
 * The rows of the model SettingsFragment edits: section headers, switches for bool rows, and a
 * caption with the value for every other row. The rows are read again on each
 * notifyDataSetChanged(kind, ...).
 */
public class SettingsAdapter extends BaseAdapter {
    /**
     * The view types must run from 0 to getViewTypeCount()-1, as BaseAdapter requires.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_BOOL = 1;
    private static final int VIEW_TYPE_VALUE = 2;

    private int mModelKind;
    /**
     * Starts empty, so getCount is 0 before the first reload and for a kind with no model.
     */
    private Object[] mItems = new Object[0];

    public SettingsAdapter(int modelKind, boolean newModel, boolean liveModel, HashMap<Object, Object> optionsMap) {
        reload(modelKind, newModel, liveModel, optionsMap);
    }

    /** The model of a kind, as SettingsFragment.myModel() picks it. */
    private static RXSettingsModel modelOfKind(int kind) {
        switch (kind) {
            // Kinds 0, 1, 4 and 5 share editScreenModel, so only one of them can be edited at a
            // time.
            case 0: case 1: case 4: case 5: return RXApp.editScreenModel;
            case 2: return RXApp.editScreenGatewayModel;
            case 3: return RXApp.editScreenSubModel;
            // An unknown kind gives null, and reload then shows no rows.
            default: return null;
        }
    }

    private RXSettingsModel model() {
        return modelOfKind(mModelKind);
    }

    private void reload(int modelKind, boolean newModel, boolean liveModel, HashMap<Object, Object> optionsMap) {
        mModelKind = modelKind;
        RXSettingsModel model = model();
        // Positions in the list index this array, so getItem(3) is the fourth key that getModel
        // returned.
        mItems = model == null ? new Object[0] : ModelUtils.getModel(model, modelKind, liveModel, newModel, optionsMap).jObjectArray();
    }

    public void notifyDataSetChanged(int modelKind, boolean newModel, boolean liveModel, HashMap<Object, Object> optionsMap) {
        // The rows are reloaded before the base notify, so the redraw sees the new count and
        // items.
        reload(modelKind, newModel, liveModel, optionsMap);
        notifyDataSetChanged();
    }

    /** The rows, by position. */
    public Object[] jModel() {
        return mItems;
    }

    @Override public int getCount() {
        return mItems.length;
    }

    @Override public Object getItem(int position) {
        return mItems[position];
    }

    @Override public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item across a reload.
        return position;
    }

    @Override public int getViewTypeCount() {
        // Must match the three VIEW_TYPE values, so the ListView keeps one recycle pool per layout
        // and a convertView always has the layout its view type needs.
        return 3;
    }

    @Override public int getItemViewType(int position) {
        // The type is compared ignoring case; every type other than sectionHeader or bool,
        // including an unknown one, gets the value layout.
        String type = ModelUtils.item.getRXSettingType(model(), mItems[position]);
        if (type.equalsIgnoreCase("sectionHeader"))
            return VIEW_TYPE_HEADER;
        if (type.equalsIgnoreCase("bool"))
            return VIEW_TYPE_BOOL;
        return VIEW_TYPE_VALUE;
    }

    @Override public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked.
        return getItemViewType(position) != VIEW_TYPE_HEADER;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        View v = convertView;
        // A convertView is only reused for the same view type (see getViewTypeCount), so it
        // already has the right layout and is only refilled.
        if (v == null) {
            int layout;
            switch (viewType) {
                case VIEW_TYPE_HEADER: layout = R.layout.settings_item_header; break;
                case VIEW_TYPE_BOOL: layout = R.layout.settings_item_bool; break;
                default: layout = R.layout.settings_item; break;
            }
            v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        final RXSettingsModel model = model();
        final Object item = mItems[position];

        TextView title = v.findViewById(R.id.settingTitle);
        title.setText(ModelUtils.item.getCaption(model, item));

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                break;
            case VIEW_TYPE_BOOL: {
                NObject value = ModelUtils.item.getNObjectValue(model, item);
                SwitchCompat sw = v.findViewById(R.id.settingSwitch);
                // A value that is not an NNumber, such as an unset one, shows the switch as off.
                sw.setChecked(value instanceof NNumber && ((NNumber) value).boolValue());
                // the row handles the click (SettingsFragment), so the switch only shows the state
                sw.setClickable(false);
                sw.setFocusable(false);
                break;
            }
            default: {
                TextView valueView = v.findViewById(R.id.settingValue);
                String text = valueText(model, item);
                valueView.setText(text);
                // A row with no text hides the value line instead of leaving it empty.
                valueView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
                break;
            }
        }
        return v;
    }

    /** What a row shows under its caption: secrets as dots, an unset value as the hint. */
    private static String valueText(RXSettingsModel model, Object item) {
        String type = ModelUtils.item.getRXSettingType(model, item);
        // Lower-cased so that, for example, "masterPassword" and "sshServer" reach their cases.
        switch (type.toLowerCase()) {
            case "password":
            case "masterpassword": {
                String value = ModelUtils.item.getStringValue(model, item, false);
                // Always six dots whatever the length, so the length of the secret never shows; an
                // empty secret gives "", which hides the value line.
                return value.isEmpty() ? "" : "\u2022\u2022\u2022\u2022\u2022\u2022";
            }
            case "sshserver":
            case "rdgatewayuid": {
                NObject uid = ModelUtils.item.getNObjectValue(model, item);
                // A value that is not an NString counts as no gateway and shows "(none)".
                if (!(uid instanceof NString))
                    return NLocalized.localize("(none)", "[droid] gateway editor 1st option");
                // The original type (case ignored) picks the list to search: SSH servers for
                // sshServer, RD gateways otherwise.
                RXGatewaySettings g = type.equalsIgnoreCase("sshServer")
                        ? ServerListWrapper.getServerList().findSSHServer((NString) uid)
                        : ServerListWrapper.getServerList().findRDGServer((NString) uid);
                // A UID that matches no stored gateway shows nothing.
                return g == null ? "" : g.name().jString();
            }
            case "privatekey":
            case "submodel":
            case "button":
                // These rows show their caption only.
                return "";
            default: {
                String value = ModelUtils.item.getStringValue(model, item, false);
                // An unset value shows the row's hint instead; for example, an empty field with
                // hint "auto" shows "auto".
                return value.isEmpty() ? ModelUtils.item.getHint(model, item) : value;
            }
        }
    }
}
