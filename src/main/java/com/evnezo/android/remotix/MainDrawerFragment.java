package com.evnezo.android.remotix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Server.ConnectingDialogs;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.gsconnection.RXGSConnection;
import com.evnezo.remotix.client.serverlist.RXNetScannerInet;
import com.evnezo.remotix.client.serverlist.RXServerList;

import java.util.Locale;

/**
 * Navigation drawer: a cloud login header above a menu list whose contents depend on mCurrentMode
 * and the inet scanner status.
 */
public class MainDrawerFragment  extends Fragment implements View.OnClickListener {
    private static final boolean LOG_LIFECYCLE = false;
    public final static String TAG = "MainDrawerFragment";

    /**
     * Drawer menu state. logoutMenu adds the logout rows above the main menu. unknown is kept only
     * when a saved state lacks the key.
     */
    public enum mode {
        unknown,
        mainMenu,
        logoutMenu,
        ;

        public final static String BUNDLE_KEY = "mode";
    }
    /**
     * The adapter reads this in smartRebuild(), so it must be set before the adapter is built.
     */
    mode mCurrentMode = mode.unknown;

    final static boolean USE_DIFF_ANIMATION = true;

    private TextView mDrawerLoginCloudText;
    private ImageView mDrawerLoginCloudStatusIcn;
    private ImageView mDrawerLoginCloudDropdownIcn;
    private MainDrawerMenuAdapter mMenuAdapter;
    private RecyclerView mRecyclerView;


    public MainDrawerFragment() {
    }

    public static MainDrawerFragment create()
    {
        return new MainDrawerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restore the saved mode. A fresh start always begins with the main menu. A saved state
        // without the key leaves the mode unknown.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(mode.BUNDLE_KEY)) {
                mCurrentMode = (mode) savedInstanceState.getSerializable(mode.BUNDLE_KEY);
            }
        } else {
            mCurrentMode = mode.mainMenu;
        }

        View fragmentRoot = inflater.inflate(R.layout.drawer_menu_fragment, container, false);

        mRecyclerView = fragmentRoot.findViewById(R.id.drawerMenuRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new SafeLLM(getContext()));

        DefaultItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);

        // This must follow the mode restore, because the constructor rebuilds the list from
        // mCurrentMode.
        mMenuAdapter = new MainDrawerMenuAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(mMenuAdapter);

        mDrawerLoginCloudDropdownIcn = fragmentRoot.findViewById(R.id.drawerLoginCloudDropdownIcon);

        mDrawerLoginCloudStatusIcn = fragmentRoot.findViewById(R.id.drawerLoginCloudStatusIcon);

        mDrawerLoginCloudText = fragmentRoot.findViewById(R.id.drawerLoginCloudText);
        // This runs only after the adapter and all three header views exist, since it may touch
        // each of them.
        refreshDrawerLoginUI();

        fragmentRoot.findViewById(R.id.drawerHeaderLoginRoot).setOnClickListener((View v) -> {
            int listState = ServerListWrapper.getServerList().inetScanner().status();
            MemLog.d(TAG, String.format("login root click, while state is %d", listState));
            // inet scanner status: 3 is logged in, 0, 1 and 7..12 need a new login
            switch (listState) {
                case RXNetScannerInet.RXNetScannerStatus_NoLogin:
                case RXNetScannerInet.RXNetScannerStatus_WrongLogin: {
                    MainActivity.currentInstance().authCloud();
                    break;
                }
                case RXNetScannerInet.RXNetScannerStatus_LoggedAndReady: {
                    // When logged in, a header click toggles the logout rows. An unknown mode is
                    // left as it is, and only the header and list are redrawn.
                    switch (mCurrentMode) {
                        case mainMenu: {
                            mCurrentMode = mode.logoutMenu;
                            break;
                        }
                        case logoutMenu: {
                            mCurrentMode = mode.mainMenu;
                            break;
                        }
                    }

                    refreshDrawerLoginUI();
                    mMenuAdapter.smartRebuild();
                    break;
                }
                case RXNetScannerInet.RXNetScannerStatus_ErrorUpgrade:
                case RXNetScannerInet.RXNetScannerStatus_ErrorServer:
                case RXNetScannerInet.RXNetScannerStatus_ErrorSSL:
                case RXNetScannerInet.RXNetScannerStatus_ErrorProxy:
                case RXNetScannerInet.RXNetScannerStatus_ErrorUnknown:
                case RXNetScannerInet.RXNetScannerStatus_NoConnection: {
                    MainActivity.currentInstance().authCloud();
                    break;
                }
                default: {
                    // on click, nothing
                    break;
                }
            }
        });

        return fragmentRoot;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment keeps the logout rows open.
        outState.putSerializable(mode.BUNDLE_KEY, mCurrentMode);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Header cloud icon choice. progress is the default for any status not mapped otherwise.
     */
    enum cloudStatusIcon {
        OK,
        progress,
        notOK,

    }

    /**
     * Syncs the header text, status icon and dropdown arrow with the inet scanner status. A
     * missing server list counts as status 0, which shows the login prompt.
     */
    public void refreshDrawerLoginUI() {
        cloudStatusIcon nowStatusIcon = cloudStatusIcon.progress;

        String nowText = null;

        int nowListState = 0;
        RXServerList sl = ServerListWrapper.getServerList();

        if (sl != null) {
            nowListState = sl.inetScanner().status();
        }

        // 3 is the logged-in status of the inet scanner
        if (nowListState != RXNetScannerInet.RXNetScannerStatus_LoggedAndReady) {
            mDrawerLoginCloudDropdownIcn.setVisibility(View.GONE);
            if (mCurrentMode == mode.logoutMenu) {
                mCurrentMode = mode.mainMenu;
                mMenuAdapter.smartRebuild();
            }
        }

        switch (nowListState) {
            case RXNetScannerInet.RXNetScannerStatus_ReceivingList:
                nowText = NLocalized.localize("Receiving list...", "[droid]");
                break;
            case RXNetScannerInet.RXNetScannerStatus_LoggingIn:
                nowText = NLocalized.localize("Logging in...", "[droid]");
                break;
            case RXNetScannerInet.RXNetScannerStatus_LoggingOut:
                nowText = NLocalized.localize("Logging out...", "[droid]");
                break;
            case RXNetScannerInet.RXNetScannerStatus_ErrorUpgrade:
            case RXNetScannerInet.RXNetScannerStatus_ErrorServer:
            case RXNetScannerInet.RXNetScannerStatus_ErrorSSL:
            case RXNetScannerInet.RXNetScannerStatus_ErrorProxy:
            // Scanner error statuses. The scanner's own message is used when it has one, else a
            // generic text such as "Error 9".
            case RXNetScannerInet.RXNetScannerStatus_ErrorUnknown: {
                nowStatusIcon = cloudStatusIcon.notOK;
                NString errStr = RXNetScannerInet.errorMessage(nowListState);
                if (errStr != null) {
                    nowText = errStr.jString();
                } else {
                    nowText = String.format(NLocalized.localize("Error %d", "[droid]"), nowListState);
                }
                break;
            }
            case RXNetScannerInet.RXNetScannerStatus_Connecting:
                nowText = NLocalized.localize("Connecting...", "[droid]");
                break;
            case RXNetScannerInet.RXNetScannerStatus_NoConnection:
                nowText = NLocalized.localize("No connection", "[droid]");
                nowStatusIcon = cloudStatusIcon.notOK;
                break;
            case RXNetScannerInet.RXNetScannerStatus_NoLogin:
            case RXNetScannerInet.RXNetScannerStatus_WrongLogin:
                nowStatusIcon = cloudStatusIcon.notOK;
                nowText = NLocalized.localize("Log into Remotix Cloud", "[droid]");
                break;
            case RXNetScannerInet.RXNetScannerStatus_LoggedAndReady:
                // In an unknown mode neither arrow image is set, so the arrow keeps whatever image
                // it had before.
                switch (mCurrentMode) {
                    case mainMenu: {
                        mDrawerLoginCloudDropdownIcn.setImageResource(R.drawable.drawer_arrow_down);
                        break;
                    }
                    case logoutMenu: {
                        mDrawerLoginCloudDropdownIcn.setImageResource(R.drawable.drawer_arrow_up);
                        break;
                    }
                }
                mDrawerLoginCloudDropdownIcn.setVisibility(View.VISIBLE);
                nowText = RXGSConnection.gsConnection().login().jString();
                nowStatusIcon = cloudStatusIcon.OK;
                break;
        }

        // Statuses outside the switch leave the text null and fall back to the waiting text.
        if (nowText != null) {
            mDrawerLoginCloudText.setText(nowText);
        } else {
            mDrawerLoginCloudText.setText(NLocalized.localize("Wait for Remotix Cloud", "[droid]"));
        }

        switch (nowStatusIcon) {
            case OK: {
                mDrawerLoginCloudStatusIcn.setImageResource(R.drawable.drawer_icon_cloud_connected);
                break;
            }
            case progress: {
                mDrawerLoginCloudStatusIcn.setImageResource(R.drawable.drawer_icon_cloud_connecting);
                break;
            }
            case notOK: {
                mDrawerLoginCloudStatusIcn.setImageResource(R.drawable.drawer_icon_cloud_inactive);
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Menu rows share this listener, so the clicked row is found from its adapter position.
        int clickedPosition = mRecyclerView.getChildAdapterPosition(v);

        MainDrawerMenuAdapter.menuItem clickedOn = mMenuAdapter.getMenuItem(clickedPosition);
        switch (clickedOn) {
            case itemQC: {
                ConnectingDialogs.showLoginQC();
                break;
            }
            case itemSettings: {
                // Preferences open only when TaskManager.done() returns true; otherwise the click
                // does nothing.
                if (TaskManager.done()) {
                    SettingsScreenDirector.GoEdit.ApplicationSettings(getActivity());
                }
                break;
            }
            case itemFacebook: {
                try {
                    // getPackageInfo throws when the package is not installed. That sends the
                    // catch branch to the web page in a custom tab.
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // here, app is installed

                    RXApp.startViewActivitySafe("fb://profile/000000000000000", RXApp.way2view.viewIntent);
                } catch (Exception a) {
                    // here, app is missing
                    RXApp.startViewActivitySafe("https://m.facebook.com/ExampleVendor", RXApp.way2view.CCT);
                }


                break;
            }
            case itemTwitter: {
                RXApp.startViewActivitySafe("https://www.twitter.com/examplevendor", RXApp.way2view.CCT);
                break;
            }
            case itemNews: {
                String link = RXApp.get().buildWhatsNewLink();
                RXApp.startViewActivitySafe(link, RXApp.way2view.CCT);
                break;
            }
            case iteHelp: {
                // The help page is chosen by the device language code, e.g. ".../help-android/de"
                // for German.
                String link = "http://www.vendor.example/remotix/help-android/" + Locale.getDefault().getLanguage();

                RXApp.startViewActivitySafe(link, RXApp.way2view.CCT);
                break;
            }
            case itemPrivacy: {
                String link = "http://www.vendor.example/privacy";
                RXApp.startViewActivitySafe(link, RXApp.way2view.CCT);
                break;
            }
            case itemFeedback: {
                // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO);

                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});

                // Subject carries app name, version and build, e.g. "Name 5.1 (1234)".
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s (%d)", RXApp.get().getAppName(), RXApp.get().getAppVersion(), RXApp.get().getAppBuild()));
                intent.putExtra(Intent.EXTRA_TEXT, "");

                // With no email app installed, a toast is shown instead of launching an intent
                // nothing can handle.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    RXApp.cToast(NLocalized.localize("No email client found", "[droid] feedback fail"));
                }
                break;
            }
            case itemAbout: {
                DialogStore.showAbout();
                break;
            }
            case itemCloudLogout: {
                DialogStore.showCloudPoliteLogouter();
            }
        }
    }
}
