package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.PermissionManager;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel;
import com.evnezo.android.remotix.UI.Dialogs.ListEntry;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class SettingsFragment extends Fragment implements RXViewerMenu.settingsListener {
	
	/* Debugging */
	private static final boolean LOG_LIFECYCLE = true;
	public static final String TAG = "SettingsFragment";
	
	/* REQUEST CODES */
	private static final int REQUEST_FILE_CONTENT = 2;
	private static final int REQUEST_SYSTEM_SETTINGS = 3;
	/**
	 * CATEGORY_OPENABLE limits the picker to content that openInputStream can read.
	 * EXTRA_LOCAL_ONLY limits it to data already on the device.
	 */
	private static final Intent INTENT_RUN_SAF = new Intent(Intent.ACTION_GET_CONTENT)
		.addCategory(Intent.CATEGORY_OPENABLE)
		.setType("*/*")
		.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
	;

	/* INDEX used for generic file selection retrieve */
	static int MODEL_ITEM_FILE_CONTENT;
	
	/* MEMBERS restored from the bundle */
	private int mModelKind; 	// bundle key 'model_kind'
	private boolean mNewModel; 	// bundle key 'new_model'
	private boolean mLiveModel;	// bundle key 'live_model'
	private HashMap<Object, Object> mOptionsMap; // bundle key 'model_options_map'
	
	/* ADAPTER object update UI when data changes */
	private SettingsAdapter mAdapter;
	

	public SettingsFragment(){
		if (LOG_LIFECYCLE) {
			MemLog.d(TAG, String.format("empty ctr, me %d", this.hashCode()));
		}
	};
	/**
	 * Arguments are read right away into fields. They are not kept as fragment arguments, so they
	 * survive only through onSaveInstanceState.
	 */
	public SettingsFragment(Bundle args) {
		super();
		if (LOG_LIFECYCLE) {
			MemLog.d(TAG, String.format("my bundle ctr, me %d", this.hashCode()));
		}
		processBundle(args);
	}

	private void processBundle(Bundle bdl){
		if (bdl == null) {
			return;
		}

		mLiveModel = bdl.getBoolean("live_model", false);
		mNewModel = bdl.getBoolean("new_model", false);
		mModelKind = bdl.getInt("model_kind", 0);
		Serializable serializable = bdl.getSerializable("model_options_map");
		// A missing or non-HashMap entry keeps whatever map was already set.
		if (serializable instanceof HashMap) {
			mOptionsMap = ((HashMap<Object, Object>)serializable);
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (LOG_LIFECYCLE) {
			MemLog.d(TAG, String.format("onCreate, me %d", this.hashCode()));
		}

		// The framework re-creates fragments through the empty constructor, so after a restart
		// these fields come back only from the saved bundle. A null bundle leaves the constructor
		// values untouched, and a saved bundle overrides them. The kind below is read after this.
		processBundle(savedInstanceState); // restore state after the fragment was re-created

		// kind 1: viewer menu
		if( mModelKind == 1){
			((RXViewerMenu)RXApp.editScreenModel).setListener(this);
		}
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if (LOG_LIFECYCLE) {
			MemLog.d(TAG, String.format("onCreateView, me %s and BUNDLE=%s", this.hashCode(), savedInstanceState
					== null ? "NULL" : "NOT NULL"));
		}

		View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

		ListView lv = rootView.findViewById(R.id.settingsList);
		lv.setOnItemClickListener(mItemClickListener);
		
		mAdapter = new SettingsAdapter(mModelKind, mNewModel, mLiveModel, mOptionsMap);
		lv.setAdapter(mAdapter);
	
		// The caption row is shown only for the viewer menu (kind 1)
		
		View captionRow = rootView.findViewById(R.id.captionRoot);
		if(this.mModelKind == 1) {
			captionRow.setVisibility(View.VISIBLE);
			mDiscardBtn = rootView.findViewById(R.id.settingsDiscard);

			final boolean hasDiscardBTN = ((RXViewerMenu)RXApp.editScreenModel).needDiscardButton();
			// Dimmed tint when there is nothing to discard
			mDiscardBtn.setColorFilter(hasDiscardBTN ? Color.WHITE : Color.parseColor("#33FFFFFF"), PorterDuff.Mode.SRC_IN);
			mDiscardBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentActivity act = getActivity();
					if (act != null && act instanceof Viewer) {
						((Viewer) act).menuVisibility(false);
					}
				}
			});
		}
		else {
			captionRow.setVisibility(View.GONE);
		}

		return rootView;
	}
	
	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (LOG_LIFECYCLE) {
			MemLog.d(TAG, String.format("onSaveInstanceState, me %d", this.hashCode()));
		}

		savedInstanceState.putInt("model_kind", mModelKind);
		savedInstanceState.putBoolean("new_model", mNewModel);
		savedInstanceState.putBoolean("live_model", mLiveModel);
		savedInstanceState.putSerializable("model_options_map", mOptionsMap);
	}

	@Override public void onPause() {
		super.onPause();

		if (LOG_LIFECYCLE) {
			MemLog.d(TAG, String.format("onPause, me %d", this.hashCode()));
		}
	}

	@Override public void onResume() {
		super.onResume();
		if (LOG_LIFECYCLE) {
			MemLog.d(TAG, String.format("onResume, me %d", this.hashCode()));
		}
		if( getActivity() instanceof Viewer ){
			// settingsResumed is skipped while the Viewer is finishing.
			if( ((Viewer)getActivity()).isFinishing() != true ) {
				Viewer viewerContainer = (Viewer) getActivity();
				viewerContainer.settingsResumed();
			}
		}
	}

	@Override public void onDestroyView(){
		super.onDestroyView();
		if (LOG_LIFECYCLE) {
			MemLog.d(TAG, String.format("onDestroyView, me %d", this.hashCode()));
		}
	}

	public void updateUI(){
		MemLog.d(TAG, "updateUI");

		mAdapter.notifyDataSetChanged(mModelKind, mNewModel, mLiveModel, mOptionsMap);
	}

	public boolean doValidate()
	{
		// Validate inputs.
		NArray invalids = myModel().settingsValidateFields();
		// A null array and an empty array both mean valid. Only the first error is shown.
		boolean isValid = invalids == null || (invalids.count() == 0);
		if(!isValid) {
			RXSettingsModelValidateError v = (RXSettingsModelValidateError) invalids.firstObject();
			RXApp.cToast(KeyLocalized.localize(v.err()));
		}
		return isValid;
	}

	/**
	 * Returns null when the host activity does not implement EditorSequence. Callers then do
	 * nothing.
	 */
	EditorSequence editorSequencer(){
		EditorSequence seq = null;
		if (getActivity() instanceof EditorSequence) {
			seq = (EditorSequence) getActivity();
		}
		return seq;
	}

	public interface EditorSequence{
		/**
		 * Both methods only start the editor; results come back through onActivityResult.
		 */
		public void callSubSettingEditor(Object rxSetting); // For "submodel" settings
		public void callGatewayEditor(int kind, Object rxSetting); // KIND: 0 - "sshServer", 1 - "rdGatewayUID"
	}

	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Object item;
		
		switch (requestCode) {
			case 0:
			case 1: {
				// Gateway choice results
				if (resultCode == GatewayEditorActivity.RESULT_CHECKED_CHANGED || resultCode == GatewayEditorActivity.RESULT_EDITED) {
					final String uid = data.getStringExtra("checked_UID");
					final String settingName = data.getStringExtra("rx_setting_name");
					NString gateWayUID = null;
					if(uid != null && !uid.isEmpty()) {
						gateWayUID = NString.stringWithJString(uid);
					}
					ModelUtils.item.setValue(myModel(), settingName, gateWayUID);
					updateUI();			
				}
				break;
			}
			
			case SettingsScreenDirector.REQUEST_EDIT_SUB_MODEL: {
				boolean subModelWasStored = SettingsScreenDirector.CheckResult.CommitSubModel(requestCode, resultCode, data);
				// The sub model is taken out of the static store only when the director reports
				// that it was committed.
				if(subModelWasStored) {
					RXSettingsModel subModel = SettingsScreenDirector.removeSubModelFromStaticStore();
					String name = data.getStringExtra("rx_setting_name");
					ModelUtils.item.setValue(myModel(), name, subModel);
				}
				break;
			}
			
			case REQUEST_FILE_CONTENT: 
			{
				/*
				 Execution Flow:
				 1. Capture Activity model item position
				 2. Run SAF to select File and result capture here
				 3. Read the file content
				 4. Use ModelUtils to fill settingsModel item with the content as NData
				 */
				if (resultCode == Activity.RESULT_OK) {
					byte[] content = null;
					try
					{
						InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
						if (in == null) {
							// A null stream leaves the switch without touching the model or the
							// UI.
							break;
						}
		
						// Reads the whole stream into memory in 16 KiB chunks. A 40000-byte key
						// takes three reads: 16384 + 16384 + 7232.
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[16384];
		
						int len = 0;
						while ((len = in.read(buffer, 0, buffer.length)) != -1)
							out.write(buffer, 0, len);
						out.flush();
						content = out.toByteArray();

						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if( content != null ) {
						// The position recorded when the private key row was clicked picks the
						// model item that receives the file bytes.
						item = mAdapter.jModel()[MODEL_ITEM_FILE_CONTENT];
						ModelUtils.item.setValue(myModel(), item, NData.dataWithByteArray(content));
						updateUI();
					}
				}
				break;
			}
			
			case REQUEST_SYSTEM_SETTINGS: {
				// resultCode is ignored. The app settings model is reloaded on any return from the
				// system screen.
				if (RXApp.editScreenModel instanceof RXAppSettings) {
					RXAppSettings settings = (RXAppSettings) RXApp.editScreenModel;
					settings.reloadModel();
				}
				updateUI();
			}
		}
	}
	
	private ListView.OnItemClickListener mItemClickListener = new ListView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) 
		{
			if (mAdapter == null) {
				return;
			}
			
			RXSettingsModel myModel = myModel();
			if( myModel == null ) { return; }
		
			Object item = mAdapter.jModel()[position]; // NSObject
			
			String RXSettingType = ModelUtils.item.getRXSettingType(myModel, item);
			if(RXSettingType.equalsIgnoreCase("sectionHeader")){
				// Section headers do nothing on click
				return;
			}
				
			String dialogTitle = ModelUtils.item.getCaption(myModel, item);
			String value = ModelUtils.item.getStringValue(myModel, item, false);
			if ("string".equalsIgnoreCase(RXSettingType) || "int".equalsIgnoreCase(RXSettingType)
					|| "password".equalsIgnoreCase(RXSettingType) || "ipaddress".equalsIgnoreCase(RXSettingType) ) {
				String hint = ModelUtils.item.getHint(myModel, item);
				String type = ModelUtils.item.getEditType(RXSettingType); 
				GenericDialogFragment.ActionListener actionListener = new GenericDialogFragment.ActionListener() {
					@Override
					public void onAction(GenericDialogFragment dialogFragment) {
						// Input is trimmed for these types. The master password below is not
						// trimmed, so its spaces are kept.
						String result = dialogFragment.dialogEditText1.getText().toString().trim();
						boolean success = true;
	
						if ("int".equalsIgnoreCase(RXSettingType)) {
							try {
								// Empty input returns without dismissing, so the dialog stays open
								// and the value is unchanged.
								if (result.length() == 0)
									return;
								NNumber port = NNumber.numberWithInt(Integer.valueOf(result));
								ModelUtils.item.setValue(myModel(), item, port);
							} catch (NumberFormatException e) {
								result = NLocalized.localize("Invalid port specified", "[droid] settingator validation toast");
								RXApp.cToast(result);
								success = false;
							}
						}
						else
							ModelUtils.item.setValue(myModel(), item, NString.stringWithJString(result));
	
						if (success) {
							updateUI();
							dialogFragment.dismiss();
						}
					}
				}; // ActionListener end
				SettingsDialogStore.showEditLine(dialogTitle, value, hint, type, actionListener);
				
			} // User prompt dialog case endif
			else if ("select".equalsIgnoreCase(RXSettingType) || "serverListCategory".equalsIgnoreCase(RXSettingType)) {
				// Obtain selected index in List
				int indexSelected = ModelUtils.item.list.getPosition(myModel(), item);

				NArray entries = ModelUtils.item.list.getStrings(myModel(), item);
				ListEntry[] list = ListEntry.genArray(entries, indexSelected);
				SettingsDialogStore.showList(dialogTitle, list, GenericDialogModel.choiceType.singleChoice, new singleChoiceOKBTN(item));
			} // EndIF select	
				
			// remaining setting types, matched case-insensitively
			else
				switch (RXSettingType.toLowerCase(Locale.ROOT)) {
					case "serverlistcategories": {
						SettingsDialogStore.showList(dialogTitle, ListEntry.genCategoriesArray(ModelUtils.item.list.getMultiStrings(myModel(), item)), GenericDialogModel.choiceType.multiChoice, new GenericDialogFragment.ActionListener() {
							@Override public void onAction(GenericDialogFragment dialogFragment) {
								// Only RFBServerSettings can store categories. For any other model
								// the dialog just closes.
								if(myModel() instanceof RFBServerSettings ) {
									RFBServerSettings serverModel = (RFBServerSettings)myModel();
									SparseBooleanArray selected = dialogFragment.dialogList.getCheckedItemPositions();
									final String[] uids = ServerListWrapper.getCategoriesUIDs();
									NMutableArray categories = NMutableArray.mutableArray();
									// Checked positions are matched by index to
									// getCategoriesUIDs(), so the dialog rows must list categories
									// in that same order.
									for (int i = 0; i < uids.length; ++i) {
										boolean state = selected.get(i);
										if(state) {
											categories.addObject(NString.stringWithJString(uids[i]));
										}
									}
									serverModel.setCategories(categories);
		
									updateUI();
								}

								dialogFragment.dismiss();
							} // Action in fragment ends
						});
						break;
					}

				case "bool": {
						// Performing of click leads to repaint of cell
						SwitchCompat switchView = v.findViewById(R.id.settingSwitch);
						// The new value is the opposite of what the row's switch currently shows.
						// The updateUI at the end of the click repaints the switch.
						boolean turnValue = !switchView.isChecked();
						ModelUtils.item.setBool(myModel, item, turnValue);
						break;
					}
					
				case "button": {
						/* Generic button behavior:
						* 1. Open the system security settings
						* 2. While the keychain is syncing, show change password / delete keychain dialogs
						*/
						final String settingName = ModelUtils.item.getRXSettingName(item);
						if (settingName.equalsIgnoreCase("prefsSecurityGo2Settings")) {
							Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
							startActivityForResult(intent, REQUEST_SYSTEM_SETTINGS);
						}

						ServerListWrapper serverList = ServerListWrapper.getServerList();
						// Keychain actions are offered only while keychain sync is on. Otherwise
						// these buttons do nothing.
						if (serverList.isSyncingKeychain()) {
							if (settingName.equalsIgnoreCase("prefsRXSyncKeychainChangePassword")) {
								SettingsDialogStore.showKeychainChangePassword();
							} else if (settingName.equalsIgnoreCase("prefsRXSyncKeychainDelete")) {
								SettingsDialogStore.showKeychainDelete();
							}
						}

						break;
					}

					case "imageselect": {
						int selected = ModelUtils.item.list.getPosition(myModel(), item);
						ListEntry[] list = ModelUtils.item.list.getImageSelectEntries(myModel(), item, selected);
						SettingsDialogStore.showList(dialogTitle, list, GenericDialogModel.choiceType.singleChoice, new singleChoiceOKBTN(item));
						break;
					}

					case "multiselect": {
						final NArray title = ModelUtils.item.list.getMultiStrings(myModel(), item);
						NArray selected = ModelUtils.item.list.getMultiBooleans(myModel(), item);
						SettingsDialogStore.showList(dialogTitle, ListEntry.genArray(title, selected), GenericDialogModel.choiceType.multiChoice, new GenericDialogFragment.ActionListener() {
							@Override
							public void onAction(GenericDialogFragment dialogFragment) {
								SparseBooleanArray selected = dialogFragment.dialogList.getCheckedItemPositions();
									ModelUtils.item.list.setMultiChecked(myModel(), item, selected);
								updateUI();
								dialogFragment.dismiss();
							}
						});
						break;
					}
					

					case "keytypeurl": {
						RXApp.startViewActivitySafe(ModelUtils.item.getStringValue(myModel, item, false), RXApp.way2view.CCT);
						break;
					}

					case "masterpassword": {
						SettingsDialogStore.showEditMasterPassword(new GenericDialogFragment.ActionListener() {
							@Override
							public void onAction(GenericDialogFragment dialogFragment) {
								String masterPassword = dialogFragment.dialogEditText1.getText().toString();
								ModelUtils.item.setValue(myModel(), item, NString.stringWithJString(masterPassword));
								updateUI();
								dialogFragment.dismiss();
							}
						});
						break;
					}

					case "privatekey": {
						// In file selection case SAF wait for result, so later should be manual permission verify
						if ( PermissionManager.isNeedPermission(PermissionManager.dangerous.externalStorage) ) {
							DialogStore.ask4Permission(PermissionManager.dangerous.externalStorage);
						} else {
							// Kept in a static field, not in the saved bundle. The file result
							// indexes jModel() with this position, so the adapter rows must stay
							// in the same order between the pick and the result.
							MODEL_ITEM_FILE_CONTENT = position; // store index of Extra which should obtain value from Activity result
							startActivityForResult(INTENT_RUN_SAF, REQUEST_FILE_CONTENT); // manually run SAF here
						}
						break;
					}

					case "sshserver": {
						EditorSequence container = editorSequencer();
						if (container != null) {
							container.callGatewayEditor(0, item);
						}
						break;
					}

					case "rdgatewayuid": {
						EditorSequence container = editorSequencer();
						if (container != null) {
							container.callGatewayEditor(1, item);
						}
						break;
					}

					case "submodel": {
						EditorSequence container = editorSequencer();
						if (container != null) {
							container.callSubSettingEditor(item);
						}
						break;
					}

					case "keytypeviewermenuitem": {
						RXViewerMenu.viewerMenu menuBtn = RXViewerMenu.viewerMenu.findById(ModelUtils.item.getRXSettingName(item));
						if (getActivity() instanceof Viewer) {
							((Viewer) getActivity()).onMenuClick(menuBtn);
						}
						break;
					}

					default: {
						// void break
					}
				} // EndSwitch 

			// Every click that gets past the header and null checks repaints the list, including
			// clicks that only opened a dialog.
			updateUI();
		};// onItemClick
	};
	/**
	 * Kinds 0, 1, 4 and 5 edit the same screen model, 3 the sub model and 2 the gateway model. Any
	 * other kind gives null, which makes item clicks a no-op.
	 */
	public RXSettingsModel myModel() {
		RXSettingsModel retVal = null;
		switch (mModelKind) {
			case 0:
			case 1: {
				retVal = RXApp.editScreenModel;
				break;
			}
			case 3: {
				retVal = RXApp.editScreenSubModel;
				break;
			}
			case 4:
			case 5: {
				retVal = RXApp.editScreenModel;
				break;
			}
			case 2: {
				retVal = RXApp.editScreenGatewayModel;
				break;
			}
			default: break;
		}
		return retVal;
	}

	private class singleChoiceOKBTN implements GenericDialogFragment.ActionListener {
		final Object mItem; // NSObject
		public singleChoiceOKBTN (Object item) {
			mItem = item;
		}
		@Override
		public void onAction(GenericDialogFragment dialogFragment) {
			int index =  dialogFragment.dialogList.getCheckedItemPosition();
			// With no row checked the selection stays as it was, but the dialog still closes.
			if( index != ListView.INVALID_POSITION ) {
				ModelUtils.item.list.setSingleSelected(myModel(), mItem, index);
			}
			updateUI();
			dialogFragment.dismiss();
		}
	}

	@Override
	public void onNeedDiscardButton() {
		// Reached through the RXViewerMenu listener, which is registered only for kind 1. That is
		// the only kind that sets mDiscardBtn.
		mDiscardBtn.setColorFilter(Color.WHITE);
	}

	private ImageView mDiscardBtn;
}
