package com.evnezo.android.remotix;

import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;

import com.evnezo.android.remotix.UI.VuButtonMouse;
import com.evnezo.android.remotix.UI.VuMouseMode;
import com.evnezo.crashreporter.MemLog;

/**
 * Viewer state lives in static enum fields. It survives activity recreation within the process and
 * is shared by every viewer until reset.
 */
public abstract class ViewerBundler
{
  private final static String TAG = "ViewerBundler";
  private static String mouseStateKey = "key_mouse_mode";
  
  /**
   * Each entry maps a bundle key to a boolean. value is the current state and defaultValue is what
   * reset restores.
   */
  public enum preferences 
  {
    disconnecting					    ("key_disconnecting", false),
    alt_checked							("key_alt_checked", false),
    ctrl_checked						("key_ctrl_checked", false),  
    system_checked					("key_system_checked", false), 
    shift_checked						("key_shift_checked", false),
    show_ext_keyboard       ("key_show_ext_keyboard", false),	
    hide_android_ui					("key_hide_android_ui", false),
    hide_remotix_ui					("key_hide_remotix_ui", false),	
    show_connection_info		("key_show_connection_info", false),
    reconnecting						("key_reconnecting", false),
    pip_spotted							("key_pip_spotted", false),
    kiosk_show_topbar				("key_show_topbar", false),
    ask_audio_permission_once   ("key_ask_audio_permission_once", true);

    public  final String  bundleKey;
    public  final boolean defaultValue;
    public boolean value;

    preferences (String key, boolean dvalue)   
    { 
      bundleKey = key; 
      defaultValue = value = dvalue;
    }
    
    /**
     * Returns null for keys not listed here, such as the mouse mode key.
     */
    static preferences findByKey (String key)
    {
      for ( preferences pref : preferences.values() )
      {
        if ( key.equals(pref.bundleKey) ) return pref;
      }
      return null;
    }
    
    static void reset ()
    {
      for ( preferences pref : preferences.values() )
      {
        pref.value = pref.defaultValue;
      }
    }
  }

  static void onSaveInstanceState (Viewer host, Bundle bundle)
  {
    //TODO: migrate to some Map and iterate over them - for boolean state store and restore separation
    
    if ( !RXApp.isAnyKiosk() )
    {
      // Outside kiosk, the toolbar views are read first so the loop below writes current state. In
      // kiosk, the values already held are written.
      preferences.show_ext_keyboard .value = host.mIsExtKeyboardVisible;
      preferences.system_checked    .value = ((Checkable)host.findViewById(R.id.vwrSystem)).isChecked();
      preferences.alt_checked       .value = ((Checkable)host.findViewById(R.id.vwrAlt)   ).isChecked();
      preferences.ctrl_checked      .value = ((Checkable)host.findViewById(R.id.vwrCtrl)  ).isChecked();
      preferences.shift_checked     .value = ((Checkable)host.findViewById(R.id.vwrShiftTB) ).isChecked();
      
      VuButtonMouse mouse = host.findViewById(R.id.vwrMouseMode);
      // Mouse mode is stored as an int id beside the booleans.
      bundle.putInt(mouseStateKey, mouse.currentState().ID);
    }
    
    for ( preferences pref : preferences.values() )
    {
      bundle.putBoolean(pref.bundleKey, pref.value);
    }
  }

  static void onRestoreInstanceState (Viewer host, Bundle bundle)
  {
    if ( bundle == null ) return;
    
    // Every known key updates its enum entry. The mouse key is logged as unexpected here and read
    // separately below.
    for ( String key : bundle.keySet() )
    {
      preferences pref = preferences.findByKey(key); 
      if ( pref != null )
      {
        pref.value = bundle.getBoolean(key);
      }
      else
      {
        MemLog.d(TAG, "got unexpected key " + key);
      }
    }
    
    // In both modes, the shift state drives both the toolbar and the extended keyboard shift
    // buttons.
    host.setExtKeyboard(preferences.show_ext_keyboard.value);

    if ( RXApp.isAnyKiosk() )
    {
      // The Tempus kiosk gets no connection-info toggle restored.
      if ( !RXApp.isTempusKiosk() )
      {
        View info_btn = host.findViewById(R.id.vwrConnectionInfo);
        ((Checkable)info_btn).setChecked(preferences.show_connection_info.value);
      }
    }
    else
    {
      ((Checkable)host.findViewById(R.id.vwrCtrl)    ).setChecked(preferences.ctrl_checked .value);
      ((Checkable)host.findViewById(R.id.vwrAlt)     ).setChecked(preferences.alt_checked  .value);
      ((Checkable)host.findViewById(R.id.vwrSystem)  ).setChecked(preferences.system_checked.value);

      ((Checkable)host.findViewById(R.id.vwrShiftTB  )).setChecked(preferences.shift_checked.value);
      ((Checkable)host.findViewById(R.id.vwrShiftExt )).setChecked(preferences.shift_checked.value);

      // Without a saved mode, for example after a save in kiosk mode, the button falls back to
      // rightOFF.
      int mouseStateID = bundle.getInt(mouseStateKey, VuMouseMode.rightOFF.ID);
      VuButtonMouse mouseBtn = host.findViewById(R.id.vwrMouseMode);
      mouseBtn.restoreStateByID(mouseStateID);
    }
  }
}
