/*
 * Builds and binds the rows that the scanner editor and the main screen's navigator share. A
 * scannerLoc tells bindViewHolder what to draw: header rows take their title from the group, and
 * scanner rows look up their scanner by index in ServerListWrapper.getScanners(group). The
 * application value decides the navigator-only parts, namely the header's edit button and the mark
 * on the scanner the main screen shows. createViewHolder and bindViewHolder must be given the same
 * viewType convention (1 for a header, anything else for a scanner row).
 */
package com.evnezo.android.remotix.Settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.MainActivity;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.R;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import java.util.ArrayList;

/**
 * The rows shared by the scanner lists (the editor and the main screen's navigator): group headers
 * (viewType 1) and scanner rows (viewType 2). A scanner row's root carries the scanner's UID
 * (String) as its tag and the given click listener. In the navigator a header's edit button opens
 * the editor of its group.
 */
public class ScannersAdapterGeneral {

    public enum application {
        editor,
        navigator
    }

    /** Where a row points: its view type, its group and, for a scanner row, its index in the group. */
    public static class scannerLoc {
        /**
         * -1 means no scanner; any index outside the group's list makes bindViewHolder blank the
         * row.
         */
        public int scannerIndexServerList = -1;
        /**
         * 1 is a header; createViewHolder builds a scanner row for any other value.
         */
        public int viewType = 1;
        public ServerListWrapper.listMode group = ServerListWrapper.listMode.unknown;
        public boolean needDivider = false;

        public scannerLoc() {
        }
    }

    static class headerHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View edit;

        headerHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            edit = itemView.findViewById(R.id.headerEdit);
        }
    }

    public static class scannerHolder extends RecyclerView.ViewHolder {
        public View root;
        public View divider;
        public View cover;
        public TextView name;
        /** The last non-idle ItemTouchHelper state, kept by the editor's drag handling. */
        public int lastActionState;

        scannerHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            divider = itemView.findViewById(R.id.divider);
            cover = itemView.findViewById(R.id.cover);
            name = itemView.findViewById(R.id.name);
        }
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any viewType other than 1 gets a scanner row, so an unexpected value still produces a
        // usable holder.
        if (viewType == 1)
            return new headerHolder(inflater.inflate(R.layout.scanners_header_item, parent, false));
        return new scannerHolder(inflater.inflate(R.layout.scanners_list_item, parent, false));
    }

    public static void bindViewHolder(RecyclerView.ViewHolder holder, scannerLoc loc, View.OnClickListener clickListener, application app) {
        if (holder instanceof headerHolder) {
            // The allNearby group is titled "Scanners"; every other group, unknown included, is
            // titled "Groups".
            String title = loc.group == ServerListWrapper.listMode.allNearby
                    ? NLocalized.localize("Scanners", "[droid] scanners list header")
                    : NLocalized.localize("Groups", "[droid] scanners list header");
            ((headerHolder) holder).name.setText(title);
            View edit = ((headerHolder) holder).edit;
            edit.setVisibility(app == application.navigator ? View.VISIBLE : View.GONE);
            // The visibility and the listener are both set on every bind, so a recycled header
            // never keeps the other application's button. The lambda captures loc, so the editor
            // opens on this header's own group.
            edit.setOnClickListener(app != application.navigator ? null : v ->
                    v.getContext().startActivity(ScannersEditorActivity.getStartIntentForMode(v.getContext(), loc.group)));
            return;
        }
        if (!(holder instanceof scannerHolder))
            return;
        scannerHolder sh = (scannerHolder) holder;

        ArrayList<RXNetScanner> list = ServerListWrapper.getScanners(loc.group);
        // The index is checked against the current list, which may have shrunk since loc was made.
        // An out-of-range or -1 index clears the text, the tag and the listener, so a recycled row
        // neither shows an old scanner nor passes one on when clicked.
        if (loc.scannerIndexServerList < 0 || loc.scannerIndexServerList >= list.size()) {
            sh.name.setText("");
            sh.root.setTag(null);
            sh.root.setOnClickListener(null);
            return;
        }
        RXNetScanner scanner = list.get(loc.scannerIndexServerList);
        NString name = scanner.localizedName();
        sh.name.setText(name == null ? "" : name.jString());

        String uid = scanner.scannerUID().jString();
        // The click listener receives root as its view, so it can read the scanner's UID from this
        // tag.
        sh.root.setTag(uid);
        sh.root.setOnClickListener(clickListener);
        sh.divider.setVisibility(loc.needDivider ? View.VISIBLE : View.GONE);

        // the navigator marks the scanner the main screen shows
        boolean selected = false;
        // The UIDs are compared ignoring case. The editor never marks a row, and with no
        // MainActivity instance nothing is marked either. setActivated runs on every bind, which
        // clears the mark left on a recycled row.
        if (app == application.navigator) {
            MainActivity main = MainActivity.currentInstance();
            selected = main != null && uid.equalsIgnoreCase(main.getSelectedScannerUID().jString());
        }
        sh.root.setActivated(selected);
    }
}
