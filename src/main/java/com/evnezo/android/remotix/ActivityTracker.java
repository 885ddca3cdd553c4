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

	private static class tracked {
		final Activity activity;
		activityState state = activityState.created;

		tracked(Activity activity) {
			this.activity = activity;
		}
	}

	/** In creation order; the latest last. */
	private static final ArrayList<tracked> sActivities = new ArrayList<>();
	private static boolean sChainStarted;

	private static tracked find(Activity a) {
		for (tracked t : sActivities)
			if (t.activity == a)
				return t;
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T getActivityOfType(Class<T> type) {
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
		Activity a = getAllWithState(activityState.resumed);
		if (a == null)
			a = getAllWithState(activityState.started);
		if (a == null)
			a = getAllWithState(activityState.created);
		return a;
	}

	/**
	 * The activity's intent joins the startup tasks; the chain starts on the first call, again
	 * whenever the earlier one has run out, and when the app comes back from the background.
	 */
	public static void resumeOrNewIntent(Activity activity) {
		boolean start = !sChainStarted || TaskManager.done();
		sChainStarted = true;
		TaskManager.add(TaskManager.startupTasks.processStartIntent, activity.getIntent());
		if (start)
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
		// the app went to the background: the chain starts again when it comes back
		if (getGood() == null && !activity.isChangingConfigurations())
			sChainStarted = false;
		Boss.Companion.activityStopped(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		sActivities.remove(find(activity));
	}
}
