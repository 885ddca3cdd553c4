/*
 * Robolectric tests of the stored computer list. UI flows add and edit computers in
 * SettingsActivity, opened from the main screen's add button or a row's menu, and send the result
 * back to main; other tests call the server list model directly to check validation and sorting.
 * The FreshProcess rule gives every test fresh app state, and restart() followed by startMain()
 * checks what was saved. rows() returns each row's texts; row 0 is the "All computers" heading, so
 * computer rows start at index 1.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.Screens.click;
import static com.evnezo.android.remotix.Screens.dialog;
import static com.evnezo.android.remotix.Screens.enter;
import static com.evnezo.android.remotix.Screens.rows;
import static com.evnezo.android.remotix.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;
import com.evnezo.remotix.client.serverlist.RXNetScannerView;
import com.evnezo.remotix.client.serverlist.RXServerList;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The stored computers: add, edit, delete, search and sort them on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ComputersTest {
	@Rule
	public final FreshProcess app = new FreshProcess();

	private static RecyclerView list(MainActivity a) {
		return a.findViewById(R.id.serverlistRecyclerView);
	}

	/** Picks the connection type, fills name and address in the settings screen and goes back. */
	private void addComputer(MainActivity main, int type, String name, String address) {
		SettingsActivity s = newComputerSettings(main, type);
		tapRow(s.findViewById(R.id.settingsList), "Name");
		enter(dialog(s), name);
		// A NEAR computer (type 2) is identified by a Computer ID instead of an address, so the
		// second row to fill differs.
		tapRow(s.findViewById(R.id.settingsList), type == 2 ? "Computer ID" : "Address");
		enter(dialog(s), address);
		goBack(main, s);
	}

	/** The add button, then connection type type (0 VNC, 1 RDP, 2 NEAR): the new computer's settings. */
	private SettingsActivity newComputerSettings(MainActivity main, int type) {
		click(main.findViewById(R.id.fabAddComputer));
		// The position of an item in the type dialog equals the type index, and it is passed as
		// both position and id.
		dialog(main).dialogList.performItemClick(null, type, type);
		return editSettingsFor(main);
	}

	private SettingsActivity editSettingsFor(MainActivity main) {
		// Builds the settings activity from the intent that main has just started.
		return app.openStartedFrom(main, SettingsActivity.class);
	}

	/** Back on the settings screen; when it closes, its result goes to the main screen. */
	private void goBack(MainActivity main, SettingsActivity s) {
		// Back is sent through onKeyUp, where the screen validates its fields and may refuse to
		// finish.
		s.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The result reaches main only when the screen finishes; a rejected field leaves it open
		// and the list unchanged.
		if (s.isFinishing())
			app.closeFinished(s, main);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addedComputerIsListedAndStaysAfterRestart() throws Exception {
		MainActivity main = app.startMain();
		addComputer(main, 0, "Studio", "studio.example");
		// The heading row comes first, then the computer as name, address and protocol.
		assertEquals(Arrays.asList(Arrays.asList("All computers"), Arrays.asList("Studio", "studio.example", "VNC")),
				rows(list(main)));

		// restart drops the in-memory state, so the second startMain reads only what was stored.
		app.restart();
		main = app.startMain();
		assertEquals(Arrays.asList("Studio", "studio.example", "VNC"), rows(list(main)).get(1));
	}

	/** Opens the ⋮ menu of list row i and picks item. */
	private void rowMenu(MainActivity main, int i, int item) {
		// getChildAt(i) relies on the short, unscrolled list putting row i at child i.
		click(list(main).getChildAt(i).findViewById(R.id.serverMenu));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void editedComputerShowsItsNewNameAndAddress() {
		MainActivity main = app.startMain();
		addComputer(main, 1, "Office", "office.example");
		// The return value is not used; the call comes before rowMenu, which reads the list's
		// child views.
		rows(list(main));
		rowMenu(main, 1, R.id.popup_tune);
		SettingsActivity s = editSettingsFor(main);
		tapRow(s.findViewById(R.id.settingsList), "Address");
		enter(dialog(s), "office2.example");
		goBack(main, s);
		assertEquals(Arrays.asList("Office", "office2.example", "RDP"), rows(list(main)).get(1));
	}

	@Test
	public void newComputerShowsItsGroupsByNameAndNoInternalId() {
		MainActivity main = app.startMain();
		GroupsTest.newGroup("Work");
		SettingsActivity s = newComputerSettings(main, 0);
		assertTrue(AppUi.rows(s).contains("Groups"));
		tapRow(s.findViewById(R.id.settingsList), "Groups");
		tapRow(dialog(s).dialogList, "Work");
		click(dialog(s).dialogButton3);
		// Once chosen, the Groups row shows the group's name.
		assertTrue(AppUi.rows(s).contains("Groups: Work"));
	}

	@Test
	public void rejectedFieldKeepsTheSettingsScreenOpenAndToastsWhy() {
		MainActivity main = app.startMain();
		SettingsActivity s = newComputerSettings(main, 0);
		// A new VNC computer has no address yet, so back is refused.
		goBack(main, s);
		assertFalse(s.isFinishing());
		assertEquals("Please enter the host name or IP address", ShadowToast.getTextOfLatestToast());
		// Only the heading row remains: nothing was saved.
		assertEquals(1, rows(list(main)).size());
	}

	@Test
	public void eachProtocolRejectsWhatItNeeds() {
		RXServerList l = ServerListWrapper.getServerList();
		NString name = NString.stringWithJString("A");
		RFBServerSettings vnc = l.settingsWithAddress(NString.stringWithJString("connectionTypeVNC"), name, NString.stringWithJString("a.example"));
		// A VNC computer with a name and an address passes validation with no errors.
		assertEquals(0, vnc.settingsValidateFields().count());
		// 70000 is above 65535, the largest TCP port.
		vnc.setPort(70000);
		assertEquals("errorPort", firstError(vnc));
		vnc.setName(NString.stringWithJString(" "));
		// With both the name and the port bad, the name's error is reported first.
		assertEquals("errorName", firstError(vnc));

		RFBServerSettings near = l.settingsWithMachineUID(NString.stringWithJString("connectionTypeRXP"), name, null);
		assertEquals("errorMachineUID", firstError(near));

		RFBServerSettings rdp = l.settingsWithAddress(NString.stringWithJString("connectionTypeRDP"), name, NString.stringWithJString("a.example"));
		// An RDP computer gets port 3389 by default.
		assertEquals(3389, rdp.port());
		// setValueForKey takes the value first and the key second: the redirect mode becomes the
		// custom folder mode, and no folder is given.
		rdp.setValueForKey(NString.stringWithJString(RDPSettings.kRFBServerSettingsKeyRDPRedirectFilesModeCustomFolder),
				NString.stringWithJString(RDPSettings.kRFBServerSettingsKeyRDPRedirectFilesMode));
		assertEquals("errorRedirectFolder", firstError(rdp));
	}

	private static String firstError(RFBServerSettings s) {
		// err() holds the error key that the assertions compare.
		return ((RXSettingsModelValidateError) s.settingsValidateFields().firstObject()).err().jString();
	}

	@Test
	public void discardedSettingsStoreNothing() {
		MainActivity main = app.startMain();
		SettingsActivity s = newComputerSettings(main, 0);
		shadowOf(s).clickMenuItem(R.id.itemDiscard);
		app.closeFinished(s, main);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		// A discarded computer leaves no raw server behind.
		assertEquals(0, ServerListWrapper.getServerList().mainStoredScanner().rawServers().count());
	}

	@Test
	public void deletedComputerIsGoneAlsoAfterRestart() throws Exception {
		MainActivity main = app.startMain();
		addComputer(main, 0, "Old", "old.example");
		rows(list(main));
		rowMenu(main, 1, R.id.popup_delete);
		click(dialog(main).dialogButton3);
		assertEquals(1, rows(list(main)).size());
		// Settings from a menu of the computer that was still open opens no editor
		PopupMenu open = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(open).getOnMenuItemClickListener().onMenuItemClick(open.getMenu().findItem(R.id.popup_tune));
		// Drains every activity that was started; none of them may be the settings screen.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; )
			assertNotEquals(new ComponentName(main, SettingsActivity.class), r.intent.getComponent());
		app.restart();
		main = app.startMain();
		assertEquals(1, rows(list(main)).size());
	}

	@Test
	public void searchFiltersRowsAfterTypingPausesAndClosingBringsThemBack() {
		MainActivity main = app.startMain();
		addComputer(main, 0, "Alpha", "a.example");
		addComputer(main, 0, "Beta", "b.example");
		Toolbar bar = main.findViewById(R.id.mainToolbar);
		SearchView search = (SearchView) bar.getMenu().findItem(R.id.itemSearch).getActionView();
		search.setQuery("bet", false);
		// 499 ms is not enough for the typed query to filter the rows: three rows means the
		// heading plus both computers.
		ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
		assertEquals(3, rows(list(main)).size());
		// At 500 ms the filter is applied and only Beta remains.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList("Beta", "b.example", "VNC"), rows(list(main)).get(1));
		assertEquals(2, rows(list(main)).size());
		// Closing the search view brings every row back.
		main.onClose();
		ShadowLooper.idleMainLooper();
		assertEquals(3, rows(list(main)).size());
	}

	@Test
	public void sortModeAndCompactViewFromPreferencesOrderAndDrawRows() {
		MainActivity main = app.startMain();
		addComputer(main, 0, "Alpha", "z.example");
		addComputer(main, 1, "Beta", "a.example");
		// commit writes synchronously, so the resume below already sees both preferences.
		RXApp.defPrefs().edit().putString("prefsServerListViewSortMode", "addressName")
				.putBoolean("prefsServerListViewCompactView", true).commit();
		app.pauseAndResume(main);
		List<List<String>> rows = rows(list(main));
		// With addressName sorting, a.example comes before z.example, and compact rows join
		// address and protocol with " | ".
		assertEquals(Arrays.asList("Beta", "a.example | RDP"), rows.get(1));
		assertEquals(Arrays.asList("Alpha", "z.example | VNC"), rows.get(2));
	}

	@Test
	public void sortModesOrderByTheirKeysAndDescendingReverses() {
		RXServerList l = ServerListWrapper.getServerList();
		// Triples of name, address and username; c has no username.
		for (String[] s : new String[][]{{"b", "x.example", "zed"}, {"a", "y.example", "amy"}, {"c", "w.example", null}}) {
			RFBServerSettings v = l.settingsWithAddress(NString.stringWithJString("connectionTypeVNC"), NString.stringWithJString(s[0]), NString.stringWithJString(s[1]));
			if (s[2] != null)
				v.setValueForKey(NString.stringWithJString(s[2]), NString.stringWithJString(RFBServerSettings.kRFBServerSettingsKeyUsername));
			l.saveServer(v);
		}
		RXNetScannerView view = ServerListWrapper.getServerListView().viewForScanner(l.mainStoredScanner());
		// By name: a, b, c.
		view.setSortMode(RXServerList.kRXNetScannerSortModeNameAddress, false);
		assertEquals("[a, b, c]", names(view));
		// By address: w (c), x (b), y (a).
		view.setSortMode(RXServerList.kRXNetScannerSortModeAddressName, false);
		assertEquals("[c, b, a]", names(view));
		// By username: c, which has none, comes first, then amy (a) and zed (b).
		view.setSortMode(RXServerList.kRXNetScannerSortModeUsernameNameAddress, false);
		assertEquals("[c, a, b]", names(view));
		// true reverses the name order.
		view.setSortMode(RXServerList.kRXNetScannerSortModeNameAddress, true);
		assertEquals("[c, b, a]", names(view));
	}

	private static String names(RXNetScannerView view) {
		StringBuilder b = new StringBuilder();
		// serversFiltered is the view's sorted output, read as names.
		for (Object s : view.serversFiltered().jObjectArray())
			b.append(b.length() == 0 ? "[" : ", ").append(((RXCommonSettings) s).name().jString());
		return b.append("]").toString();
	}

	@Test
	public void rowShowsItsThumbnailOrElseTheOSPlaceholder() throws Exception {
		MainActivity main = app.startMain();
		addComputer(main, 0, "Alpha", "a.example");
		addComputer(main, 0, "Beta", "b.example");
		// Beta is the second stored computer.
		RXCommonSettings beta = (RXCommonSettings) ServerListWrapper.getServerList().mainStoredScanner().rawServers().objectAtIndex(1);
		File thumbs = new File(main.getFilesDir(), "thumbnails");
		thumbs.mkdirs();
		// A thumbnail is found as <uid>.png in files/thumbnails.
		try (FileOutputStream out = new FileOutputStream(new File(thumbs, beta.uid().jString() + ".png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Resuming makes the list read the rows again, and with them the new thumbnail.
		app.pauseAndResume(main);
		rows(list(main));
		View alpha = list(main).getChildAt(1), betaRow = list(main).getChildAt(2);
		assertEquals(View.VISIBLE, alpha.findViewById(R.id.serverScreenshotDefault).getVisibility());
		assertEquals(View.GONE, alpha.findViewById(R.id.serverScreenshot).getVisibility());
		assertEquals(View.VISIBLE, betaRow.findViewById(R.id.serverScreenshot).getVisibility());
		assertEquals(View.GONE, betaRow.findViewById(R.id.serverScreenshotDefault).getVisibility());
	}
}
