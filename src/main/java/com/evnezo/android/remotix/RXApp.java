/*
 * The Application subclass that other code reaches statically through get and the helpers here.
 * onCreate stores the instance, sets the shared context, the localized key map and activity
 * tracking. Every static helper reads sInstance, so none of them may run before onCreate. The
 * class also holds build-wide flags, the models the settings screen edits, package version
 * queries, opening a URL in the chosen way, and sending the in-memory log.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evnezo.NFoundation.NAndroidContext;
import com.evnezo.android.remotix.Settings.KeyLocalized;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.settings.RXCommonSettings;

public class RXApp extends Application {
	private static final String TAG = "RXApp";

	/**
	 * Both flags follow the device's API level, read once when the class loads, and are true from
	 * API 26 on.
	 */
	public static final boolean IS_AUTOFILL_AVAILABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	public static final boolean IS_POINTERLOCK_AVAILABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/** The models the settings screen edits, by kind (SettingsFragment.myModel). */
	public static RXSettingsModel editScreenModel;
	public static RXSettingsModel editScreenSubModel;
	public static RXSettingsModel editScreenGatewayModel;

	/** The editions of the app; this build is the main one. */
	private enum edition {
		main, burotechnikKiosk, tempusKiosk, kioskRDPKeys, fullWithKeys
	}

	/**
	 * Fixed at compile time. With main, each edition check below returns false.
	 */
	private static final edition EDITION = edition.main;

	public static boolean isBurotechnikKiosk() {
		return EDITION == edition.burotechnikKiosk;
	}

	public static boolean isTempusKiosk() {
		return EDITION == edition.tempusKiosk;
	}

	public static boolean isKioskRDPKeys() {
		return EDITION == edition.kioskRDPKeys;
	}

	public static boolean isStrangeFullRemotixWithKeys() {
		return EDITION == edition.fullWithKeys;
	}

	public static boolean isAnyKiosk() {
		// Counts only the three kiosk editions; fullWithKeys is not a kiosk here.
		return isBurotechnikKiosk() || isTempusKiosk() || isKioskRDPKeys();
	}

	public enum way2view {
		CCT, WVActivity, viewIntent
	}

	private static RXApp sInstance;

	public static RXApp get() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that the static helpers and the tracker's callbacks can reach the instance
		// from here on.
		sInstance = this;
		NAndroidContext.setContext(this);
		KeyLocalized.initMap();
		registerActivityLifecycleCallbacks(new ActivityTracker());
	}

	public static SharedPreferences defPrefs() {
		// The same file the framework's default shared preferences use, named after the package.
		return sInstance.getSharedPreferences(sInstance.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static SharedPreferences privatePrefs() {
		return sInstance.getSharedPreferences("private", Context.MODE_PRIVATE);
	}

	/** A short toast, from any thread. */
	public static void cToast(String text) {
		// Posting to the main looper lets background threads call this. The application context is
		// used because no activity may be showing.
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(sInstance, text, Toast.LENGTH_SHORT).show());
	}

	private PackageInfo packageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so the checked exception is turned into
			// an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public String getAppName() {
		return getString(R.string.app_name);
	}

	public String getAppVersion() {
		return packageInfo().versionName;
	}

	public int getAppBuild() {
		// The integer build number that forceSendLog puts in parentheses in the subject.
		return packageInfo().versionCode;
	}

	public String buildWhatsNewLink() {
		return "http://www.vendor.example/whatsnew-android/" + getAppVersion();
	}

	public static void startViewActivitySafe(String url, way2view how) {
		// No caption and a requestCode of -1, so the page starts without waiting for a result.
		startViewActivitySafe(null, url, how, -1);
	}

	/**
	 * WVActivity shows the page in the app's web screen (for a result when requestCode >= 0);
	 * CCT and viewIntent hand it to the app that views it. With no such app, the no-handler dialog.
	 */
	public static void startViewActivitySafe(String caption, String url, way2view how, int requestCode) {
		// Prefers the activity the tracker gives, so the new screen joins that activity's task and
		// can return a result.
		Activity a = ActivityTracker.getGood();
		Context c = a != null ? a : sInstance;
		Intent i;
		if (how == way2view.WVActivity) {
			i = new Intent(c, MegaJamWebActivity.class);
			i.putExtra(MegaJamWebActivity.PARAM_URL, url);
			if (caption != null)
				i.putExtra(MegaJamWebActivity.PARAM_CAPTION, caption);
		} else {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// custom tabs' session extra: a browser that has custom tabs shows the page in one
			if (how == way2view.CCT) {
				Bundle b = new Bundle();
				b.putBinder("android.support.customtabs.extra.SESSION", null);
				i.putExtras(b);
			}
		}
		// Starting from the application context needs a new task, or startActivity throws.
		if (a == null)
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// A result is possible only from an activity. With requestCode -1, or with no
			// activity, the screen is simply started.
			if (a != null && requestCode >= 0)
				a.startActivityForResult(i, requestCode);
			else
				c.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// Reached in all three ways alike when no activity takes the intent; it is logged
			// before the dialog shows.
			MemLog.d(TAG, "no handler for " + url);
			DialogStore.showNoURLHandler(url);
		}
	}

	public static void tryStoreSettings(RXCommonSettings settings) {
		// Saves through the app's one server list, which is created, and its scanners started, on
		// first use.
		ServerListWrapper.getServerList().saveServer(settings);
	}

	/** Sends the kept log, marked with the user's tag, through the app the user picks. */
	public static void forceSendLog(String tag) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The subject reads, for example, "Name 1.2 (34) log: mytag", made of the app name,
		// version name, build number and tag.
		send.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s (%d) log: %s",
				sInstance.getAppName(), sInstance.getAppVersion(), sInstance.getAppBuild(), tag));
		send.putExtra(Intent.EXTRA_TEXT, MemLog.dump());
		Intent chooser = Intent.createChooser(send, null);
		// The chooser starts from the application context, so it needs its own task.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sInstance.startActivity(chooser);
	}
}
