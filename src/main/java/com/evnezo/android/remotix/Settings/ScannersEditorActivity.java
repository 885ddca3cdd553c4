package com.evnezo.android.remotix.Settings;

import android.content.Context;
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
import com.evnezo.android.remotix.MainActivity;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.SafeLLM;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;

/**
 * Editor for one scanner list. The listMode picks the toolbar title, the adapter's row layout and
 * what the add button opens.
 */
public class ScannersEditorActivity extends AppCompatActivity {
    private static final String TAG = "ScannersEditorActivity";
    
    private RecyclerView mRecyclerView;
    private TextView mEmptyMessage;
    private ServerListWrapper.listMode mCurrentMode = ServerListWrapper.listMode.unknown;
    private ScannersEditorAdapter mScannersEditorAdapter;
    
    /**
     * Returns null for unknown mode, so callers cannot open the editor without a list to show. The
     * mode travels as the serializable extra "listMode", the same key onCreate and
     * onSaveInstanceState use.
     */
    public static @Nullable Intent getStartIntentForMode(@NonNull Context context, @NonNull ServerListWrapper.listMode lmode) {
        Intent intent = new Intent(context, ScannersEditorActivity.class);
        switch (lmode) {
            // this activity has no use for a unknown mode
            case unknown:
                return null;
            case allStored:
            case allNearby:
            case specificUID:
                intent.putExtra("listMode", lmode);
                return intent;
        }
        return null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MemLog.d(TAG, "onCreate");
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanners_activity);
    
        // On first creation the intent extras stand in for saved state, so "listMode" is read from
        // one bundle either way. If neither bundle has it, the mode stays unknown: no title is set
        // and the add button does nothing.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                savedInstanceState = getIntent().getExtras();
            }
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("listMode"))
                mCurrentMode = (ServerListWrapper.listMode)savedInstanceState.getSerializable("listMode");
        }
        
        Toolbar toolbar = findViewById(R.id.scannersToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        switch (mCurrentMode) {
            case allNearby:
                getSupportActionBar().setTitle(NLocalized.localize("Scanners", "[droid] editor activity"));
                break;
            case allStored:
                getSupportActionBar().setTitle(NLocalized.localize("Groups", "[droid] editor activity"));
                break;
            case specificUID:
                getSupportActionBar().setTitle(NLocalized.localize("Scanners & Groups", "[droid] editor activity"));
                break;
            default: break;
        }
        mRecyclerView = findViewById(R.id.scannersList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new SafeLLM(this));
        mEmptyMessage = findViewById(R.id.scannersEmptyMessage);
        mEmptyMessage.setText(NLocalized.localize("You have no groups yet", "[droid] scanners empty message"));
    
        // The adapter must exist before updateEmptyMessageState, which reads its item count.
        mScannersEditorAdapter = new ScannersEditorAdapter(mCurrentMode);
        mRecyclerView.setAdapter(mScannersEditorAdapter);
        
        updateEmptyMessageState();
    
        // Long-press drag reorders rows and a swipe asks to delete. Which rows allow each is
        // decided per row in ScannersEditorITHCallback.
        ItemTouchHelper.Callback callback = new ScannersEditorITHCallback(mScannersEditorAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);
        
        FloatingActionButton fab = findViewById(R.id.scannersFAB);
        fab.setOnClickListener(v -> {
            switch (mCurrentMode) {
                case allNearby:
                    SettingsScreenDirector.GoEdit.ScannerSettings(ScannersEditorActivity.this, null, false);
                    break;
                case allStored:
                    DialogStore.showEnterCategoryName(null);
                    break;
                case specificUID:
                    DialogStore.showScannerUniversalAdd();
                    break;
                default: break;
            }
        });
    }
    
    @Override protected void onResume() {
        super.onResume();
        TaskManager.doNext(null);
    }
    
    /**
     * The result goes to MainActivity's shared handler first. The whole list is then redrawn,
     * since the result may have changed any scanner.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        MainActivity.onActivityResult(this, "ScannersEditorActivity", requestCode, resultCode, data);
        notifyDataSetChanged();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("listMode", mCurrentMode);
    }
    
    /**
     * The adapter counts from the live server list, so the empty-state check already sees the
     * change before the adapter is notified.
     */
    public void notifyDataSetChanged() {
        updateEmptyMessageState();
        mScannersEditorAdapter.notifyDataSetChanged();
    }
    public void notifyItemRemoved(int position) {
        updateEmptyMessageState();
        mScannersEditorAdapter.notifyItemRemoved(position);
    }
    public void notifyItemChanged(int position) {
        updateEmptyMessageState();
        mScannersEditorAdapter.notifyItemChanged(position);
    }
    /**
     * Uses INVISIBLE rather than GONE, so both views keep their layout space while hidden.
     */
    private void updateEmptyMessageState() {
        if (mScannersEditorAdapter.getItemCount() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyMessage.setVisibility(View.INVISIBLE);
        } else {
            mRecyclerView.setVisibility(View.INVISIBLE);
            mEmptyMessage.setVisibility(View.VISIBLE);
        }
    }
}
