package com.evnezo.android.remotix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.RXPull2Update;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;

/**
 * Shows the servers of one list mode. Pull-to-refresh rescans the scanners of that mode, and the
 * empty-state views depend on the mode and the scanner's content.
 */
public class MainServerListFragment extends Fragment implements RXPull2Update.OnRefreshListener {
    static final String TAG = "MainServerListFragment";
    protected static final boolean LOG_LIFECYCLE = false;

    /**
     * Sets the mode on the instance directly. An instance recreated by the framework starts with
     * the default mode until parseBundle restores the saved "listMode".
     */
    public static MainServerListFragment create(
            ServerListWrapper.listMode mode
    ) {
        MainServerListFragment f = new MainServerListFragment();
        f.mCurrentMode = mode;
        return f;
    }

    /**
     * This default is used until create() or a saved state replaces it.
     */
    protected ServerListWrapper.listMode mCurrentMode = ServerListWrapper.listMode.specificUID;

    //to restore it after configuration change
    private void parseBundle(Bundle state, String caller) {
        // The bundle is null on first creation, and the current mode is kept.
        if (state != null)
            if (state.containsKey("listMode"))
                mCurrentMode = (ServerListWrapper.listMode)
                        state.getSerializable("listMode");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseBundle(savedInstanceState, "onCreate");
    }

    protected RXPull2Update mRXPull2Update;

    private MainServerListAdapter mMainServerListAdapter;

    private View mEmptyMessageRoot;
    private TextView mEmptyMessage;

    //---------------------------
    //kinda 'no-devices' stuff
    View startEmptyForm;
    TextView startEmptyFormMsg1;
    TextView startEmptyFormMsg2;
    Button startEmptyFormBtn1;
    Button startEmptyFormBtn2;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // This must run before the adapter below is built, because the adapter takes the mode when
        // it is constructed.
        parseBundle(savedInstanceState, "onCreateView");

        View v = inflater.inflate(R.layout.serverlist_fragment, container, false);

        RecyclerView serverList = v.findViewById(R.id.serverlistRecyclerView);
        serverList.setHasFixedSize(true);
        serverList.setLayoutManager(new SafeLLM(getContext()));
        serverList.setItemAnimator(new DefaultItemAnimator());
        //----------------
        mMainServerListAdapter = new MainServerListAdapter(mCurrentMode);
        serverList.setAdapter(mMainServerListAdapter);
        //----------------
        mRXPull2Update = v.findViewById(R.id.serverlistSwipeRefreshRoot);
        mRXPull2Update.setOnRefreshListener(this);
        mRXPull2Update.setColorSchemeResources(R.color.accent_color);

        mEmptyMessageRoot = v.findViewById(R.id.emptyMessageRoot);
        mEmptyMessage = v.findViewById(R.id.emptyMessage);

        //---------------------------
        //kinda 'no-devices' stuff

        startEmptyForm = v.findViewById(R.id.startEmptyForm);
        // The empty form stays hidden until rebuildServerList decides which empty state applies.
        startEmptyForm.setVisibility(View.GONE);
        startEmptyFormMsg1 = v.findViewById(R.id.startEmptyFormMsg1);
        startEmptyFormMsg1.setText(NLocalized.localize(
                "Set up a Remotix account to make your computers accessible from anywhere in the world.",
                "[droid] very start empty form"
        ));
        startEmptyFormMsg2 = v.findViewById(R.id.startEmptyFormMsg2);
        startEmptyFormMsg2.setText(NLocalized.localize(
                "Or you may add the connection manually using hostname or IP address.",
                "[droid] very start empty form"
        ));

        startEmptyFormBtn1 = v.findViewById(R.id.startEmptyFormBtn1);
        startEmptyFormBtn1.setText(NLocalized.localize(
                "Login or Register",
                "[droid] very start empty form"
        ));
        startEmptyFormBtn1.setOnClickListener((view) -> {
            MainActivity.currentInstance().authCloud();
        });
        startEmptyFormBtn2 = v.findViewById(R.id.startEmptyFormBtn2);
        startEmptyFormBtn2.setText(NLocalized.localize(
                "Add Manually",
                "[droid] very start empty form"
        ));
        startEmptyFormBtn2.setOnClickListener((view) -> {
            DialogStore.showSelectNewServerConnectionType();
        });

        return v;
    }

    @Override
    public void onViewCreated(
            View v,
            Bundle savedInstanceState
    ) {
        super.onViewCreated(v, savedInstanceState);

        // A null scanner means the whole list is rebuilt.
        rebuildServerList(null);
        updateSwipeRefreshWidget();
    }

    @Override
    public void onSaveInstanceState(
            Bundle saveBundle
    ) {
        super.onSaveInstanceState(saveBundle);

        // Saved under the same key that parseBundle reads back.
        saveBundle.putSerializable("listMode", mCurrentMode);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds again on resume, because the scanners may have changed while the fragment was
        // paused.
        rebuildServerList(null);
        updateSwipeRefreshWidget();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRXPull2Update.removeAllViews();
    }

    @Override
    public void onRefresh() {
        // Only restarts scanners that allow rescans and are idle. A scan already running is left
        // to finish.
        for (RXNetScanner s : ServerListWrapper.getScanners(mCurrentMode)) {
            if (
                    s.isRescanEnabled()
                            &&
                            !s.isScanning()
            ) {
                s.rescan();
            }
        }
    }

    @Override
    public void onCancel() {
        // Stops only the scanners that allow rescans and are currently running.
        for (RXNetScanner s : ServerListWrapper.getScanners(mCurrentMode)) {
            if (
                   s.isRescanEnabled()
                   &&
                   s.isScanning()
            ) {
                s.stop();
            }
        }
    }

    public void rebuildServerList(final RXNetScanner changedScanner) {
        // Returns without doing anything before onCreateView has built the adapter, or once the
        // fragment is detached.
        if (mMainServerListAdapter == null || getActivity() == null) return; //fragment is killed/ recreated by android

        //checking whether the changed scanner belongs to this list
        boolean needsToBeRebuilt = changedScanner == null; //no scanner = all to be rebuilt
        // A specific scanner only triggers a rebuild if its UID matches one of this mode's
        // scanners.
        if (!needsToBeRebuilt) {
            for (RXNetScanner scan : ServerListWrapper.getScanners(mCurrentMode)) {
                if (scan.scannerUID().compare(changedScanner.scannerUID()) == 0) {
                    needsToBeRebuilt = true;
                    break;
                }
            }
        }
        if (!needsToBeRebuilt) return;

        // In specificUID mode, the first scanner of the mode decides which empty state is shown.
        // getScanners is expected to return at least one scanner here.
        if (mCurrentMode == ServerListWrapper.listMode.specificUID) {
            RXNetScanner scan = ServerListWrapper.getScanners(mCurrentMode).get(0);
            boolean hasFilteredServers = ServerListWrapper.serversFiltered(scan, false).count() > 0;

            if (hasFilteredServers) {
                mEmptyMessageRoot.setVisibility(View.GONE);
                startEmptyForm.setVisibility(View.GONE);
            }
            else if (scan.scannerUID().jString().equalsIgnoreCase("__allServers__") && !scan.hasServers()) {
                // The "__allServers__" scanner with no servers at all shows the start form (login
                // or add manually) instead of an error text.
                mEmptyMessageRoot.setVisibility(View.GONE);
                startEmptyForm.setVisibility(View.VISIBLE);
            }
            else {
                // Any other empty result shows the scanner's own no-content message. If it has
                // none, the text falls back to "Unknown error".
                mEmptyMessageRoot.setVisibility(View.VISIBLE);
                startEmptyForm.setVisibility(View.GONE);

                RXNetScannerForm form = ServerListWrapper.getServerListView().
                        viewForScanner(scan).noContentForm();
                String error = form.isMessage() ?
                        form.message().jString() :
                        NLocalized.localize("Unknown error", "[droid] main activity cloud UI empty scanner error");
                mEmptyMessage.setText(error);
            }
        }
        else {
            //regular server list
            mEmptyMessageRoot.setVisibility(View.GONE);
        }

        // Runs in every mode once a rebuild is needed, after the empty-state views are set.
        mMainServerListAdapter.smartRebuild();
    }

    /**
     * Pull-to-refresh is enabled if any scanner allows rescans. The spinner shows only while such
     * a scanner is scanning, so a scan on a non-rescannable scanner shows no spinner.
     */
    public void updateSwipeRefreshWidget() {
        boolean canRefresh = false;
        boolean inProgress = false;

        for (RXNetScanner scanner : ServerListWrapper.getScanners(mCurrentMode)) {
            canRefresh = canRefresh || scanner.isRescanEnabled();
            inProgress = inProgress || (scanner.isRescanEnabled() && scanner.isScanning());
        }
        mRXPull2Update.setEnabled(canRefresh);
        mRXPull2Update.setRefreshing(inProgress);
    }

    public MainServerListAdapter getServerListAdapter() {
        return mMainServerListAdapter;
    }
}
