/*
 * Robolectric tests start MainActivity through the FreshProcess rule and check what each startup
 * step shows, asks for or records. Two shadows replace parts of the app: ShadowDispatcher keeps
 * every settings object handed to connect instead of connecting, and ShadowEdition answers the
 * edition check from a static flag. Both are static, so they outlive a single test and setUp
 * resets them. Each test sets the store's licence answer before starting, finds dialogs by their
 * layer's tag, and idles the main looper after each action, so the next step is already on screen
 * when it is checked.
 */
package com.evnezo.android.remotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.DeviceInfo.NDeviceInfo;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;
import com.evnezo.stubs.ActivationServer;
import com.evnezo.stubs.StoreLicensing;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The startup chain as a user meets it: licence, storage permission, rate prompt, what's new,
 * start links and (in the editions with keys) key activation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartupTest.ShadowDispatcher.class, StartupTest.ShadowEdition.class})
public class StartupTest {
	/** The connection engine is native (a later issue): what it is handed is kept. */
	@Implements(Dispatcher.class)
	public static class ShadowDispatcher {
		/**
		 * The list keeps call order, so tests read the first, second and third connection by
		 * index; it spans every activity a test starts.
		 */
		static final List<RXCommonSettings> connected = new ArrayList<>();

		@Implementation
		protected void connect(RXCommonSettings settings, int flags) {
			// Only recorded: nothing connects and the flags are dropped.
			connected.add(settings);
		}
	}

	/** The edition: the main one, or the full edition with keys when withKeys is set. */
	@Implements(RXApp.class)
	public static class ShadowEdition extends ShadowApplication {
		/**
		 * Read by the shadowed static check; setUp resets it to false, so only the test that sets
		 * it sees the edition with keys.
		 */
		static boolean withKeys;

		@Implementation
		protected static boolean isStrangeFullRemotixWithKeys() {
			return withKeys;
		}
	}

	// The order matters: the permission test compares this array with the requested permissions as
	// a list, and grantAll picks entries by index.
	private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

	@Rule
	public final FreshProcess app = new FreshProcess();

	@Before
	public void setUp() {
		ShadowDispatcher.connected.clear();
		ShadowEdition.withKeys = false;
	}

	static RFBSettings storeOffice() {
		RFBSettings s = new RFBSettings(null);
		s.setName(NString.stringWithJString("Office"));
		// The address is set through its raw key; port 5901 is the value the start-link test
		// expects the stored computer to keep.
		s.setValueForKey(NString.stringWithJString("127.0.0.1"), NString.stringWithJString(RFBServerSettings.kRFBServerSettingsKeyAddress));
		s.setPort(5901);
		// Stored before the app starts, so the list shows it; callers match connections against
		// the returned object's uid.
		RXApp.tryStoreSettings(s);
		return s;
	}

	/** The user allowed storage and microphone in the system settings before. */
	private static void grantAll() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE[0], STORAGE[1], "android.permission.RECORD_AUDIO");
	}

	private static GenericDialogFragment dialog(MainActivity a, DialogStore.dialogLayers layer) {
		// Null when no fragment with that layer's tag is added, which tests use with assertNull to
		// show a step was skipped.
		return (GenericDialogFragment) a.getSupportFragmentManager().findFragmentByTag(layer.tag);
	}

	private static void click(View v) {
		v.performClick();
		// Idling runs the work the click posted, so the next dialog or connection already exists
		// when the test checks.
		ShadowLooper.idleMainLooper();
	}

	private static void tapFirstComputer(MainActivity a) {
		RecyclerView list = a.findViewById(R.id.serverlistRecyclerView);
		// Row position 1 is taken as the first computer; findViewByPosition gives null for a row
		// that is not laid out, and the chained call then throws.
		click(list.getLayoutManager().findViewByPosition(1).findViewById(R.id.serverRoot));
	}

	@Test
	public void notLicensedShowsTheLicenceDialogFirstAndTheListIgnoresTaps() {
		storeOffice();
		MainActivity a = app.start(MainActivity.class);

		GenericDialogFragment d = dialog(a, DialogStore.dialogLayers.licensing);
		assertEquals("Application is not licensed. Please purchase it on Google Play", d.dialogMessage.getText().toString());
		// the licence comes first: storage is not asked for yet
		assertNull(shadowOf(a).getLastRequestedPermission());
		tapFirstComputer(a);
		// The tap reaches the row, yet no connection is handed over while the licence dialog is
		// up.
		assertTrue(ShadowDispatcher.connected.isEmpty());

		click(d.dialogButton1); // Exit
		assertTrue(a.isFinishing());

		// opened again while the process lives: the check runs again
		a = app.start(MainActivity.class);
		assertNotNull(dialog(a, DialogStore.dialogLayers.licensing));
	}

	@Test
	public void licensedChainAsksForStorageOnceThenComputerTapsConnect() throws Exception {
		StoreLicensing.answerForTest(StoreLicensing.answer.licensed);
		RFBSettings office = storeOffice();
		MainActivity a = app.start(MainActivity.class);

		assertNull(dialog(a, DialogStore.dialogLayers.licensing));
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		// 1000 is the code the app requests with, and the hand-made answer below must carry the
		// same code.
		assertEquals(1000, asked.requestCode);
		assertEquals(List.of(STORAGE), List.of(asked.requestedPermissions));
		tapFirstComputer(a); // the chain waits for the answer
		assertTrue(ShadowDispatcher.connected.isEmpty());

		// the user grants it in the system's dialog
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		// Granting in the shadow does not answer the pending request, so the callback is called by
		// hand with the same code, permissions and grant results, and the looper is idled to let
		// the chain go on.
		a.onRequestPermissionsResult(1000, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		ShadowLooper.idleMainLooper();
		// The chain counts as finished only after the permission answer has arrived.
		assertTrue(TaskManager.done());
		tapFirstComputer(a);
		// The first recorded connection carries the stored computer's uid, so taps now reach the
		// dispatcher.
		assertEquals(office.uid(), ShadowDispatcher.connected.get(0).uid());

		app.restart();
		a = app.start(MainActivity.class);
		// After the restart the permissions are still granted, so no request is made; storage is
		// asked for only once.
		assertNull(shadowOf(a).getLastRequestedPermission());
	}

	@Test
	public void storeOfflineOffersTryAgain() {
		StoreLicensing.answerForTest(StoreLicensing.answer.networkError);
		MainActivity a = app.start(MainActivity.class);

		GenericDialogFragment d = dialog(a, DialogStore.dialogLayers.licensing);
		// A network error gets a message about the connection and a Try again button on button 3,
		// not the Exit path.
		assertEquals("Unknown license check error. Make sure you have internet connection and try again", d.dialogMessage.getText().toString());
		// The answer is changed before the click, so the recheck that Try again starts sees a
		// licensed copy.
		StoreLicensing.answerForTest(StoreLicensing.answer.licensed);
		click(d.dialogButton3); // Try again
		assertNull(dialog(a, DialogStore.dialogLayers.licensing));
		assertTrue(RXLicenseChecker.isLicenseCheckPassed());
		assertNotNull(shadowOf(a).getLastRequestedPermission()); // the chain went on
	}

	@Test
	public void rateIsAskedAfterHalfAnHourOfUseUntilNeverAgain() throws Exception {
		StoreLicensing.answerForTest(StoreLicensing.answer.licensed);
		grantAll();
		MainActivity a = app.start(MainActivity.class);
		assertNull(dialog(a, DialogStore.dialogLayers.rate_me));

		// 31 minutes passes the half hour of the test's name by one minute; the prompt appears
		// only on the start after the restart.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
		app.restart();
		a = app.start(MainActivity.class);
		GenericDialogFragment d = dialog(a, DialogStore.dialogLayers.rate_me);
		assertEquals("Please Rate " + RXApp.get().getAppName(), d.dialogTitle.getText().toString());
		click(d.dialogButton2); // Not now: counting starts again
		assertTrue(TaskManager.done());
		app.restart();
		a = app.start(MainActivity.class);
		// Right after Not now, with no time passing, the prompt stays away.
		assertNull(dialog(a, DialogStore.dialogLayers.rate_me));

		ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
		app.restart();
		a = app.start(MainActivity.class);
		d = dialog(a, DialogStore.dialogLayers.rate_me);
		click(d.dialogFlag); // Never ask me again
		click(d.dialogButton2);
		// Another 31 minutes would bring the prompt back, as the second round shows, yet after the
		// flag it stays away.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
		app.restart();
		a = app.start(MainActivity.class);
		assertNull(dialog(a, DialogStore.dialogLayers.rate_me));
	}

	@Test
	public void whatsNewOpensOnTheFirstStartOnly() throws Exception {
		// No licence answer and no grants are set: the page opens on the first start anyway.
		app.start(MainActivity.class);
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		// The expected URL ends with the version the app reports, not a fixed string.
		assertEquals("http://www.vendor.example/whatsnew-android/" + RXApp.get().getAppVersion(), shown.getDataString());

		app.restart();
		app.start(MainActivity.class);
		// getNextStartedActivity removes the intent it returns, so null means nothing was started
		// during the second run.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	private static String value(RXCommonSettings s, String key) {
		// String.valueOf turns a missing value into the text null, so an absent key fails the
		// comparison instead of throwing.
		return String.valueOf(s.valueForKey(NString.stringWithJString(key)));
	}

	@Test
	public void startLinksConnectWithTheComputerTheyName() {
		StoreLicensing.answerForTest(StoreLicensing.answer.licensed);
		grantAll();
		RFBSettings office = storeOffice();
		// The link names the stored computer and overrides its port with 5902 for this connection.
		MainActivity a = app.start(MainActivity.class, link("vnc://stored?byName=Office&port=5902"));

		RFBServerSettings s = (RFBServerSettings) ShadowDispatcher.connected.get(0);
		assertEquals(office.uid(), s.uid());
		assertEquals(5902, s.port());

		// links while the app runs: the port was for that connection, the stored computer keeps its own
		a.onNewIntent(link("vnc://stored?byName=Office"));
		ShadowLooper.idleMainLooper();
		assertEquals(5901, ((RFBServerSettings) ShadowDispatcher.connected.get(1)).port());
		// The RDP link carries the user, host, port and a domain query parameter, and no stored
		// computer is needed.
		a.onNewIntent(link("rdp://admin@127.0.0.2:3390?rdp.domain=LAB"));
		ShadowLooper.idleMainLooper();
		s = (RFBServerSettings) ShadowDispatcher.connected.get(2);
		// The settings are cast to RFBServerSettings and then checked with instanceof, so
		// RDPSettings is handled as a kind of server settings.
		assertTrue(s instanceof RDPSettings);
		assertEquals("127.0.0.2", s.address().jString());
		assertEquals("3390", value(s, RDPSettings.kRFBServerSettingsKeyRDPPort));
		assertEquals("admin", value(s, RDPSettings.kRFBServerSettingsKeyRDPUsername));
		assertEquals("LAB", value(s, RDPSettings.kRFBServerSettingsKeyRDPDomain));
		// The link's computer is marked not to be saved, and the next line confirms no stored
		// entry has its uid.
		assertTrue(((NNumber) s.valueForKey(NString.stringWithJString(RFBServerSettings.kRFBServerSettingsKeyDoNotSaveSettings))).boolValue());
		assertNull(ServerListWrapper.getServerList().findStoredServer(s.uid()));
	}

	@Test
	public void badStartLinksShowTheErrorAlert() {
		StoreLicensing.answerForTest(StoreLicensing.answer.licensed);
		grantAll();
		// No stored computer has this name, so the chain raises the universal alert instead of
		// connecting.
		MainActivity a = app.start(MainActivity.class, link("vnc://stored?byName=Nobody"));
		GenericDialogFragment d = dialog(a, DialogStore.dialogLayers.universal);
		assertEquals("The computer 'Nobody' not found", d.dialogMessage.getText().toString());
		// Button 3 dismisses the first alert, so the next lookup finds the alert the second link
		// raises.
		click(d.dialogButton3);

		a.onNewIntent(link("rdp://"));
		ShadowLooper.idleMainLooper();
		assertEquals("The URL names no computer", dialog(a, DialogStore.dialogLayers.universal).dialogMessage.getText().toString());
		// Neither bad link reached the dispatcher.
		assertTrue(ShadowDispatcher.connected.isEmpty());
	}

	@Test
	public void keyActivationIsRefusedAndNothingIsActivated() throws Exception {
		ShadowEdition.withKeys = true;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the request runs at once
		// Port 0 lets the system pick a free port, and url() gives its address.
		ActivationServer server = ActivationServer.start(0);
		try {
			// Set before the app starts, so the activation step sends its requests to this server;
			// the finally block clears it and stops the server even when an assertion fails.
			System.setProperty("activation.server", server.url());
			// the chain checks the key after the licence
			StoreLicensing.answerForTest(StoreLicensing.answer.licensed);
			MainActivity a = app.start(MainActivity.class);

			// no key yet: the server wants one, and the app asks for it
			assertEquals(NDeviceInfo.deviceInfo().deviceUID().jString(), server.lastForm().get("hardware-id"));
			assertEquals(NDeviceInfo.deviceInfo().deviceInfoString().jString(), server.lastForm().get("hardware-info"));
			GenericDialogFragment d = dialog(a, DialogStore.dialogLayers.activation);
			assertEquals("Activation", d.dialogTitle.getText().toString());
			d.dialogEditText1.setText("ABCD-1234");
			click(d.dialogButton3); // OK
			assertEquals("ABCD-1234", server.lastForm().get("key"));
			// Looked up again, because the server's answer is shown through the activation layer's
			// dialog after the request.
			d = dialog(a, DialogStore.dialogLayers.activation);
			assertEquals("Invalid activation key.", d.dialogMessage.getText().toString());

			// Try again with an empty key: asked for a key again
			click(d.dialogButton3);
			d = dialog(a, DialogStore.dialogLayers.activation);
			d.dialogEditText1.setText("");
			click(d.dialogButton3);
			// With an empty key the form is sent without a key field at all.
			assertFalse(server.lastForm().containsKey("key"));
			assertEquals("Activation", dialog(a, DialogStore.dialogLayers.activation).dialogTitle.getText().toString());

			// the server cannot be reached
			int closed;
			// Binding port 0 on loopback and closing it at once yields a port that nothing listens
			// on, so the next request is refused.
			try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
				closed = s.getLocalPort();
			}
			// Switched mid-test, and the next OK sends its request to the closed port.
			System.setProperty("activation.server", "http://127.0.0.1:" + closed);
			d = dialog(a, DialogStore.dialogLayers.activation);
			d.dialogEditText1.setText("ABCD-1234");
			click(d.dialogButton3);
			assertEquals("An error occurred while contacting activation server. Please check your internet connection",
					dialog(a, DialogStore.dialogLayers.activation).dialogMessage.getText().toString());

			// 10 is returned when no status was ever written, which would also pass both checks
			// below.
			int status = RXApp.privatePrefs().getInt("preferences_key_activation_status", 10);
			assertNotEquals(0, status);
			assertNotEquals(3, status);
			// The chain is not finished while activation is still unresolved.
			assertFalse(TaskManager.done());
		} finally {
			System.clearProperty("activation.server");
			server.stop();
		}
	}
}
