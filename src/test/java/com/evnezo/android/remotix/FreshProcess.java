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

	/**
	 * Starts the main screen past the startup chain: the store answers that the app is licensed
	 * (this test's own call), and storage and microphone were allowed before. The pages opened on the way (what's
	 * new) are dropped.
	 */
	public MainActivity startMain() {
		StoreLicensing.answerForTest(StoreLicensing.answer.licensed);
		android.app.Application a = org.robolectric.RuntimeEnvironment.getApplication();
		org.robolectric.Shadows.shadowOf(a).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.RECORD_AUDIO");
		MainActivity main = start(MainActivity.class);
		while (org.robolectric.Shadows.shadowOf(a).getNextStartedActivity() != null)
			;
		return main;
	}

	/** Starts activity cls with intent (as a link or a launcher does). */
	public <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** Opens the activity that from started for a result, as Android does: from goes to the back. */
	public <T extends android.app.Activity> T openStartedFrom(android.app.Activity from, Class<T> cls) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult();
		ActivityController<?> parent = controller(from);
		parent.pause();
		ActivityController<T> c = Robolectric.buildActivity(cls, r.intent).setup();
		started.add(c);
		parent.stop();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** child has finished: it goes, its result reaches parent, and parent comes back. */
	public void closeFinished(android.app.Activity child, android.app.Activity parent) {
		controller(child).pause();
		org.robolectric.Shadows.shadowOf(parent).receiveResult(child.getIntent(),
				org.robolectric.Shadows.shadowOf(child).getResultCode(), org.robolectric.Shadows.shadowOf(child).getResultIntent());
		controller(parent).restart().resume();
		controller(child).stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	/** a goes to the background and comes back, as when the user switches apps. */
	public void pauseAndResume(android.app.Activity a) {
		controller(a).pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
	}

	private ActivityController<?> controller(android.app.Activity a) {
		for (ActivityController<?> c : started)
			if (c.get() == a)
				return c;
		throw new IllegalArgumentException("not started here: " + a);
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
		Dispatcher.get().dropConnectionAndDialogs();
		set(ActivityTracker.class, "sChainStarted", false);
		TaskManager.reset();
		set(TaskManager.class, "sCurrentTask", null);
		set(RXLicenseChecker.class, "sPassed", false);
		set(RXLicenseChecker.class, "sListener", null);
		set(RateAsker.class, "sLocked", false);
		set(RateAsker.class, "sResumedAt", 0L);
		set(com.evnezo.android.remotix.Security.Boss.class, "guardStarting", false);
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
