package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableString;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;
import com.evnezo.android.NLocalized;
import com.evnezo.android.kiosk.KioskActivity;
import com.evnezo.android.kiosk.KioskDialogStore;
import com.evnezo.android.kiosk.KioskViewer;
import com.evnezo.android.remotix.Activation.KeyActivationManager;
import com.evnezo.android.remotix.FT.FTViewer;
import com.evnezo.android.remotix.Security.Boss;
import com.evnezo.android.remotix.Server.Connector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXSettingsFromURL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Startup chain kept in static state. Tasks run one at a time, highest priority first. Each task
 * either calls doNext with itself when it is done or leaves that to a callback, so a task that
 * never reports back stalls the chain.
 */
public abstract class TaskManager
{
  private static final String TAG = "TaskManager";
  
  /**
   * A higher priority runs earlier. The two tasks at 50 keep the order in which they were added,
   * because Collections.sort is stable.
   */
  public enum startupTasks 
  {
    checkGoogleLicense      (50),
    checkKeyActivation      (50),
    checkSecureAppAccess    (20),
    kioskCheckTrial         (10),
    ask4Permissions         (9),
    kioskConnectAtStartup   (7),
    checkAndAskForRate      (5),
    reconnect               (1),
    processStartIntent      (0);

    private int priority;
    startupTasks(int priority) { this.priority = priority; }
  }
  
  enum viewing {
      screen,
      files
  }
  
  /**
   * Sorts by descending priority. The values are small, so the subtraction cannot overflow.
   */
  private static Comparator<startupTasks> tasksComparator = (startupTasks i1, startupTasks i2) -> 
                                                                                           (i2.priority - i1.priority);   
  
  static Intent intent2process; //intent received from external applications and trying to perform connection after startup
  private static startupTasks sCurrentTask;
  private static ArrayList<startupTasks> sTasks = new ArrayList<>();
  private static ArrayList<startupTasks> sIgnoreTasks = new ArrayList<>();
  
  public static boolean done () 
  { 
    return sTasks.isEmpty();
  }
  
  public static void reset ()
  {
    sTasks.clear();
    sIgnoreTasks.clear();
    intent2process = null;
  }
  
  /**
   * Add next startup task to be performed
   * @param task task to be added
   */
  public static void add (startupTasks task, Intent intent)
  {
    // A task that is already queued is ignored, and its intent is then neither copied nor cleared.
    if ( sTasks.contains(task) ) return;
    
    sTasks.add(task);
    if ( intent != null )
    {
      // Only the action, data and extras are copied; flags and component are not. Each add with an
      // intent replaces the previous copy. The caller's intent loses its action and data, so it is
      // not handled a second time if it is delivered again.
      intent2process = new Intent(intent.getAction());
      intent2process.setData(intent.getData());
      if ( intent.getExtras() != null ) intent2process.putExtras(intent.getExtras());
      intent.setAction(null); //disable further attempts if we're already here;
      intent.setData(null);
    }
  }
  
  public static void add (startupTasks task)
  {
    add(task, null);
  }
  
  /**
   * List.remove(Object) drops only the first match, so it repeats until none are left.
   */
  private static void removeAll (List aList, Object o)
  {
    while ( aList.contains(o) ) aList.remove(o);
  }
  
  /**
   * did is the task that just finished. Null means nothing finished: queued copies of the current
   * task are dropped and the current task runs again. An empty queue ends the chain without
   * running anything.
   */
  public static void doNext (startupTasks did)
  {
    MemLog.d ( TAG, String.format("did(%s) finish(%s) queue(%d)", 
                                  (sCurrentTask == null ? "NULL" : sCurrentTask), 
                                  (did == null ? "NULL" : did), 
                                  sTasks.size()));
    
    if ( sTasks.isEmpty() ) 
    {
      sCurrentTask = null;
      return;
    }
    
    // When both tasks are set and differ, the queue is left untouched and sCurrentTask is
    // dispatched again below.
    if ( willCauseInconsistency(did) )
    {
      MemLog.d(TAG, String.format("task inconsistency error! trying finishing %s while doing %s", did, sCurrentTask));
    }
    else if ( did==null && (sCurrentTask != null) )
    {
      //remove all tasks like that
      MemLog.d(TAG, "repeat action for " + sCurrentTask);
      removeAll(sTasks, sCurrentTask);
      removeAll(sIgnoreTasks, sCurrentTask);
    }
    else 
    {
      // Sorted on every step because add appends to the end.
      Collections.sort(sTasks, tasksComparator);

      sCurrentTask = sTasks.remove(0);
      removeAll(sTasks, sCurrentTask);
      // An ignored task is consumed once: it leaves both lists, then doNext(null) with no current
      // task pops the next one.
      if ( sIgnoreTasks.contains(sCurrentTask) )
      {
        removeAll(sIgnoreTasks, sCurrentTask);
        MemLog.d(TAG, "ignoring " + sCurrentTask);
        sCurrentTask = null;
        doNext(null);
        return;
      }
    }
    
    MemLog.d(TAG, String.format("execute task is %s, %d remains", sCurrentTask, sTasks.size()));
    switch (sCurrentTask)
    {
      case checkGoogleLicense    : 
        forceLVL ();
        break;
        
      case checkKeyActivation    : 
        KeyActivationManager.check();
        break;
        
      case checkSecureAppAccess  : 
        // When tryLock returns false the chain moves on at once. Otherwise it waits for a later
        // doNext(checkSecureAppAccess).
        if ( !Boss.Companion.tryLock() ) doNext(sCurrentTask);
        break;
        
      case reconnect             :  
        RFBServerSettings sett = Dispatcher.get().getReconnectSettings();
        if ( sett != null ) Dispatcher.get().connect(sett, Dispatcher.get().getReconnectOptions());
        // Cleared whether or not a connection was started, so a reconnect is tried only once.
        Dispatcher.get().setReconnectSettings(null, 0);
        doNext(sCurrentTask);
        break;
        
      case kioskConnectAtStartup :  
        // Terminal step. Every remaining task is dropped, so rate, reconnect and start-intent
        // never run after a kiosk auto-connect.
        declareLastState();
        Activity a = ActivityTracker.getGood();
        if ( a instanceof KioskActivity ) ((KioskActivity)a).doConnect();
        break;
        
      case kioskCheckTrial       :  
        // While the expired dialog is shown, the chain does not advance from here.
        if ( KioskActivity.isExpired() ) KioskDialogStore.showTrialExpired();
        else
        {
          doNext(sCurrentTask);
        }
        break;
        
      case checkAndAskForRate    :
          if ( RateAsker.shouldShowDialog() )
          {
              DialogStore.showRateMePlease();
          }
          else
          {
              doNext(sCurrentTask);
          }
        break;
      case ask4Permissions    :
          if ( PermissionManager.needAny() ) 
          {
            PermissionManager.makeInitialRequest();
          }
          else
          {
              doNext(sCurrentTask);
          }
        break;
        
      case processStartIntent: 
          // Lowest priority, so this runs last. It clears the queue before handling the intent,
          // which lets processIntent queue this task again.
          declareLastState();
          if ( intent2process != null ) processIntent(intent2process); //last possible chance to process intent before all possible kiosk/startup routine; 
          break;
        
      default                    : MemLog.d(TAG, "Unknown task!"); break;
    }
  }

  /**
   * True only when both tasks are set and differ. A null task, or no current task, never counts.
   */
  public static boolean willCauseInconsistency (startupTasks task)
  {
    return ( task != null && sCurrentTask != null && task != sCurrentTask );
  }
  
  private static void declareLastState()
  {
    sCurrentTask = null;
    sTasks.clear();
    sIgnoreTasks.clear();
  }
  
  public static void forceLVL ()
  {
    // Only allow advances the chain. Retry and deny show a dialog on the resumed activity's UI
    // thread, and show nothing when no activity is resumed.
    RXLicenseChecker.check(new RXLicenseChecker.CheckListener() { 
      @Override public void allow () 
      { 
        TaskManager.doNext(startupTasks.checkGoogleLicense); 
      }

      @Override public void retry   (boolean isNetwork) 
      { 
        Activity a = ActivityTracker.getAllWithState (ActivityTracker.activityState.resumed);
        if ( a != null ) a.runOnUiThread(() -> {DialogStore.showLVLRetry(isNetwork);});
      }

      @Override public void deny    () 
      { 
        Activity top = ActivityTracker.getAllWithState (ActivityTracker.activityState.resumed);
        if ( top != null ) top.runOnUiThread(() -> {DialogStore.showLVLFailed4Sure();});
      }
    });
  }
  
  // currently a no-op: no task gets ignored
  public static void ignore (startupTasks task)
  {
  }

  public static void processIntent (Intent intent)
  {
    MemLog.d(TAG, "processIntent() just enter");
    MemLog.d(TAG, intent == null ? "null intent" : intent.toString());
    
    // Intents without an action are dropped, including copies made by add from an action-less
    // intent.
    if ( intent == null || intent.getAction() == null ) return;
    
    MemLog.d(TAG, "processingIntent() with action " + intent.getAction());
    // A cloud login result is consumed here and nothing else runs.
    if ( CloudLoginActivity.checkLoginIntentResult(intent, RXApp.get()) ) return;

    // This does not return; the same intent still goes through the URI handling below.
    if ( FCMListenerService.testIntent(intent) ) FCMListenerService.processIntent(intent);
    
    Uri uri = intent.getData();
    // A missing URI or scheme becomes empty, so the comparisons below never see null.
    if (uri == null) uri = Uri.EMPTY;
    String schema = uri.getScheme() == null ? "" : uri.getScheme();
    
    if ( Dispatcher.get().isThereAuthenticatedThread() )
    {
      // if user launches app from the top screen while some connection is active - we don't want see the broken copy of viewer with empty screen.
      // Just pop him to the current one; 
      
      boolean needShowOldOne = false;
      if ( schema.equals("rxshortcut") )
      {
        RFBServerSettings settings = Dispatcher.get().nConnection().activeSettingsCopy();
        // Matches when the shortcut's last path segment equals the active connection's uid. A null
        // path compares against "".
        needShowOldOne = settings.uid().jString().equals(uri.getPath() == null ? "" : uri.getLastPathSegment()); 
      }
      if ( Intent.ACTION_MAIN.equals(intent.getAction()) || needShowOldOne )
      {
        MemLog.d(TAG, "detect co-launch from icon => try resume viewer");
        if ( Dispatcher.get().jConnection().isFT() ) startViewerWithoutPasswordCheck(viewing.files);
        else                                         startViewerWithoutPasswordCheck(viewing.screen);
        return;
      }
      else
      {
        // Any other intent replaces the session: the live connection and its dialogs are dropped,
        // then the intent is handled as a fresh start.
        Dispatcher.get().dropConnectionAndDialogs();
      }
    }
    
    if ( (schema.equals("rxshortcut")) )
    {
      //user click the "shortcut" icon with uid-depending fields
      MemLog.d(TAG, "detect usual shortcut usage");
      NString uid = NString.stringWithJString(uri.getLastPathSegment());
      switch ( TaskManager.testCloudUID(uid) )
      {
        case connect :
            Connector.connect(uid);
            break;
        case wait    :
          {
            MemLog.d(TAG, "recharge intent-task for cloudStatusChangeCB");
            // Queued again with a new copy of intent2process; add clears the action and data on
            // the old copy. The intent is handled only when a later doNext reaches this task.
            add( TaskManager.startupTasks.processStartIntent, intent2process);
          }
          break;
        case fail    :
          {
            String edialogMsg = NLocalized.localize("The computer you're trying to connect is not avaiable now. Please check your Remotix Cloud connection settings.", "[droid] No cloud possible");
            DialogStore.showCommonAlert(NLocalized.localize("Error", "[droid] No cloud possible"), edialogMsg);
          }
          break;
      }
    }
    else if ( schema.equalsIgnoreCase("remotix") || schema.equalsIgnoreCase("vnc") || schema.equalsIgnoreCase("rdp") )
    {
      // Schemes match regardless of case. The host is lowercased, so "STORED" also takes the
      // stored-server path.
      MemLog.d(TAG, "detect public api usage");
      
      String uriString = uri.toString();
      String host = uri.getHost() != null ? uri.getHost().toLowerCase() : "";
      
      String errStr = null;
      boolean isErrorHappened = true;
      NURL url = NURL.URLWithString(NString.stringWithJString(uriString));
      if ( host.equals ("stored") )
      {
        NDictionary params = url.parameters();
        // byName is required. Without it, the error asks the caller to supply it.
        NString name = params == null ? null : (NString)params.objectForKey(NString.stringWithJString("byName"));

        RFBServerSettings sett = null;
        if ( name != null )
        {
          sett = ServerListWrapper.getServerList().storedServerWithName (name);
          errStr = null;
        }
        else
        {
          errStr = NLocalized.localize ("You have to specify 'byName' parameter", "URL error string");
        }
        if ( sett == null ) 
        {
          // Only when a name was given; a missing name keeps the byName message.
          if ( name != null ) errStr = String.format(NLocalized.localize ("The computer '%s' not found", "open from URI, server not found"), name);
          isErrorHappened = true;
        }
        else
        {
          // The remaining URL parameters override a copy of the stored entry's fields for this
          // connection; the stored entry stays as it is.
          sett = (RFBServerSettings) sett.copy();
          sett.fillParamsFromURLProperties(url.parameters());
          Dispatcher.get().connect(sett, 0);
          isErrorHappened = false;
        }
      }
      else 
      {
        NMutableString err = NMutableString.mutableString();
        RFBServerSettings sett = RXSettingsFromURL.generateSettingsWithURLDroid(url, err, ServerListWrapper.getServerList());
        if ( sett == null )
        {
          errStr = err.jString();
          isErrorHappened = true;
        }
        else
        {
          // Settings built from a URL are marked not to be saved.
          sett.setValueForKey(NNumber.numberWithBool(true), NString.stringWithJString("settings.doNotSaveSettings"));
          Dispatcher.get().connect(sett, 0);
          isErrorHappened = false;
        }
      }
      
      if ( isErrorHappened )
      {
        // Falls back to a generic message containing the full URI when no specific error was set.
        String edialogMsg = errStr != null ? errStr : String.format(NLocalized.localize("Url %s cannot be opened", "[droid] cant start from URI dialog message"), uriString);
        DialogStore.showCommonAlert(NLocalized.localize("Error", "[droid] cant start from URI dialog title"), edialogMsg);
      }
    }
  }

  enum cloudTestRes
  {
    connect,  //not cloud settings or cloud loaded (may be still old);
    wait,     //cloud settings but not still loaded (new);
    fail,     //cloud settings but hard-failed to load;
  }
  /**
   * Only sub-setting uids depend on the cloud list. Once that list is loaded, even if stale, they
   * connect. Until then shouldWaitCloud chooses between wait and fail.
   */
  private static cloudTestRes testCloudUID(NString uid)
  {
    boolean isSubSettings = ServerListWrapper.getServerList().isSubsettingUID(uid);
    if ( isSubSettings && !ServerListWrapper.getServerList().isCloudLoaded() )
    {
      if ( ServerListWrapper.getServerList().shouldWaitCloud() ) return cloudTestRes.wait;
      else                                                       return cloudTestRes.fail;
    }
    return cloudTestRes.connect;
  }
  
  //tries to show the same viewer you've closed recently
  static void startViewerWithoutPasswordCheck(viewing toShow)
  {
    ignore(startupTasks.checkSecureAppAccess);
    // Prefers the resumed activity, then MainActivity. With neither available, nothing is started.
    Activity activity = ActivityTracker.getAllWithState (ActivityTracker.activityState.resumed);
    if ( activity == null ) activity = ActivityTracker.getActivityOfType(MainActivity.class);
    if ( activity != null )
    {
      Intent intent = null;
      switch (toShow)
      {
        // In any kiosk mode, the screen viewer is the kiosk one.
        case screen : intent = (RXApp.isAnyKiosk() ? new Intent(activity, KioskViewer.class) : new Intent(activity, Viewer.class)); break;
        case files  : intent = new Intent(activity, FTViewer.class); break;
      }
      activity.startActivityForResult(intent, 0);
    }
  }
}
