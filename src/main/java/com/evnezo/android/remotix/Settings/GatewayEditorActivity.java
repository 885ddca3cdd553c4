/*
 * Lets the user pick one gateway for a setting, or none, and manage the gateway list it draws
 * from. onCreate reads the request code, checked UID and setting name, preferring saved state over
 * the intent's extras, and hands the first two to GatewayEditorAdapter, which owns the rows and
 * the checked choice. The floating button creates a blank gateway and opens its editor;
 * onActivityResult saves an accepted edit into the server list and refreshes the rows. Leaving
 * through Up or Back goes through finishWithChoice, which turns the adapter's state into the
 * result.
 */
package com.evnezo.android.remotix.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.SafeLLM;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.settings.RDGServerSettings;
import com.evnezo.remotix.client.settings.RXGatewaySettings;
import com.evnezo.remotix.client.settings.SSHServerSettings;

/**
 * Picks the gateway a setting uses (request_code 0: SSH servers, 1: RD gateways), and adds, edits
 * and deletes gateways. Started by SettingsActivity.callGatewayEditor with the extras request_code,
 * checked_UID and rx_setting_name. Leaving returns result 1 when the choice changed, 2 when only
 * gateways were edited (both with checked_UID and rx_setting_name), else RESULT_CANCELED.
 *
 * Rows: position 0 is "(none)", then the gateways; a swipe asks to delete a gateway.
 */
public class GatewayEditorActivity extends AppCompatActivity {
    private static final String TAG = "GatewayEditorActivity";

    public static final int RESULT_CHECKED_CHANGED = 1;
    public static final int RESULT_EDITED = 2;

    private int mRequestCode;
    private String mSettingName;
    private GatewayEditorAdapter mAdapter;
    private boolean mAddedSmth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MemLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanners_activity);

        // Saved state wins because onSaveInstanceState writes the same three keys with the
        // adapter's current choice, so a recreated screen keeps an unsaved pick instead of the
        // caller's original UID; without either bundle the request code stays 0 and the screen
        // shows SSH servers.
        Bundle extras = savedInstanceState != null ? savedInstanceState : (getIntent() != null ? getIntent().getExtras() : null);
        String checkedUID = null;
        if (extras != null) {
            mRequestCode = extras.getInt("request_code", 0);
            checkedUID = extras.getString("checked_UID");
            mSettingName = extras.getString("rx_setting_name");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.scannersToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any request code other than 0 is treated as RD gateways.
        getSupportActionBar().setTitle(mRequestCode == 0
                ? NLocalized.localize("SSH servers", "[droid] gateway editor title")
                : NLocalized.localize("RD gateways", "[droid] gateway editor title"));

        // the "(none)" row is always there, so the list is never empty
        TextView emptyMessage = (TextView) findViewById(R.id.scannersEmptyMessage);
        emptyMessage.setVisibility(View.GONE);

        RecyclerView list = (RecyclerView) findViewById(R.id.scannersList);
        list.setLayoutManager(new SafeLLM(this));
        mAdapter = new GatewayEditorAdapter(mRequestCode, checkedUID);
        list.setAdapter(mAdapter);

        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // "(none)" cannot be deleted
                return viewHolder.getAdapterPosition() == 0 ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Rows keep their order: returning false refuses every drag, and the callback is
                // built with no drag directions.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // the delete dialog redraws the row, deleted or not
                mAdapter.dragDelete(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(list);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.scannersFAB);
        fab.setOnClickListener(v -> {
            // The new gateway's kind follows the request code, and a null from the server list
            // opens no editor; mRequestCode goes on as the editor's request code, which
            // onActivityResult checks before committing.
            RXGatewaySettings gateway = mRequestCode == 0
                    ? ServerListWrapper.getServerList().newSSHSettings()
                    : ServerListWrapper.getServerList().newRDGSettings();
            if (gateway != null)
                SettingsScreenDirector.GoEdit.GatewaySettings(this, gateway, mRequestCode);
        });
    }

    @Override protected void onResume() {
        super.onResume();
        TaskManager.doNext(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("request_code", mRequestCode);
        outState.putString("checked_UID", mAdapter.checkedUID());
        outState.putString("rx_setting_name", mSettingName);
    }

    public GatewayEditorAdapter getAdapter() {
        return mAdapter;
    }

    /** An accepted gateway edit is stored in the server list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for this screen's own request code counts, and CommitGateway decides
        // whether the editor accepted; the gateway is then taken out of SettingsScreenDirector's
        // static store and saved according to its concrete type.
        if (requestCode == mRequestCode && SettingsScreenDirector.CheckResult.CommitGateway(requestCode, resultCode, data)) {
            RXGatewaySettings gateway = SettingsScreenDirector.removeGatewayFromStaticStore();
            if (gateway instanceof SSHServerSettings)
                ServerListWrapper.getServerList().saveSSHServer((SSHServerSettings) gateway);
            else if (gateway instanceof RDGServerSettings)
                ServerListWrapper.getServerList().saveRDGServer((RDGServerSettings) gateway);
            // Adding or editing here counts as an edit for the result even when the adapter
            // reports none of its own.
            mAddedSmth = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithChoice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        finishWithChoice();
    }

    private void finishWithChoice() {
        // Up and Back can both arrive while the activity is already finishing; this guard keeps
        // the result from being set twice.
        if (isFinishing())
            return;
        // A changed choice outranks edits: picking another gateway after editing one gives 1,
        // editing alone gives 2, and neither gives RESULT_CANCELED. The data always carries the
        // current UID and setting name, even on cancel.
        int result = mAdapter.checkedChanged() ? RESULT_CHECKED_CHANGED
                : (mAdapter.editedSmth() || mAddedSmth) ? RESULT_EDITED : RESULT_CANCELED;
        Intent data = new Intent();
        data.putExtra("checked_UID", mAdapter.checkedUID());
        data.putExtra("rx_setting_name", mSettingName);
        setResult(result, data);
        finish();
    }
}
