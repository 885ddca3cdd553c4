/*
 * Keeps a static list of live activities, each with the lifecycle state it is in, updated by the
 * Application lifecycle callbacks. Code that has no activity of its own can use it to find one to
 * show things on (getGood), or to find one of a given type. resumeOrNewIntent queues the startup
 * tasks on TaskManager and pushes the chain on. Every member is static and is changed from the
 * lifecycle callbacks.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evnezo.android.remotix.Security.Boss;

import java.util.ArrayList;

/** Follows the app's activities through their lifecycle (registered by RXApp). */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	public enum activityState {
		created, started, resumed
	}

	/**
	 * One tracked activity; its state starts at created and becomes null while the activity is
	 * stopped.
	 */
	private static class tracked {
		final Activity activity;
		activityState state = activityState.created;

		tracked(Activity activity) {
			this.activity = activity;
		}
	}

	/** In creation order; the latest last. */
	private static final ArrayList<tracked> sActivities = new ArrayList<>();
	/**
	 * Set after the first resumeOrNewIntent, so the app lock check is queued only once per
	 * process.
	 */
	private static boolean sChainStarted;

	private static tracked find(Activity a) {
		for (tracked t : sActivities)
			if (t.activity == a)
				return t;
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T getActivityOfType(Class<T> type) {
		// The search runs from the end, so the most recently created activity of the type wins
		// when several are alive.
		for (int i = sActivities.size() - 1; i >= 0; i--)
			if (type.isInstance(sActivities.get(i).activity))
				return (T) sActivities.get(i).activity;
		return null;
	}

	/** The latest activity in exactly this state, or null. */
	public static Activity getAllWithState(activityState state) {
		for (int i = sActivities.size() - 1; i >= 0; i--)
			if (sActivities.get(i).state == state)
				return sActivities.get(i).activity;
		return null;
	}

	/** The activity to show things on: the resumed one, else started, else created. */
	public static Activity getGood() {
		// Example: with A resumed and B (created later) only started, A is chosen. A stopped
		// activity has no state, so it is never returned.
		Activity a = getAllWithState(activityState.resumed);
		if (a == null)
			a = getAllWithState(activityState.started);
		if (a == null)
			a = getAllWithState(activityState.created);
		return a;
	}

	/**
	 * The activity's intent joins the startup tasks. A new chain (on the first call, and whenever
	 * the earlier one has run out) checks the licence and the activation key (KeyActivationManager
	 * passes at once in an edition without keys) and asks for a rating; the app lock is asked for
	 * at the process's first start (Boss.activityStopped asks for it after the app went to the
	 * background). Every call lets the chain go on: the current task runs again, since a screen
	 * that went away dropped the answer it waited for (RXLicenseChecker.onDestroy), and tasks
	 * queued while the app was away run.
	 */
	public static void resumeOrNewIntent(Activity activity) {
		// Example: on the first call all four checks are queued. On a later call, while
		// TaskManager still has work, only the start intent is added.
		if (!sChainStarted || TaskManager.done()) {
			if (!sChainStarted)
				TaskManager.add(TaskManager.startupTasks.checkSecureAppAccess);
			TaskManager.add(TaskManager.startupTasks.checkGoogleLicense);
			TaskManager.add(TaskManager.startupTasks.checkKeyActivation);
			TaskManager.add(TaskManager.startupTasks.checkAndAskForRate);
		}
		sChainStarted = true;
		TaskManager.add(TaskManager.startupTasks.processStartIntent, activity.getIntent());
		TaskManager.doNext(null);
	}

	private static void setState(Activity a, activityState state) {
		tracked t = find(a);
		if (t != null)
			t.state = state;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		sActivities.add(new tracked(activity));
	}

	@Override
	public void onActivityStarted(Activity activity) {
		setState(activity, activityState.started);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		setState(activity, activityState.resumed);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		setState(activity, activityState.started);
	}

	/** A stopped activity is tracked in no state until it starts again. */
	@Override
	public void onActivityStopped(Activity activity) {
		setState(activity, null);
		Boss.Companion.activityStopped(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// find returns null for an activity that was never tracked, and removing null from the
		// list changes nothing.
		sActivities.remove(find(activity));
	}
}
