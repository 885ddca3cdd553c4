package com.evnezo.android.remotix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.NLocalized;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Drawer menu list. Rows come from two fixed tables: the main menu, plus the logout inset in
 * logout mode. Changes are animated with DiffUtil against the previous rebuild.
 */
public class MainDrawerMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MainServerListFragment";

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_DIVIDER = 3;

    /**
     * Identity and content strings from the last rebuild. While this is null, the next rebuild
     * falls back to a full refresh.
     */
    private ArrayList<Pair<UIDiffCallback.trueUID, String>> mLastItemsUIDsCache = null;

    /**
     * Each pair is a stable id and the row. The id, not the list position, identifies a row
     * between rebuilds.
     */
    private ArrayList<Pair<Integer, menuItem>> mCurrentData = null;
    private final ArrayList<Pair<Integer, menuItem>> mainMenu = new ArrayList<>();
    private final ArrayList<Pair<Integer, menuItem>> logoutMenuInset = new ArrayList<>();

    private WeakReference<MainDrawerFragment> mainDrawerFragment;
    private final RecyclerView mRecyclerView;


    public class itemHolder extends RecyclerView.ViewHolder {

        TextView drawerMenuItemName;
        ImageView drawerMenuItemIcon;

        public itemHolder(View itemView) {
            super(itemView);
            drawerMenuItemName = itemView.findViewById(R.id.drawerMenuItemName);
            drawerMenuItemIcon = itemView.findViewById(R.id.drawerMenuItemIcon);
        }
    }


    public class headerHolder extends RecyclerView.ViewHolder {
        TextView drawerMenuHeaderName;

        public headerHolder(View itemView) {
            super(itemView);
            drawerMenuHeaderName = itemView.findViewById(R.id.drawerMenuHeaderName);
        }

    }

    public class dividerHolder extends RecyclerView.ViewHolder {
        public dividerHolder(View itemView) {
            super(itemView);
        }
    }



    /**
     * Captions are localized once, when the enum is first loaded. A later locale change does not
     * update them.
     */
    public static enum menuItem {
        divider(VIEW_TYPE_DIVIDER, null, 0),

        headerSocial(VIEW_TYPE_HEADER, NLocalized.localize("Social", "[droid] drawer menu item"), 0),
        headerSupport(VIEW_TYPE_HEADER, NLocalized.localize("Support", "[droid] drawer menu item"), 0),

        itemQC(VIEW_TYPE_ITEM, NLocalized.localize("Quick Connect", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_qc),
        itemSettings(VIEW_TYPE_ITEM, NLocalized.localize("Preferences", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_settings),


        itemFacebook(VIEW_TYPE_ITEM, NLocalized.localize("Like Remotix on Facebook", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_facebook),
        itemTwitter(VIEW_TYPE_ITEM, NLocalized.localize("Follow @evnezo", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_twitter),

        itemNews(VIEW_TYPE_ITEM, NLocalized.localize("What's New", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_whatsnew),
        iteHelp(VIEW_TYPE_ITEM, NLocalized.localize("Help", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_help),
        itemFeedback(VIEW_TYPE_ITEM, NLocalized.localize("Send feedback", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_feedback),

        itemAbout(VIEW_TYPE_ITEM, NLocalized.localize("About", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_about),
        itemPrivacy(VIEW_TYPE_ITEM, NLocalized.localize("Privacy", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_privacy_policy),


        itemCloudLogout(VIEW_TYPE_ITEM, NLocalized.localize("Logout Remotix Cloud", "[droid] drawer menu item"), R.drawable.ic_drawer_icon_logout);

        int viewType;
        String caption;
        int iconResource;

        menuItem(int viewType, String caption, int iconResource) {
            this.viewType = viewType;
            this.caption = caption;
            this.iconResource = iconResource;
        }

        /**
         * The id becomes the identity string and caption plus icon the content string. For
         * example, divider under id 8 gives "8" and "null0".
         */
        public Pair<UIDiffCallback.trueUID, String> makeCache(Integer positionInMainCollection) {
            String cleanUid = String.valueOf(positionInMainCollection);
            String cacheString = this.caption + String.valueOf(iconResource);
            return new Pair<>(new UIDiffCallback.trueUID(cleanUid), cacheString);
        }
    }

    public MainDrawerMenuAdapter(MainDrawerFragment parent, RecyclerView listView) {
        super();
        // Ids must stay unique across both tables. The two dividers differ only by id (4 and 8),
        // and the logout rows use 21 and 22.
        mainMenu.add(new Pair<>(1, menuItem.itemQC));
        mainMenu.add(new Pair<>(2, menuItem.itemSettings));
        mainMenu.add(new Pair<>(4, menuItem.divider));
        mainMenu.add(new Pair<>(5, menuItem.headerSocial));
        mainMenu.add(new Pair<>(6, menuItem.itemFacebook));
        mainMenu.add(new Pair<>(7, menuItem.itemTwitter));
        mainMenu.add(new Pair<>(8, menuItem.divider));
        mainMenu.add(new Pair<>(9, menuItem.headerSupport));
        mainMenu.add(new Pair<>(10, menuItem.itemNews));
        mainMenu.add(new Pair<>(11, menuItem.iteHelp));
        mainMenu.add(new Pair<>(12, menuItem.itemFeedback));
        mainMenu.add(new Pair<>(14, menuItem.itemAbout));


        logoutMenuInset.add(new Pair<>(21, menuItem.itemCloudLogout));

        logoutMenuInset.add(new Pair<>(22, menuItem.divider));

        mainDrawerFragment = new WeakReference<>(parent);

        mRecyclerView = listView;
        smartRebuild();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rvh = null;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View itemViewHeader = layoutInflater.inflate(R.layout.drawer_menu_header, parent, false);

                return new headerHolder(itemViewHeader);


            case VIEW_TYPE_ITEM: {
                View itemViewMain = layoutInflater.inflate(R.layout.drawer_menu_item, parent, false);
                // Only item rows get the click listener, so headers and dividers ignore taps. Once
                // the fragment is gone, none is attached.
                if (mainDrawerFragment.get() != null) {
                    itemViewMain.setOnClickListener(mainDrawerFragment.get());
                }
                return new itemHolder(itemViewMain);
            }


            case VIEW_TYPE_DIVIDER:
                View itemViewDivider = layoutInflater.inflate(R.layout.drawer_menu_divider, parent, false);

                return new dividerHolder(itemViewDivider);


        }
        // Reached only for an unknown view type.
        return rvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dividers have nothing to bind.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER: {
                headerHolder hHolder = (headerHolder) holder;
                hHolder.drawerMenuHeaderName.setText(mCurrentData.get(position).second.caption);
                break;
            }
            case VIEW_TYPE_ITEM: {
                itemHolder iHolder = (itemHolder) holder;
                iHolder.drawerMenuItemIcon.setImageResource(mCurrentData.get(position).second.iconResource);
                iHolder.drawerMenuItemName.setText(mCurrentData.get(position).second.caption);

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCurrentData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mCurrentData.get(position).second.viewType;
    }

    public menuItem getMenuItem(int position) {
        return mCurrentData.get(position).second;
    }

    /**
     * Rebuilds the rows from the current mode. The logout rows go first, above the main menu, and
     * only in logoutMenu mode.
     */
    public void smartRebuild() {
        mCurrentData = new ArrayList<>();

        if (mainDrawerFragment.get() != null) {
            if (mainDrawerFragment.get().mCurrentMode == MainDrawerFragment.mode.logoutMenu) {
                for (int i = 0; i < logoutMenuInset.size(); i++) {
                    mCurrentData.add(logoutMenuInset.get(i));
                }
            }
        }
        for (int i = 0; i < mainMenu.size(); i++) {
            mCurrentData.add(mainMenu.get(i));
        }

        // production of mLastItemsUIDsCache done here
        ArrayList<Pair<UIDiffCallback.trueUID, String>> tempUIDsArray = new ArrayList<>();
        if (true) {
            int itemCount = mCurrentData.size();
            for (int i = 0; i < itemCount; i++) {
                Pair<Integer, menuItem> entry = mCurrentData.get(i);
                tempUIDsArray.add(entry.second.makeCache(entry.first));
            }
        }

        // The first rebuild has no previous snapshot to diff against.
        if (!MainDrawerFragment.USE_DIFF_ANIMATION || mLastItemsUIDsCache == null) {
            notifyDataSetChanged();
        } else {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new UIDiffCallback(null, mLastItemsUIDsCache, tempUIDsArray));
            diffResult.dispatchUpdatesTo(this);
        }
        mLastItemsUIDsCache = tempUIDsArray;

        // Scroll to the top so the rows inserted there stay visible after a toggle.
        mRecyclerView.scrollToPosition(0);
    }
}
