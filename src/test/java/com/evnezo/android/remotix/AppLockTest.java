/*
 * Robolectric tests of the app lock. Each test starts the main screen under the FreshProcess rule
 * and writes the lock settings straight into the default preferences. It then sends the app to the
 * background and back with leaveAndComeBack. lockScreen() picks up the GuardActivity the app
 * started. unlocked() checks that the lock screen finished and replays the lifecycle calls that
 * bring the main screen back. Stored computers go straight into RXServerList unless the screen
 * itself is being tested.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.AppUi.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Security.GuardActivity;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.serverlist.RXServerList;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.SSHServerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** The app lock: the master password or biometric login asked for when the app comes back. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	@Rule
	public final FreshProcess app = new FreshProcess();

	private static NString ns(String s) {
		return NString.stringWithJString(s);
	}

	private static void storePassword(String password) {
		// Writing the preferences directly sets up the lock without the settings screen. apply()
		// updates the in-memory values at once, which is enough for the same process.
		RXApp.defPrefs().edit().putString("prefsSecurityType", "password")
				.putString("prefsSecurityMasterPassword", password).apply();
	}

	/** The device has (or has not) an enrolled fingerprint. */
	private static void deviceBiometrics(boolean enrolled) {
		ShadowBiometricManager m = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
		// setCanAuthenticate sets whether BiometricManager reports that biometrics can be used;
		// the tests rely on it to decide whether the app offers them.
		m.setCanAuthenticate(enrolled);
	}

	/** The lock screen the app started, shown over the main screen. */
	private static ActivityController<GuardActivity> lockScreen(ActivityController<MainActivity> main) {
		// The GuardActivity is built before main is paused and stopped, the order in which Android
		// covers one activity with another.
		ActivityController<GuardActivity> g = opened(GuardActivity.class);
		main.pause().stop();
		return g;
	}

	private static <T extends View> T view(ActivityController<GuardActivity> g, int id) {
		return g.get().findViewById(id);
	}

	/** The lock screen goes and the main screen is in front again. */
	private static void unlocked(ActivityController<GuardActivity> g, ActivityController<MainActivity> main) {
		// isFinishing shows the lock screen closed itself. The calls after it replay what Android
		// does next: the lock pauses, main restarts and resumes, then the lock stops and is
		// destroyed.
		assertTrue(g.get().isFinishing());
		g.pause();
		main.restart().resume();
		g.stop().destroy();
		idle();
	}

	/** Home and back: no lock screen, and the app is usable (Preferences open). */
	private static void comesBackUnlocked(ActivityController<MainActivity> main) {
		leaveAndComeBack(main);
		// Coming back must not start any activity, the lock screen included.
		assertFalse(startedAny());
		closePreferences(openPreferences(main), main);
	}

	@Test
	public void withAMasterPasswordTheAppComesBackFromTheBackgroundLocked() {
		ActivityController<MainActivity> main = startMain();
		storePassword("secret");
		// going to the app's own screens and back does not lock it
		closePreferences(openPreferences(main), main);
		// A round trip through the app's own screens must leave nothing started.
		assertFalse(startedAny());

		leaveAndComeBack(main);
		ActivityController<GuardActivity> g = lockScreen(main);
		// Password mode shows the password field and the login button and hides the biometric
		// image.
		assertEquals(View.VISIBLE, view(g, R.id.passwordIL).getVisibility());
		assertEquals(View.VISIBLE, view(g, R.id.buttonLogin).getVisibility());
		assertEquals(View.GONE, view(g, R.id.bioImage).getVisibility());
		assertEquals("You have set up master password. You may enter it now or reset app privacy & security settings.",
				((TextView) view(g, R.id.message)).getText().toString());
	}

	@Test
	public void aWrongPasswordKeepsTheAppLockedAndTheRightOneOpensIt() {
		ActivityController<MainActivity> main = startMain();
		storePassword("secret");
		leaveAndComeBack(main);
		ActivityController<GuardActivity> g = lockScreen(main);

		((EditText) view(g, R.id.passwordET)).setText("Secret");
		view(g, R.id.buttonLogin).performClick();
		idle();
		assertEquals("Master password is invalid", ShadowToast.getTextOfLatestToast());
		assertFalse(g.get().isFinishing());
		// TaskManager.done() must still be false while the lock screen is up.
		assertFalse(TaskManager.done());

		((EditText) view(g, R.id.passwordET)).setText("secret");
		view(g, R.id.buttonLogin).performClick();
		idle();
		unlocked(g, main);
		closePreferences(openPreferences(main), main);
	}

	@Test
	@Config(shadows = StartupTest.ShadowDispatcher.class)
	public void aStartLinkWhileLockedShowsOneLockScreenAndConnectsAfterTheUnlock() {
		// connected is static in the shadow, so it is cleared first to drop connections recorded
		// by earlier tests.
		StartupTest.ShadowDispatcher.connected.clear();
		ActivityController<MainActivity> main = startMain();
		StartupTest.storeOffice();
		storePassword("secret");
		// the link comes while the app is in the background: Android brings the main screen back with it
		main.pause().stop();
		// newIntent hands the link to the main screen that already exists, as Android does when
		// the activity is still running.
		main.restart().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vnc://stored?byName=Office"))).resume();
		idle();
		ActivityController<GuardActivity> g = lockScreen(main);
		// lockScreen() already took the one lock screen, so nothing else may be waiting, and no
		// connection may have been made yet.
		assertFalse(startedAny());
		assertTrue(StartupTest.ShadowDispatcher.connected.isEmpty());

		((EditText) view(g, R.id.passwordET)).setText("secret");
		view(g, R.id.buttonLogin).performClick();
		idle();
		unlocked(g, main);
		// Exactly one connection after the unlock: the link is acted on once, and only after the
		// password.
		assertEquals(1, StartupTest.ShadowDispatcher.connected.size());
	}

	@Test
	public void biometricLoginSwitchedOnInPreferencesUnlocksWithTheSystemPrompt() {
		deviceBiometrics(true);
		ActivityController<MainActivity> main = startMain();
		ActivityController<SettingsActivity> s = openPreferences(main);
		tapRow(s.get(), "App security & privacy");
		pick("Biometric login");
		tapRow(s.get(), "Enable biometric login");
		closePreferences(s, main);

		leaveAndComeBack(main);
		ActivityController<GuardActivity> g = lockScreen(main);
		assertEquals(View.VISIBLE, view(g, R.id.bioImage).getVisibility());
		assertEquals(View.GONE, view(g, R.id.passwordIL).getVisibility());
		// the system prompt also offers the device's own PIN or password
		assertTrue((ShadowBiometricPrompt.getCurrentPrompt().getAllowedAuthenticators()
				& BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0);

		// Robolectric reports a successful authentication to the prompt's callback.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		idle();
		unlocked(g, main);
	}

	@Test
	public void withoutDeviceBiometricsTheyAreNotOfferedAndDoNotLock() {
		deviceBiometrics(false);
		ActivityController<MainActivity> main = startMain();
		ActivityController<SettingsActivity> s = openPreferences(main);
		tapRow(s.get(), "App security & privacy");
		// Only two choices are listed when the device cannot authenticate; "Biometric login" is
		// not among them.
		assertEquals(asList("None", "Master password"), listRows());
		// Closes the picker with its first button.
		dialog().dialogButton1.performClick();
		closePreferences(s, main);

		// biometric login chosen while the device had it
		RXApp.defPrefs().edit().putString("prefsSecurityType", "bio").putBoolean("prefsSecurityBioSwitch", true).apply();
		comesBackUnlocked(main);
	}

	@Test
	public void anEmptyMasterPasswordDoesNotLock() {
		ActivityController<MainActivity> main = startMain();
		storePassword("secret");
		ActivityController<SettingsActivity> s = openPreferences(main);
		tapRow(s.get(), "Master password");
		// Both fields are empty, so the confirmed password is "". comesBackUnlocked then checks
		// that this sets no lock.
		type("", "");
		closePreferences(s, main);

		comesBackUnlocked(main);
	}

	@Test
	public void resetSecurityForgetsThePasswordAndStoredCredentialsOnlyAndOpensTheApp() throws Exception {
		ActivityController<MainActivity> main = startMain();
		RXServerList list = ServerListWrapper.getServerList();
		// A computer and an SSH server, each with credentials, plus two unrelated preferences, let
		// the test show that the reset clears only credentials.
		RFBServerSettings computer = list.settingsWithAddress(ns("connectionTypeVNC"), ns("Office"), ns("office.example"));
		computer.setValueForKey(ns("anna"), ns("username"));
		computer.setValueForKey(ns("pw1"), ns("password"));
		list.saveServer(computer);
		SSHServerSettings ssh = list.newSSHSettings();
		ssh.setValueForKey(ns("jump.example"), ns("ssh.host"));
		ssh.setValueForKey(ns("pw2"), ns("ssh.password"));
		list.saveSSHServer(ssh);
		// Compact view is the control: it must survive the reset, while the biometric switch must
		// not.
		RXApp.defPrefs().edit().putBoolean("prefsServerListViewCompactView", true).putBoolean("prefsSecurityBioSwitch", true).apply();
		storePassword("secret");

		leaveAndComeBack(main);
		ActivityController<GuardActivity> g = lockScreen(main);
		view(g, R.id.buttonReset).performClick();
		idle();
		GenericDialogFragment d = dialog();
		assertEquals("Resetting privacy settings will remove all stored credentials. Are you sure?", d.dialogMessage.getText().toString());
		// dialogButton3 confirms here, as it does in pick() and type().
		d.dialogButton3.performClick();
		idle();
		unlocked(g, main);

		// The master password becomes "" and is not removed; with the key removed, getString would
		// return the null default instead.
		assertEquals("", RXApp.defPrefs().getString("prefsSecurityMasterPassword", null));
		assertFalse(RXApp.defPrefs().getBoolean("prefsSecurityBioSwitch", true));
		assertTrue(RXApp.defPrefs().getBoolean("prefsServerListViewCompactView", false));
		comesBackUnlocked(main);

		// After the restart the list is fetched again, so the checks read what the reset wrote,
		// not the objects this test still holds.
		app.restart();
		list = ServerListWrapper.getServerList();
		RFBServerSettings stored = (RFBServerSettings) list.findStoredServer(computer.uid());
		assertEquals("office.example", stored.address().jString());
		assertNull(stored.username());
		assertNull(stored.valueForKey(ns("password")));
		SSHServerSettings storedSSH = list.findSSHServer(ssh.uid());
		// No name was set, so SSHServerSettings.name() falls back to the host. The host is kept
		// while the password is gone.
		assertEquals("jump.example", storedSSH.name().jString());
		assertNull(storedSSH.password());
	}
}
