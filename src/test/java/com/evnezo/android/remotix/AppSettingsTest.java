/*
 * Robolectric tests of the Preferences screen. rows() reads each settings row as "caption" or
 * "caption: value". tapRow, pick and type change settings through the same dialogs a user sees.
 * closePreferences returns to the main screen, so the computer list can be checked afterwards.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.AppUi.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.RXAppSettings;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.remotix.client.serverlist.RXServerList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's settings screen, opened from the drawer's Preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
	@Rule
	public final FreshProcess app = new FreshProcess();

	private static NString ns(String s) {
		return NString.stringWithJString(s);
	}

	@Test
	public void preferencesListTheSettingsAndTheChangedOnesShowOnTheComputerList() {
		ActivityController<MainActivity> main = startMain();
		RXServerList list = ServerListWrapper.getServerList();
		list.saveServer(list.settingsWithAddress(ns("connectionTypeVNC"), ns("Bravo"), ns("a.example")));
		// Names and addresses sort in opposite orders: Bravo has the lower address, so switching
		// the sort mode reverses the list.
		list.saveServer(list.settingsWithAddress(ns("connectionTypeVNC"), ns("Alpha"), ns("b.example")));

		ActivityController<SettingsActivity> s = openPreferences(main);
		assertEquals("Settings", s.get().getSupportActionBar().getTitle());
		assertEquals(asList("Computer list settings", "Sort mode: Name, address", "Compact view",
				"Connection", "Show hidden files in file transfer",
				"Viewer options", "Invert scroll", "Show pointer lock button",
				"Security", "App security & privacy: None"), rows(s.get()));

		tapRow(s.get(), "Sort mode");
		pick("Address, name");
		tapRow(s.get(), "Compact view");
		// Index 1 is the sort mode row, right after the header at index 0.
		assertEquals("Sort mode: Address, name", rows(s.get()).get(1));

		closePreferences(s, main);
		// sorted by address, and the compact rows show no address
		RecyclerView rows = main.get().findViewById(R.id.serverlistRecyclerView);
		assertEquals(asList("Bravo", "Alpha"), texts(rows, R.id.serverName));
		assertNull(rows.getChildAt(1).findViewById(R.id.serverAddress));
		assertNotNull(rows.getChildAt(1).findViewById(R.id.serverName));
	}

	@Test
	public void theMasterPasswordIsTypedTwiceAndStoredForTheLock() {
		ActivityController<SettingsActivity> s = openPreferences(startMain());
		tapRow(s.get(), "App security & privacy");
		pick("Master password");
		// Row 10 is the one right after "App security & privacy" at index 9. Until a password is
		// set it shows its caption with no value.
		assertEquals("Master password", rows(s.get()).get(10));

		tapRow(s.get(), "Master password");
		// The confirmation "secre" is one letter short, so the dialog refuses with a toast.
		type("secret", "secre");
		assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
		type("secret", "secret");
		// Null here means the dialog closed after the two entries matched.
		assertNull(dialog());
		// Six bullets, one for each character of "secret", mask the stored value.
		assertEquals("Master password: \u2022\u2022\u2022\u2022\u2022\u2022", rows(s.get()).get(10));
		assertEquals("secret", RXSharedPreferences.getMasterPassword());
		assertEquals(RXAppSettings.preferenceSecurityType.password, RXSharedPreferences.getSecurityType());
	}
}
