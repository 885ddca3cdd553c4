package com.evnezo.android.remotix;

import android.content.Intent;

import com.evnezo.stubs.StoreLicensing;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Each test runs as in a new app process: the app's static state is reset before it (Robolectric
 * keeps classes loaded between tests). restart() does the same in the middle of a test, so what
 * is read again comes from the app's stored files.
 */
public class FreshProcess extends ExternalResource {
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Override
	protected void before() throws Exception {
		// the app store's answer is the stand-in's own until a test changes it
		StoreLicensing.answerForTest(StoreLicensing.answer.notLicensed);
		restart();
	}

	@Override
	protected void after() {
		started.clear();
	}

	/** Starts activity cls as Android does and lets the main thread run. */
	public <T extends android.app.Activity> T start(Class<T> cls) {
		return start(cls, null);
	}

	/** Starts activity cls with intent (as a link or a launcher does). */
	public <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** The process ends: its activities go, and so does everything kept in memory. */
	public void restart() throws Exception {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		started.clear();
		set(ServerListWrapper.class, "sList", null);
		set(ServerListWrapper.class, "sView", null);
		((Set<?>) get(ServerListWrapper.class, "sCollapsed")).clear();
		((List<?>) get(ActivityTracker.class, "sActivities")).clear();
		set(ActivityTracker.class, "sChainStarted", false);
		TaskManager.reset();
		set(TaskManager.class, "sCurrentTask", null);
		set(RXLicenseChecker.class, "sPassed", false);
		set(RXLicenseChecker.class, "sListener", null);
		set(RateAsker.class, "sLocked", false);
		set(RateAsker.class, "sResumedAt", 0L);
	}

	static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
