/*
 * Test helpers that drive the app's screens through Robolectric. opened() takes the activity the
 * app started from the ShadowApplication queues, builds it with its intent, and records its
 * request code in sRequestCodes so returnResult() can pass a result back. Row and dialog helpers
 * find views by their text and call idle() afterwards, so posted work runs before the next check.
 * Callers pause and stop the covered activity themselves, as openPreferences and closePreferences
 * do.
 */
package com.evnezo.android.remotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/** What a user does on the app's screens, for the tests of the settings and the app lock. */
final class AppUi {
	private AppUi() {
	}

	static void idle() {
		// Runs the tasks due on the main looper now; without it, work the app posts would not run
		// before the assertions.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Starts the main screen, with the store answering that the app is licensed (the test's own
	 * call), and answers its first-launch permission request with "Allow".
	 */
	static ActivityController<MainActivity> startMain() {
		// The answer has to be set before buildActivity, so it is in place when the main screen
		// asks.
		com.evnezo.stubs.StoreLicensing.answerForTest(com.evnezo.stubs.StoreLicensing.answer.licensed);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Null when the first launch requested no permission; nothing is answered then.
		ShadowActivity.PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
		if (r != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
			// One PERMISSION_GRANTED for each requested permission, so the results array is as
			// long as the permissions array.
			int[] granted = new int[r.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			c.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
			idle();
		}
		// the user closes the "what's new" page the first start opens
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return c;
	}

	/** Home, then back to the app. */
	static void leaveAndComeBack(ActivityController<MainActivity> main) {
		main.pause().stop();
		idle();
		main.restart().resume();
		idle();
	}

	/** Whether an activity was started since the last one the test took. */
	static boolean startedAny() {
		// peek leaves the intent in the queue, so a later opened() still finds it.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** The request code each activity the tests opened was started with. */
	private static final Map<Activity, Integer> sRequestCodes = new WeakHashMap<>();

	/** The activity the app started last, which must be of class cls, now started and shown. */
	static <T extends Activity> ActivityController<T> opened(Class<T> cls) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Both queues record the start. The plain queue is popped so it stays in step with the
		// other, and the for-result entry supplies the intent and the request code.
		app.getNextStartedActivity();
		ShadowActivity.IntentForResult started = app.getNextStartedActivityForResult();
		assertNotNull("nothing was started", started);
		// Fails the test when the app started a different screen than cls, such as GuardActivity
		// instead of SettingsActivity.
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, started.intent).setup();
		sRequestCodes.put(c.get(), started.requestCode);
		idle();
		return c;
	}

	/** The activity finished with a result, which its caller receives. */
	static void returnResult(Activity caller, ActivityController<?> child) {
		ShadowActivity s = shadowOf(child.get());
		// onActivityResult is protected, so it is called by reflection. child must have been built
		// by opened(): otherwise its request code is missing from the map, and unboxing the null
		// fails.
		ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, sRequestCodes.get(child.get())),
				ReflectionHelpers.ClassParameter.from(int.class, s.getResultCode()),
				ReflectionHelpers.ClassParameter.from(Intent.class, s.getResultIntent()));
		idle();
	}

	/** The toolbar's Up (back) arrow. */
	static void up(Activity a) {
		// android.R.id.home is the menu id the toolbar's Up arrow reports.
		shadowOf(a).clickMenuItem(android.R.id.home);
		idle();
	}

	/** Opens the drawer's row with this text. */
	static void drawer(MainActivity main, String text) {
		RecyclerView menu = main.findViewById(R.id.drawerMenuRecyclerView);
		// Only rows currently laid out as children are searched; a row scrolled out of view is not
		// found.
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView name = menu.getChildAt(i).findViewById(R.id.drawerMenuItemName);
			if (name != null && text.contentEquals(name.getText())) {
				menu.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no drawer row " + text);
	}

	/** Preferences, opened from the drawer over the main screen. */
	static ActivityController<SettingsActivity> openPreferences(ActivityController<MainActivity> main) {
		drawer(main.get(), "Preferences");
		ActivityController<SettingsActivity> s = opened(SettingsActivity.class);
		// The main screen is paused and stopped only after the new screen is set up, the order
		// Android uses when one activity covers another.
		main.pause().stop();
		return s;
	}

	/** Up from Preferences, back to the main screen. */
	static void closePreferences(ActivityController<SettingsActivity> s, ActivityController<MainActivity> main) {
		up(s.get());
		// main resumes before s is stopped and destroyed, mirroring Android's order when going
		// back.
		main.restart().resume();
		s.pause().stop().destroy();
		idle();
	}

	/** The settings screen's rows: caption, or caption and value as "caption: value". */
	static List<String> rows(SettingsActivity s) {
		ListView lv = s.findViewById(R.id.settingsList);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The adapter builds each row fresh, so rows outside the visible area are read as
			// well.
			View v = lv.getAdapter().getView(i, null, lv);
			String caption = ((TextView) v.findViewById(R.id.settingTitle)).getText().toString();
			TextView value = v.findViewById(R.id.settingValue);
			// A value view that is missing or not VISIBLE gives the caption alone, such as
			// "Compact view"; otherwise the row reads like "Sort mode: Name, address".
			out.add(value != null && value.getVisibility() == View.VISIBLE ? caption + ": " + value.getText() : caption);
		}
		return out;
	}

	/** Taps the settings row with this caption. */
	static void tapRow(SettingsActivity s, String caption) {
		ListView lv = s.findViewById(R.id.settingsList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The child index is the position minus the first visible position; rows out of view
			// have no child and are built by the adapter instead.
			View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
			if (v == null)
				v = lv.getAdapter().getView(i, null, lv);
			if (caption.contentEquals(((TextView) v.findViewById(R.id.settingTitle)).getText())) {
				lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no settings row " + caption);
	}

	/** The dialog shown now, on the activity in front. */
	static GenericDialogFragment dialog() {
		// Only the activity ActivityTracker.getGood() returns is searched, and it must be an
		// AppCompatActivity or the cast throws.
		AppCompatActivity a = (AppCompatActivity) ActivityTracker.getGood();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof GenericDialogFragment && f.isAdded())
				return (GenericDialogFragment) f;
		// Null when no dialog is shown, which the tests use to check that a dialog closed.
		return null;
	}

	/** The texts of the list rows in the dialog shown. */
	static List<String> listRows() {
		ListView list = dialog().dialogList;
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dialogListText)).getText().toString());
		return out;
	}

	/** Taps the list row with this text in the dialog shown. */
	static void tapListRow(String text) {
		ListView list = dialog().dialogList;
		// The match is on the exact text; the first equal row wins.
		int i = listRows().indexOf(text);
		if (i < 0)
			throw new AssertionError("no list row " + text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** Picks the list row with this text in the dialog shown, then OK. */
	static void pick(String text) {
		GenericDialogFragment d = dialog();
		tapListRow(text);
		// dialogButton3 acts as OK in these dialogs, as it does in type().
		d.dialogButton3.performClick();
		idle();
	}

	/** Types the texts into the dialog's fields, then OK. */
	static void type(String... texts) {
		GenericDialogFragment d = dialog();
		// texts needs at least one element. A second text goes into the second field, as in
		// type("secret", "secret") for a password and its confirmation.
		d.dialogEditText1.setText(texts[0]);
		if (texts.length > 1)
			d.dialogEditText2.setText(texts[1]);
		d.dialogButton3.performClick();
		idle();
	}

	/** A finger swipes the list's row at this position across to the right. */
	static void swipe(RecyclerView list, int position) {
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		// The finger starts at 10% of the width and moves 10% per step for 8 steps, reaching 90%;
		// the UP event lands at 90% as well (0.1 + 0.8).
		float x = list.getWidth() * 0.1f;
		// MOVE events are 20 ms apart, the last at 160 ms, and UP follows at 200 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.1f * i, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
		// Advances the looper by two seconds, so delayed tasks posted within that time, such as
		// the swipe's follow-up work, run before the caller checks.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/**
	 * Collects the texts of the textId views in child order, skipping children that lack such a
	 * view.
	 */
	static List<String> texts(ViewGroup list, int textId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(textId);
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}
}
