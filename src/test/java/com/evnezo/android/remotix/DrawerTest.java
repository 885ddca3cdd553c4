/*
 * Robolectric tests that open the drawer on the main screen and check what each entry does: the
 * intent it starts, the dialog it shows or the toast it raises. Every test starts from a reset app
 * through the FreshProcess rule and then calls startMain. tapDrawerRow finds a row by its caption
 * and clicks it. dialog, dialogText and tapDialogButton act on the dialog fragment that is
 * showing. nextStarted takes started intents off the application's queue one at a time.
 */
package com.evnezo.android.remotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.remotix.MainDrawerMenuAdapter.menuItem;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The drawer's web pages, feedback, about and send-log entries, as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	/**
	 * Resets the app's static state before each test, and supplies startMain, which skips the
	 * startup pages.
	 */
	@Rule
	public final FreshProcess app = new FreshProcess();

	/** The main screen, its permission request granted by the user, past the What's new page. */
	/** Taps the drawer row showing item. */
	static void tapDrawerRow(MainActivity a, menuItem item) {
		// Matches the row by the caption of item, so a caption that no row shows ends in the
		// AssertionError below.
		String caption = item.caption;
		RecyclerView rv = a.findViewById(R.id.drawerMenuRecyclerView);
		for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
			// scrollToPosition only requests a layout, so the row is bound by the measure and
			// layout at the view's current size that follow.
			rv.scrollToPosition(p);
			rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
			rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
			TextView name = rv.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.drawerMenuItemName);
			// A row whose layout has no name view is skipped; contentEquals compares the caption
			// with whatever CharSequence the row shows.
			if (name != null && caption.contentEquals(name.getText())) {
				rv.findViewHolderForAdapterPosition(p).itemView.performClick();
				// Runs the work the click posted, such as starting a page or showing a dialog,
				// before the caller checks the result.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no drawer row " + caption);
	}

	/**
	 * Skips fragments that are still listed but no longer added, and returns the first
	 * GenericDialogFragment that is added.
	 */
	static GenericDialogFragment dialog(MainActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof GenericDialogFragment && f.isAdded())
				return (GenericDialogFragment) f;
		throw new AssertionError("no dialog shown");
	}

	static String dialogText(MainActivity a) {
		return ((TextView) dialog(a).getView().findViewById(R.id.dialogMessage)).getText().toString();
	}

	static void tapDialogButton(MainActivity a, int id) {
		dialog(a).getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Each call takes the oldest started intent off the queue, and returns null once the queue is
	 * empty.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "de")
	public void pagesOpenInACustomTabOrTheBrowserHelpInTheDeviceLanguage() {
		MainActivity a = app.startMain();

		tapDrawerRow(a, menuItem.itemNews);
		Intent news = nextStarted();
		assertEquals(Intent.ACTION_VIEW, news.getAction());
		assertEquals(RXApp.get().buildWhatsNewLink(), news.getDataString());
		// The Custom Tabs session extra marks the intent for a custom tab rather than a plain
		// browser view.
		assertTrue(news.getExtras().containsKey("android.support.customtabs.extra.SESSION"));

		tapDrawerRow(a, menuItem.iteHelp);
		assertTrue(nextStarted().getDataString().endsWith("/help-android/de"));
	}

	@Test
	public void aPageNoAppCanOpenOffersToCopyItsURL() {
		MainActivity a = app.startMain();
		// With activity checking on, starting an intent that no installed activity handles throws,
		// and the app turns that into the dialog below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		tapDrawerRow(a, menuItem.itemNews);
		assertEquals("Seems like there is no application to handle request on your device", dialogText(a));
		tapDialogButton(a, R.id.dialogButton2); // Copy URL
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip's first item must hold the same link that the news row tried to open.
		assertEquals(RXApp.get().buildWhatsNewLink(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void feedbackWritesAMailWithTheAppVersionOrSaysThereIsNoMailApp() {
		MainActivity a = app.startMain();

		// No activity answers a mailto: SENDTO yet, so the app only shows a toast and starts
		// nothing.
		tapDrawerRow(a, menuItem.itemFeedback);
		assertEquals("No email client found", ShadowToast.getTextOfLatestToast());

		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new android.content.pm.ActivityInfo();
		mailApp.activityInfo.packageName = "mail.example";
		mailApp.activityInfo.name = "mail.example.Compose";
		// Registers an activity for exactly the SENDTO mailto: intent, so the second tap resolves
		// and starts the mail.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
		tapDrawerRow(a, menuItem.itemFeedback);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The subject holds the app name, version and build in the form "name version (build)".
		assertEquals("Remote Desktop 1.0 (1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aboutShowsTheAppNameVersionAndBuild() {
		MainActivity a = app.startMain();
		tapDrawerRow(a, menuItem.itemAbout);
		assertTrue(dialogText(a).startsWith("Remote Desktop 1.0 (1)\n"));
	}

	@Test
	public void aLongPressOnTheAboutTitleSendsTheKeptLog() {
		MainActivity a = app.startMain();
		tapDrawerRow(a, menuItem.itemAbout);
		// A long press on the about dialog's title opens the send-log dialog, and idling lets it
		// show.
		dialog(a).getView().findViewById(R.id.dialogTitleRoot).performLongClick();
		ShadowLooper.idleMainLooper();

		((EditText) dialog(a).getView().findViewById(R.id.dialogEditText1)).setText("crash at login");
		// The text typed into the first field ends up at the end of the subject, after "log: ".
		tapDialogButton(a, R.id.dialogButton3); // Send
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("log: crash at login"));
		// the log MemLog keeps, e.g. the main screen's start
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("MainActivity: onResume finish"));
	}
}
