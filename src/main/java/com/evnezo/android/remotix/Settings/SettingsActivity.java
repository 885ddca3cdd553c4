package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.Shortcut25;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.android.remotix.u;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Hosts one SettingsFragment that edits a settings model described by the intent extras. Without
 * extras, or when the fragment has no model, the activity finishes at once.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsFragment.EditorSequence  {
    private static final String TAG = "SettingsActivity";
    SettingsFragment settingsFragment;

    private boolean mLiveModel;
    private boolean mNewModel;
    private int     mModelKind; // settings model kind
    private String  mTitle;
    private HashMap<Object, Object> mOptionsMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MemLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                MemLog.d(TAG, "onCreate extras - " + extras.describeContents());

                mLiveModel  = extras.getBoolean("live_model",  /*default*/false);
                mNewModel   = extras.getBoolean("new_model",   /*default*/false);
                mModelKind  = extras.getInt    ("model_kind",  /*default*/0);
                mTitle      = extras.getString ("model_title",  /*default*/"Remotix");

                Serializable o;
                // The options map is taken only when it is a HashMap; otherwise it stays null.
                if (null != (o = extras.getSerializable("model_options_map")) && (o instanceof HashMap))
                    mOptionsMap = (HashMap<Object, Object>) o;

                setContentView(R.layout.settings_activity);

                // during re-attach there must be existing fragment already
                // and we don't want to create the new one
                settingsFragment = (SettingsFragment)getSupportFragmentManager().findFragmentByTag("SettingsFragment");
                // The fragment is looked up by tag first, so a fragment restored after recreation
                // is reused instead of being replaced.
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment(extras);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.settingsFragmentHolder, settingsFragment, "SettingsFragment");
                    ft.commit();
                }
                // This check runs after the fragment is set up from the extras, before any toolbar
                // work.
                if (settingsFragment.myModel() == null) {
                    // no model to edit, exit right here
                    finish();
                    return;
                }

                Toolbar toolbar = findViewById(R.id.settingsToolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                getSupportActionBar().setTitle(mTitle);

                // Only model kind 5 listens to server list events. The three cloud and connection
                // events are acted on; all others return early.
                if (mModelKind == SettingsScreenDirector.KIND_APPLICATION) {
                    // here is where we assign callbacks for some model based dynamic bindings
                    ServerListWrapper.get().observe(this, event -> {
                        switch (event.cb) {
                            case didChangeCloudKeychainState:
                            case cloudStatusChange:
                            case didUpdateConnectionState:
                                break;
                            default:
                                // ignore other callbacks
                                return;
                        }
                        // this should make the model to reload with cached getters
                        if (RXApp.editScreenModel != null && RXApp.editScreenModel instanceof RXAppSettings) {
                            ((RXAppSettings)RXApp.editScreenModel).reloadModel();
                        }
                        // The model reload comes first, so updateUI reads fresh values.
                        settingsFragment.updateUI();
                    });
                }

                MemLog.d(TAG, "onCreate finish");
                return;
            }
        }
        // Reached only when there is no intent or it has no extras.
        finish();
    }

    @Override protected void onResume() {
        super.onResume();
        // In kiosk mode the system UI is hidden again on every resume.
        if (RXApp.isAnyKiosk()) {
            u.hideDroidUI(findViewById(R.id.settingsList));
        }
        TaskManager.doNext(null);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        MemLog.d(TAG, String.format("onDestroy; this == %s", toString()));
    }

    /**
     * Only kinds 0, 2, 3 and 4 get the app bar menu with discard. Returning true still shows the
     * bar for other kinds.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if (mModelKind == SettingsScreenDirector.KIND_SERVER ||
                mModelKind == SettingsScreenDirector.KIND_GATEWAY ||
                mModelKind == SettingsScreenDirector.KIND_SUB_MODEL ||
                mModelKind == SettingsScreenDirector.KIND_SCANNER)
            getMenuInflater().inflate(R.menu.settings_appbar, menu);
        return true;
    }

    /**
     * Up goes through validation like Back. Discard finishes at once, so RESULT_OK is never set
     * that way.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isFinishing()) {
                    if (tryExitSettings())
                        finish();
                }
                return true;
            case R.id.itemDiscard:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back is handled on key up and always consumed. The isFinishing check keeps a second press
     * from validating again while closing.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinishing()) {
                if (tryExitSettings())
                    finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt    ("model_kind", mModelKind);
        outState.putBoolean("new_model", mNewModel);
        outState.putBoolean("live_model", mLiveModel);
        outState.putString ("model_title", mTitle);
        outState.putSerializable("model_options_map", mOptionsMap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        settingsFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a sub-editor only when the item's value is an RXSettingsModel; otherwise nothing
     * happens.
     */
    @Override
    public void callSubSettingEditor(Object item) {
        NObject ob = ModelUtils.item.getNObjectValue(settingsFragment.myModel(), item);
        RXSettingsModel subm = (ob instanceof RXSettingsModel)?(RXSettingsModel)ob:null;
        String title = ModelUtils.item.getCaption(settingsFragment.myModel(), item);
        HashMap<Object, Object> options = ModelUtils.item.getModelOptions(item);
        String settingsId = ModelUtils.item.getRXSettingName(item);

        if (subm != null) {
            SettingsScreenDirector.GoEdit.SubModelSettings(this, subm, title, options, settingsId);
        }
    }

    /**
     * The request code goes both into the extras and to startActivityForResult. checked_UID is
     * added only for an NString value, and rx_setting_name only when it is non-empty.
     */
    @Override
    public void callGatewayEditor(int requestCode, Object item) {
        Intent intent = new Intent(this, GatewayEditorActivity.class);

        intent.putExtra("request_code", requestCode);

        NObject val = ModelUtils.item.getNObjectValue(settingsFragment.myModel(), item);
        if (val != null && val instanceof NString)
            intent.putExtra("checked_UID", ((NString)val).jString());

        String settingName = ModelUtils.item.getRXSettingName(item);
        if (settingName != null && !settingName.isEmpty())
            intent.putExtra("rx_setting_name", settingName);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Sets RESULT_OK with the original intent only when validation passes. A false return keeps
     * the activity open. Shortcuts are republished on every successful exit outside kiosk mode.
     */
    public boolean tryExitSettings() {
        boolean valid = settingsFragment.doValidate();
        if (valid) {
            setResult(Activity.RESULT_OK, getIntent());

            // shortcuts are not published in kiosk mode
            if (!RXApp.isAnyKiosk())
                Shortcut25.publish();
        }
        return valid;
    }
}
