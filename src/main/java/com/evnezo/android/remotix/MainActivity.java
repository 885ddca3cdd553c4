package com.evnezo.android.remotix;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Settings.DisplayProphet;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.Settings.ScannersEditorActivity;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.MenuFAB;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;
import com.evnezo.remotix.client.settings.RXCommonSettings;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
    implements SearchView.OnCloseListener,
               SearchView.OnQueryTextListener
{
    private static final String TAG = "MainActivity";
    private static final String BUNDLE_KEY_SELECTED_SCANNER_UID = "key_selected_scanner_uid";

    public enum appUImode
    {
        phone, tablet, unknown;
    }
    private appUImode mCurrentUIMode = appUImode.unknown;
    public appUImode currentUIMode() {
        return mCurrentUIMode;
    }

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static final int SEARCH_INPUT_STREAM_DELAY_MS = 500;    // pause after typing before the filter is applied
    private searchRunnable mSearchRunnable = new searchRunnable();
    private class searchRunnable implements Runnable {
        public String query;
        @Override public void run() {
            ServerListWrapper.getServerListView().setSearchString(NString.stringWithJString(query));
        }
    }

    /**
     * This returns null when no MainActivity is tracked.
     */
    public static @Nullable MainActivity currentInstance() {
        return ActivityTracker.getActivityOfType(MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MemLog.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // The restored UID is not validated here. getSelectedScannerUID falls back when its
        // scanner has gone.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_KEY_SELECTED_SCANNER_UID)) {
                mSelectedScannerUID =
                    NString.stringWithJString(savedInstanceState.getString(
                        BUNDLE_KEY_SELECTED_SCANNER_UID));
            }
        }
        /* restore the collapsed state of the server list groups */
        ServerListWrapper.loadCollapsedState();

        // The layout variant picks the mode: only a layout containing R.id.tablet_content selects
        // tablet mode.
        setContentView(R.layout.main_activity);

        // find out on what UI mode we should start
        if(null == findViewById(R.id.tablet_content)) {
            mCurrentUIMode = appUImode.phone;
        }
        else {
            mCurrentUIMode = appUImode.tablet;
        }

        switch (mCurrentUIMode) {
        case phone:
            // The titles must exist before setupViewPager, whose page listener and posted task
            // read sFragmentTitles.
            setupTitles();
            // mViewPager must be assigned before setupViewPager, which uses it.
            mViewPager = findViewById(R.id.mainViewPager);
            setupViewPager();

            mTabLayout = findViewById(R.id.mainTabs);
            mTabLayout.setupWithViewPager(mViewPager);
            // setupWithViewPager creates one tab per adapter page, so these calls need the adapter
            // to report at least two pages.
            mTabLayout.getTabAt(0).setIcon(R.drawable.navigator_stored_selector);
            mTabLayout.getTabAt(1).setIcon(R.drawable.navigator_nearby_selector);
            break;

        // Fragments restored by super.onCreate are looked up by tag first. Adding them again
        // unconditionally would stack a duplicate fragment into the same container after every
        // recreation.
        case tablet:
            // try to find out NavigatorFragment instance
            mNavigatorFragment = (NavigatorFragment)getSupportFragmentManager()
                .findFragmentByTag("NavigatorFragment");

            // navigator fragment wasn't instantiated yet, so do it now
            if (mNavigatorFragment == null) {
                mNavigatorFragment = NavigatorFragment.create();
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainTabletNavigatorPlace, mNavigatorFragment, "NavigatorFragment")
                    .commit();
            }

            // find out MainServerListFragment instance
            mServerListFragment = (MainServerListFragment) getSupportFragmentManager()
                .findFragmentByTag("MainServerListFragment");

            // MainServerListFragment wasn't instantiated yet, so do it now
            if(mServerListFragment == null) {
                mServerListFragment =
                    MainServerListFragment.create(ServerListWrapper.listMode.specificUID);
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainTabletServerListPlace, mServerListFragment,
                        "MainServerListFragment")
                    .commit();
            }
            break;
        }

        // add support for toolbar
        mToolbar = findViewById(R.id.mainToolbar);
        // setSupportActionBar must run before getSupportActionBar is used, here and in
        // setupDrawer. setupDrawer also needs mToolbar for the toggle.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setup floating button
        setupFloatingButtons();

        setupDrawer();

        setIntent(getIntent());
        PermissionManager.addTaskMaybe();
        DisplayProphet.check(this);

        // subscribe for changes in the server list
        ServerListWrapper.get().observe(this, (ev) -> {
            // Each event refreshes only its part of the UI. Scanning start and stop refresh the
            // swipe widgets. A scanner update rebuilds the lists. A scanner list change refreshes
            // the navigator.
            switch (ev.cb) {
            case didStartScanning:
            case didStopScanning:
                updateUIviaUIThread(ev.scanner, false, false, true);
                break;

            case didUpdateScanner:
                updateUIviaUIThread(ev.scanner, true, false, false);
                break;

            case didUpdateScannerList:
                updateUIviaUIThread(ev.scanner, false, true, false);
                break;

            case didUpdateConnectionState:
                if (mDrawerFragment != null) {
                    mDrawerFragment.refreshDrawerLoginUI();
                }
                break;
            }
        });
    }

    private void setupFloatingButtons() {

        final View.OnClickListener clickListener = (v) -> {
            DialogStore.showSelectNewServerConnectionType();
        };

        switch (mCurrentUIMode) {

        case tablet:
            mFABAdd = findViewById(R.id.mainFABadd);
            mFABAdd.setOnClickListener(clickListener);

            tuneVisibility(mFABAdd, true);
            break;

        case phone:
            mFABM = findViewById(R.id.mainFABmenu);
            mFABMAdd = findViewById(R.id.fabAddComputer);
            mFABMEdit = findViewById(R.id.fabEditGroups);

            mFABOutsideRoot = findViewById(R.id.fabOutsideRoot);
            mFABM1Root = findViewById(R.id.fabAddComputerRoot);
            mFABM1Text = findViewById(R.id.fabAddComputerText);
            mFABM2Root = findViewById(R.id.fabEditGroupsRoot);
            mFABM2Text = findViewById(R.id.fabEditGroupsText);

            mFABM1Text.setText(NLocalized.localize("Add new connection", "[droid] floating button"));
            mFABM2Text.setText(NLocalized.localize("Edit groups", "[droid] floating button"));

            mFABM.setListener((__) -> showFABMenu(false, false));
            mFABM.setOnClickListener((__) -> {
                showFABMenu(!mFABMenuVisible, true);
            });
            mFABMAdd.setOnClickListener(clickListener);
            mFABM1Text.setOnClickListener(clickListener);

            final View.OnClickListener editClickListener = (v) -> {
                startActivity(ScannersEditorActivity.getStartIntentForMode(this, ServerListWrapper.listMode.allStored));
            };
            mFABMEdit.setOnClickListener(editClickListener);
            mFABM2Text.setOnClickListener(editClickListener);

            mFABOutsideRoot.setOnClickListener((__) -> showFABMenu(false, true));
            break;
        }
    }

    private void showFABMenu(final boolean menuVisible, boolean animated) {
        final int kDefaultFullDuration = 150;
        final float kFullOpacityZoomScale = 1f;
        final float kReducedOpacityZoomScale = 0.88f;
        //rotation state constants
        final float kRotateStateCollapsed = 0;
        final float kRotateStateExpanded = -45;

        // Repeated requests for the current state are ignored. Page changes and Back can call this
        // with false at any time without restarting the animations.
        if (mFABMenuVisible == menuVisible) return;
        mFABMenuVisible = menuVisible;

        float rotateFrom = mFABMenuVisible ? kRotateStateCollapsed : kRotateStateExpanded;
        float rotateTo = mFABMenuVisible ? kRotateStateExpanded : kRotateStateCollapsed;
        // When not animated, a duration of 0 applies the end state at once. An animated change
        // takes 150 ms: the button turns from 0 to -45 degrees, and the items fade between alpha 1
        // at scale 1 and alpha 0 at scale 0.88.
        int duration = animated ? kDefaultFullDuration : 0;

        RotateAnimation rotation = new RotateAnimation(rotateFrom, rotateTo,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotation.setFillAfter(true);
        rotation.setDuration(duration);

        mFABM.startAnimation(rotation);

        if (mFABMenuVisible) {
            // The views are made visible before fading in so the fade-in is seen. On hide they are
            // set GONE only in the end listener, after the fade-out.
            mFABOutsideRoot.setVisibility(View.VISIBLE);
            mFABM1Root.setVisibility(View.VISIBLE);
            mFABM2Root.setVisibility(View.VISIBLE);
            mFABM1Root.animate().alpha(1).scaleX(kFullOpacityZoomScale).scaleY(kFullOpacityZoomScale).setDuration(duration);
            mFABM2Root.animate().alpha(1).scaleX(kFullOpacityZoomScale).scaleY(kFullOpacityZoomScale).setDuration(duration);
        }
        else {
            mFABOutsideRoot.setVisibility(View.GONE);
            mFABM1Root.animate().alpha(0).scaleX(kReducedOpacityZoomScale).scaleY(kReducedOpacityZoomScale).setDuration(duration);
            mFABM2Root.animate().alpha(0).scaleX(kReducedOpacityZoomScale).scaleY(kReducedOpacityZoomScale).setDuration(duration).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The listener stays attached to mFABM2Root's ViewPropertyAnimator, so it also
                    // fires when a later show animation ends. It also fires when the menu was
                    // reopened during the fade. Re-checking the flag keeps the items from being
                    // hidden while the menu is open.
                    if (!mFABMenuVisible) {
                        mFABM1Root.setVisibility(View.GONE);
                        mFABM2Root.setVisibility(View.GONE);
                        // fillAfter keeps the -45 degree rotation after it ends. Clearing the
                        // animation returns the button to its collapsed angle once the items are
                        // gone.
                        mFABM.clearAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MemLog.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        ActivityTracker.resumeOrNewIntent(this);
    }

    @Override
    protected void onDestroy() {
        MemLog.d(TAG, "onDestroy");
        super.onDestroy();
        RXLicenseChecker.onDestroy();
        MemLog.d(TAG, "onDestroy finish");
    }

    @Override
    protected void onStart() {
        MemLog.d(TAG, "onStart");
        super.onStart();

        setupTitles();
        MemLog.d(TAG, "onStart finish");
    }

    @Override
    protected void onStop() {
        MemLog.d(TAG, "onStop enter ("+((isChangingConfigurations())?"changing config":"real stop")+")");
        super.onStop();
        MemLog.d(TAG, "onStop finish");
    }

    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onSaveInstanceState(Bundle out) {
        MemLog.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(out);
        // Saving goes through the getter, so the saved value is a UID that was valid when saved.
        // It is restored at the top of onCreate.
        out.putString(BUNDLE_KEY_SELECTED_SCANNER_UID, getSelectedScannerUID().jString());
    }



    /**
     * The array is static and shared by all instances. setupTitles refills it on every onStart so
     * the titles follow the current locale.
     */
    private static String[] sFragmentTitles = null;
    private void setupTitles() {
        if (sFragmentTitles == null) {
            sFragmentTitles = new String[3];
        }
        sFragmentTitles[0] = NLocalized.localize("Computers", "[droid] main activity tab title");
        sFragmentTitles[1] = NLocalized.localize("Nearby", "[droid] main activity tab title");
        sFragmentTitles[2] = NLocalized.localize("Cloud", "[droid] main activity tab title");
    }

    @Override
    protected void onPause() {
        MemLog.d(TAG, "onPause enter");
        super.onPause();
        RateAsker.serverListPause();
        // The collapsed groups are saved on every pause, and onCreate loads them back.
        ServerListWrapper.saveCollapsedState();
        MemLog.d(TAG, "onPause finish");
    }

    @Override
    protected void onResume() {
        MemLog.d(TAG, "onResume enter");
        super.onResume();

        // The sort mode is reread on every resume so changes made in settings take effect on
        // return.
        ServerListWrapper.getServerListView().setSortMode(RXSharedPreferences.getServerListSortModeNative(), false);
        updateUIviaUIThread(null, true, true, true);
        RateAsker.serverListResume();
        ActivityTracker.resumeOrNewIntent(this);

        /* show 'what's new' doc if was not marked otherwise */

        if (RXApp.privatePrefs().getBoolean("shouldShowWhatsNew", true)) {
            // The flag defaults to true, so the page opens on the first resume and is then
            // switched off for later ones.
            String link = RXApp.get().buildWhatsNewLink();
            RXApp.startViewActivitySafe(link, RXApp.way2view.CCT);
            RXApp.privatePrefs().edit().putBoolean("shouldShowWhatsNew", false).apply();
        }

        MemLog.d(TAG, "onResume finish");
    }

    private void setupDrawer()
    {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The drawer fragment is looked up by tag for the same reason, so that recreation does not
        // add a second copy.
        Fragment dFrag = getSupportFragmentManager().findFragmentByTag("MainDrawerFragment");
        if (dFrag == null) {
            dFrag = MainDrawerFragment.create();
            getSupportFragmentManager().beginTransaction()
                .add(R.id.drawerPlaceHolder, dFrag, "MainDrawerFragment")
                .commit();
        }
        mDrawerFragment = (MainDrawerFragment)dFrag;

        // The status bar check repeats on every layout change of the drawer, not only once.
        mDrawerLayout.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            DisplayProphet.checkStatusBar(this);
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults)
    {
        PermissionManager.doneWithRequest(requestCode);
    }

    @Override
    public void onBackPressed()
    {
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, then an open FAB menu, and only then falls through to
        // the default handling.
        boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
        if (drawerOpen) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if (mFABMenuVisible) {
            showFABMenu(false, true);
        }
        else {
            super.onBackPressed();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to see configuration changes to keep its indicator in step with the
        // drawer.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_appbar, menu);

        /*  setup search menu item */
        final MenuItem searchItem = menu.findItem(R.id.itemSearch);
        final String name = NLocalized.localize("Filter computers", "[droid] search view main activity");
        searchItem.setTitle(name);

        SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(name);

        final View autoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        if (autoCompleteTextView != null &&
            autoCompleteTextView instanceof EditText)
        {
            EditText textView = (EditText)autoCompleteTextView;
            // An alpha of 0x60 is 96 of 255, which makes the hint white at about 38 percent
            // opacity.
            textView.setHintTextColor(Color.argb(0x60, 0xFF, 0xFF, 0xFF));
            textView.setHighlightColor(Color.parseColor("#64B5F6"));
            // setImportantForAutofill exists only from API 26, so it is called only when autofill
            // support is flagged.
            if (RXApp.IS_AUTOFILL_AVAILABLE)
                textView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        /* apply the search filter once typing pauses */
        mMainHandler.removeCallbacks(mSearchRunnable);
        // One runnable is shared, and its query is read only when it runs. Typing "a" then "ab"
        // within 500 ms removes the first post, so the filter runs once, with "ab", 500 ms after
        // the last keystroke.
        mSearchRunnable.query = newText;
        mMainHandler.postDelayed(mSearchRunnable, SEARCH_INPUT_STREAM_DELAY_MS);
        return true;
    }

    @Override
    public boolean onClose() {
        /* switch the list back to normal mode */
        mMainHandler.removeCallbacks(mSearchRunnable);
        // Closing clears the filter at once, with no delay. Returning false lets SearchView run
        // its default close handling.
        mSearchRunnable.query = "";
        mMainHandler.post(mSearchRunnable);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        // The toggle consumes the home button taps that open and close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(i)) {
            return true;
        }
        return super.onOptionsItemSelected(i);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        // Result 665 opens the cloud login screen, and the shared handling below still runs.
        if (result == MegaJamWebActivity.CODE_LOAD_ERROR) {
            Intent intent = new Intent(this, CloudLoginActivity.class);
            startActivity(intent);
        }

        onActivityResult(this, TAG, request, result, data);
    }

    /**
     * This is shared by other activities, which pass themselves as caller. Reconnect, server
     * commit, scanner commit and result 314 are exclusive branches. The thumbnail hint and the
     * result 555 checks after them always run.
     */
    public static void onActivityResult(AppCompatActivity caller, String tag, int request, int result, Intent data) {
        MemLog.d(tag, String.format("onActivityResult(%d, %d)", request, result));
        if (result == Dispatcher.RESULT_CODE_RECONNECT) {
            TaskManager.add(TaskManager.startupTasks.reconnect);
        }
        else if (SettingsScreenDirector.CheckResult.CommitServer(request, result, data)) {
            RXCommonSettings s = (RXCommonSettings)SettingsScreenDirector.removeFromStaticStore();

            String act;
            act = "just save";
            MemLog.d(tag, String.format("onActivityResult-CommitServer and %s", act));

            s = (RXCommonSettings)s.copy();
            RXApp.tryStoreSettings(s);

            /* 'store thumbnail' was changed to off */
            if (!s.privacyStoreThumbnail()) {
                // Switching off thumbnail storage also removes the thumbnails already kept for
                // this server.
                ServerListWrapper.getServerList().removeThumbnails(s);
            }
        }
        else if (SettingsScreenDirector.CheckResult.CommitScanner(request, result, data)) {
            RXNetScanner scanner = (RXNetScanner)SettingsScreenDirector.removeFromStaticStore();
            // Nothing is added or updated when the result carries no extras.
            final Bundle bundle = (data == null) ? null : data.getExtras();
            if (bundle != null)
            {
                final boolean isNew = bundle.getBoolean("new_model");
                MemLog.d(tag, String.format("onActivityResult-CommitScanner which is %s",
                    (isNew) ? "new" : "already exist"));

                // A new scanner is added to the list and then started. An existing one is only
                // updated, not restarted.
                if (isNew) {
                    ServerListWrapper.getServerList().addScanners(NArray.arrayWithObject(scanner));
                    scanner.start();
                }
                else {
                    ServerListWrapper.getServerList().updateScanner(scanner);
                }
            }
        }
        else if (result == 314)
        {
            // new Handler() binds to the calling thread's looper. Here that is the main thread, so
            // the dialog appears on the main thread 500 ms later.
            new Handler().postDelayed(() -> {
                DialogStore.showNewTamper();
            }, 500);
        }

        // The static hint is applied and cleared only when the caller is a MainActivity. A result
        // delivered to another activity leaves it set for a later one.
        if (MainServerListAdapter.sLastClickedServerTrueUID != null) {
            /* suppose this is what thumbs can be updated for */
            if (caller instanceof MainActivity) {
                MainActivity a = (MainActivity)caller;
                switch (a.mCurrentUIMode) {
                case phone:
                    a.mServerListPagerAdapter.setEveryTabThumbHint(MainServerListAdapter.sLastClickedServerTrueUID);
                    break;
                case tablet:
                    if (a.mServerListFragment.getServerListAdapter() != null)
                        a.mServerListFragment.getServerListAdapter().setThumbUpdatedHint(
                            MainServerListAdapter.sLastClickedServerTrueUID);
                    break;
                }
                MainServerListAdapter.sLastClickedServerTrueUID = null;
            }
        }

        /* secure app access is set. Setup a conventional master password, if needed */
        if (result == 555) {
            boolean setMasterPassword = false;
            // The master password task is queued only when the extra is present and true. A null
            // intent counts as false.
            if (data != null) {
                setMasterPassword = data.getBooleanExtra("master_password", false);
            }
            if (setMasterPassword) {
                TaskManager.add(TaskManager.startupTasks.checkSecureAppAccess);
            }
        }
    }

    private void setupViewPager() {
        mServerListPagerAdapter = new ServerListPagerAdapter(getSupportFragmentManager());
        mServerListPagerAdapter.fillFragments(getSupportFragmentManager());
        mViewPager.setAdapter(mServerListPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int idx) {
                // The page index must stay within sFragmentTitles, which has three entries.
                getSupportActionBar().setTitle(sFragmentTitles[idx]);

                // set visibility of the FAB
                switch(idx) {
                // The FAB menu belongs to the stored tab only. The other tabs close the menu
                // before hiding its button.
                case 0:
                    tuneVisibility(mFABM, true);
                    break;
                case 1:
                    showFABMenu(false, true);
                    tuneVisibility(mFABM, false);
                    break;
                case 2:
                    showFABMenu(false, true);
                    tuneVisibility(mFABM, false);
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // ViewPager does not report the initial page through onPageSelected, so the first page's
        // title is set once the pager has run its pending work.
        mViewPager.post(() -> {
            if (mViewPager.getCurrentItem() == 0) {
                getSupportActionBar().setTitle(sFragmentTitles[0]);
            }
        });
    }

    /**
     * The requested state is also stored as a Boolean tag on the button.
     */
    private void tuneVisibility(FloatingActionButton fab, boolean val) {
        if (val)
            fab.show();
        else
            fab.hide();

        fab.setTag(val);
    }

    public void authCloud() {
        String url = CloudLoginActivity.makeMeLoginURL();
        if (url == null) {
            RXApp.cToast(NLocalized.localize("No connection to Remotix Cloud", "[droid]"));
        }
        else {
            RXApp.startViewActivitySafe(
                NLocalized.localize("Remotix Cloud", "cloud login screen caption"),
                url,
                RXApp.way2view.WVActivity,
                MegaJamWebActivity.CODE_AUTH_CLOUD_REQUEST);
        }
    }

    private void updateUIviaUIThread(
        final RXNetScanner scanner,
        final boolean updateList,
        final boolean updateNavigator,
        final boolean updateSwipMenu)
    {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so
        // server list events from any thread are handled here safely.
        runOnUiThread(() -> {
            // debug output
            if (scanner != null) {
                RXNetScannerForm form = ServerListWrapper.getServerListView()
                    .viewForScanner(scanner)
                    .noContentForm();
                if (form != null) {
                    String message = (form.isMessage())
                        ? form.message().jString()
                        : "-";

                    String scannerType = scanner.scannerType().jString();

                    MemLog.d(TAG, String.format("scanner %s of type %s has %d filtered servers (%d collapsed)" +
                        "; noContent tag %s, isMSG %b MSG %s",
                        scanner.scannerUID().jString(),
                        scannerType,
                        ServerListWrapper.serversFiltered(scanner, false).count(),
                        ServerListWrapper.serversFiltered(scanner, true).count(),
                        form.tag().jString(),
                        form.isMessage(),
                        message));
                }
            }


            switch(mCurrentUIMode) {
            case tablet:
                // In tablet mode the navigator follows both list and navigator changes, but the
                // server list is rebuilt only for list changes. In phone mode both flags rebuild
                // every tab.
                if (updateList || updateNavigator) {
                    mNavigatorFragment.updateUI();
                }

                if (updateList) {
                    mServerListFragment.rebuildServerList(scanner);
                }

                if (updateSwipMenu) {
                    mServerListFragment.updateSwipeRefreshWidget();
                }
                break;

            case phone:
                if (updateList || updateNavigator) {
                    mServerListPagerAdapter.rebuildEveryTabServerList(
                        scanner);
                }

                if (updateList) {
                    // refresh the drawer's login state along with the list
                    if (mDrawerFragment != null) {
                        mDrawerFragment.refreshDrawerLoginUI();
                    }
                }

                if (updateSwipMenu) {
                    mServerListPagerAdapter.updateEveryTabSwipeRefreshWidget();
                }
                break;
            }
        });
    }

    static class ServerListPagerAdapter extends FragmentPagerAdapter {
        private final List<MainServerListFragment> mFragmentList =
            new ArrayList<MainServerListFragment>();

        public ServerListPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The adapter asks for a page only when no fragment with its switcher tag exists yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        // tag under which FragmentPagerAdapter stores its fragments
        private String switcherTabName(int position) {
            // FragmentPagerAdapter tags each page fragment as "android:switcher:" + pager view id
            // + ":" + getItemId(position). getItemId returns the position unless overridden, so
            // page 1 becomes "android:switcher:<mainViewPager id>:1". If the pager id or item ids
            // change, restored fragments are no longer found and fresh ones are created next to
            // them.
            return "android:switcher:" + R.id.mainViewPager + ":" + getItemId(position);
        }

        /**
         * After recreation the FragmentManager has already restored the page fragments, so they
         * are reused here instead of created again. The list order fixes the tabs: 0 is all stored
         * and 1 is all nearby. The icons set in onCreate follow this order.
         */
        public void fillFragments(FragmentManager fm) {
            mFragmentList.clear();

            // tab 1 mode fragment
            MainServerListFragment f = tryGetSwitcherFragmentOfType(fm, 0);
            if (f == null) {
                f = MainServerListFragment.create(ServerListWrapper.listMode.allStored);
            }
            mFragmentList.add(f);

            // tab 2 mode fragment
            f = tryGetSwitcherFragmentOfType(fm, 1);
            if (f == null) {
                f = MainServerListFragment.create(ServerListWrapper.listMode.allNearby);
            }
            mFragmentList.add(f);
        }

        private MainServerListFragment tryGetSwitcherFragmentOfType(
            @NonNull FragmentManager fm, int position)
        {
            Fragment f = fm.findFragmentByTag(switcherTabName(position));
            if (f != null && f instanceof MainServerListFragment) {
                return (MainServerListFragment) f;
            }

            return null;
        }

        public void updateEveryTabSwipeRefreshWidget() {
            for (MainServerListFragment f : mFragmentList) {
                // Only resumed tabs are refreshed. Tabs that are not resumed are skipped.
                if (f.isResumed()) {
                    f.updateSwipeRefreshWidget();
                }
            }
        }

        public void rebuildEveryTabServerList(@Nullable RXNetScanner scanner) {
            for (MainServerListFragment f : mFragmentList) {
                if (f.isResumed()) {
                    f.rebuildServerList(scanner);
                }
            }
        }

        public void setEveryTabThumbHint(UIDiffCallback.trueUID thumbUpdatedHint) {
            for (MainServerListFragment f : mFragmentList) {
                // Thumbnail hints go to every tab that has an adapter, whether it is resumed or
                // not.
                if (f.getServerListAdapter() != null) {
                    f.getServerListAdapter().setThumbUpdatedHint(thumbUpdatedHint);
                }
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ServerListPagerAdapter mServerListPagerAdapter;
    private FloatingActionButton mFABAdd;

    // on phone the 'add new computer' button is a menu
    private MenuFAB mFABM;
    private FloatingActionButton mFABMAdd;
    private FloatingActionButton mFABMEdit;

    private View mFABOutsideRoot;
    private View mFABM1Root;
    private TextView mFABM1Text;
    private View mFABM2Root;
    private TextView mFABM2Text;

    private NavigatorFragment mNavigatorFragment;
    private MainServerListFragment mServerListFragment;
    private MainDrawerFragment mDrawerFragment;

    // falls back to the main stored scanner in getSelectedScannerUID()
    private NString mSelectedScannerUID = null;
    public NString getSelectedScannerUID() {

        // The stored UID is replaced when it is null or when its scanner is no longer in the list.
        // The replacement is cached, so later calls return the main stored scanner's UID.
        if (mSelectedScannerUID == null ||
            ServerListWrapper.getServerList().scannerByUID(mSelectedScannerUID) == null)
            mSelectedScannerUID = ServerListWrapper.getServerList().mainStoredScanner().scannerUID();
        return mSelectedScannerUID;
    }

    /**
     * UIDs are compared ignoring case, so UIDs that differ only in case count as the same
     * selection and nothing is updated.
     */
    public void changeSelectedScanner(@NonNull RXNetScanner scanner) {
        // nothing to do if this scanner is already selected
        if (getSelectedScannerUID().jString().equalsIgnoreCase(scanner.scannerUID().jString())) {
            return;
        }

        mSelectedScannerUID = scanner.scannerUID();
        updateUIviaUIThread(scanner, true, true, true);

        // the add button is only offered for stored scanners
        if (scanner instanceof RXNetScannerStored) {
            // mFABAdd is assigned only in tablet mode, so this path expects the tablet layout.
            tuneVisibility(mFABAdd, true);
        }
        else {
            tuneVisibility(mFABAdd, false);
        }
    }

    /**
     * The end listener and onBackPressed read this flag, and showFABMenu alone changes it.
     */
    boolean mFABMenuVisible = false;
}
