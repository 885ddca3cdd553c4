/*
 * Robolectric tests that drive the groups editor, the phone tabs and the tablet navigator through
 * taps, dialogs, drags and swipes, then read back the texts the lists show. Each test opens the
 * main screen through the FreshProcess rule and makes groups and computers either as a user does,
 * through the editor's add button and dialog, or directly through the server list. It then checks
 * both the editor and the main screen's headers and rows. Every step that posts work is followed
 * by idling the main looper, so the lists have rebound before they are read. Tests that call
 * restart and then open the main screen again check what the list keeps. NearbyTest reuses the
 * static helpers at the end.
 */
package com.evnezo.android.remotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.ScannersEditorActivity;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;
import com.evnezo.remotix.client.serverlist.RXServerList;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Groups: the groups editor, a computer's groups, collapsing, the tablet navigator, scanner settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * The tests open the main screen through this rule's startMain; calling restart and then
	 * startMain again is how they check what survives a new start.
	 */
	@Rule
	public final FreshProcess app = new FreshProcess();

	// ---- jobs

	@Test
	public void editGroupsInThePhoneMenuOpensTheGroupsEditor() {
		// The FAB menu must be opened before its edit-groups item can be clicked. Robolectric only
		// records the intent the click starts, so the editor is then built from that intent by
		// hand.
		MainActivity main = startMain(app);
		main.findViewById(R.id.mainFABmenu).performClick();
		main.findViewById(R.id.fabEditGroups).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ScannersEditorActivity.class.getName(), next.getComponent().getClassName());
		ScannersEditorActivity ed = start(next, ScannersEditorActivity.class);
		assertEquals("Groups", ed.getSupportActionBar().getTitle());
		// No group exists yet, so the editor shows its empty message instead of rows.
		assertTrue(ed.findViewById(R.id.scannersEmptyMessage).isShown());
	}

	@Test
	public void addGroupIsListedInTheEditorAndAsAHeaderButABlankNameIsRefused() {
		MainActivity main = startMain(app);
		// The main activity is kept so that its stored tab can be checked against the editor
		// afterwards.
		ScannersEditorActivity ed = editor(ServerListWrapper.listMode.allStored);
		ed.findViewById(R.id.scannersFAB).performClick();
		// Idling commits the dialog fragment, so dialog() can find it.
		ShadowLooper.idleMainLooper();
		GenericDialogFragment d = dialog(ed);
		assertEquals("New group", d.dialogTitle.getText().toString());
		// A name of only spaces is refused: a toast appears and the dialog stays added, waiting
		// for a better name.
		d.dialogEditText1.setText("   ");
		press(d, "OK");
		assertEquals("Please enter category name", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isAdded());
		d.dialogEditText1.setText("Work");
		press(d, "OK");
		assertFalse(d.isAdded());
		// In allStored mode the editor lists only the groups, while the stored tab shows the "All
		// computers" header first and then the new group.
		assertEquals(List.of("Work"), rows(ed.findViewById(R.id.scannersList), R.id.name));
		assertEquals(List.of("All computers", "Work"), rows(tab(main, 0), R.id.scannerText));
	}

	@Test
	public void tapRenamesAGroupAndCancelLeavesIt() {
		ScannersEditorActivity ed = editor(ServerListWrapper.listMode.allStored);
		addGroup(ed, "Work");
		RecyclerView rows = ed.findViewById(R.id.scannersList);
		// The tap goes to the row's root view, which is what handles clicks, not to the name text.
		rowWithText(rows, R.id.name, "Work").findViewById(R.id.root).performClick();
		ShadowLooper.idleMainLooper();
		GenericDialogFragment d = dialog(ed);
		assertEquals("Rename group", d.dialogTitle.getText().toString());
		assertEquals("Work", d.dialogEditText1.getText().toString());
		d.dialogEditText1.setText("Home");
		press(d, "OK");
		assertEquals(List.of("Home"), rows(rows, R.id.name));

		rowWithText(rows, R.id.name, "Home").findViewById(R.id.root).performClick();
		ShadowLooper.idleMainLooper();
		dialog(ed).dialogEditText1.setText("Garden");
		// Cancel throws away the edited text, so both the editor and the model still hold "Home".
		press(dialog(ed), "Cancel");
		assertEquals(List.of("Home"), rows(rows, R.id.name));
		assertEquals(List.of("All computers", "Home"), names(list().storedScanners()));
	}

	@Test
	public void dragReordersGroupsOrScannersEachInTheirOwnList() throws Exception {
		MainActivity main = startMain(app);
		// The groups are put straight into the list, and the editor is opened afterwards so that
		// it binds all three.
		newGroup("A");
		newGroup("B");
		newGroup("C");
		RecyclerView rows = editor(ServerListWrapper.listMode.allStored).findViewById(R.id.scannersList);
		// Dragging C onto A's row puts C at A's index: A, B, C becomes C, A, B. The phone tab's
		// headers follow the same order after "All computers".
		drag(rows, rowWithText(rows, R.id.name, "C"), rowWithText(rows, R.id.name, "A"));
		assertEquals(List.of("C", "A", "B"), rows(rows, R.id.name));
		assertEquals(List.of("All computers", "C", "A", "B"), rows(tab(main, 0), R.id.scannerText));

		// A range scanner added to the list joins the nearby scanners, so the allNearby editor
		// lists it after "Local network".
		list().addScanners(NArray.arrayWithObject(NearbyTest.range("Lab", "127.0.0.3", "127.0.0.3", null)));
		rows = editor(ServerListWrapper.listMode.allNearby).findViewById(R.id.scannersList);
		drag(rows, rowWithText(rows, R.id.name, "Lab"), rowWithText(rows, R.id.name, "Local network"));
		assertEquals(List.of("Lab", "Local network"), rows(rows, R.id.name));
		// After the restart both editors are read again. Each list keeps its own order, and the
		// drag among scanners left the groups as C, A, B.
		app.restart();
		startMain(app);
		assertEquals(List.of("Lab", "Local network"), rows(editor(ServerListWrapper.listMode.allNearby).findViewById(R.id.scannersList), R.id.name));
		assertEquals(List.of("C", "A", "B"), rows(editor(ServerListWrapper.listMode.allStored).findViewById(R.id.scannersList), R.id.name));
	}

	@Test
	public void swipeDeletesAGroupAndItsComputersStayInAllComputers() throws Exception {
		MainActivity main = startMain(app);
		ScannersEditorActivity ed = editor(ServerListWrapper.listMode.allStored);
		addGroup(ed, "Work");
		RFBServerSettings mac = storeComputer("Mac", "127.0.0.11");
		// Work is the only group, so index 0 of categoryUIDs is its UID; Mac is put into it.
		list().setCategoriesForServerWithCallbacks(NArray.arrayWithObject(list().categoryUIDs().objectAtIndex(0)), mac.uid());
		RecyclerView rows = ed.findViewById(R.id.scannersList);
		// Because the group holds a computer, the swipe asks for confirmation before anything is
		// deleted.
		swipe(rows, rowWithText(rows, R.id.name, "Work"));
		GenericDialogFragment d = dialog(ed);
		assertEquals("This category contains computers. Do you really want to delete category?", d.dialogMessage.getText().toString());
		press(d, "Delete");
		assertTrue(rows(rows, R.id.name).isEmpty());
		assertTrue(ed.findViewById(R.id.scannersEmptyMessage).isShown());
		// The Work header is gone, and Mac still shows under "All computers".
		assertEquals(List.of("All computers", "Mac"), rows(tab(main, 0), R.id.scannerText, R.id.serverName));
	}

	@Test
	public void editGroupsOfARowPutsTheComputerUnderEachChosenGroup() {
		MainActivity main = startMain(app);
		storeComputer("Mac", "127.0.0.11");
		RecyclerView stored = tab(main, 0);
		// with no group yet, the row offers no group choice
		assertFalse(visibleMenu(rowWithText(stored, R.id.serverName, "Mac")).contains("Edit groups"));
		newGroup("Home");
		newGroup("Work");
		popup(rowWithText(stored, R.id.serverName, "Mac"), "Edit groups");
		GenericDialogFragment d = dialog(main);
		assertEquals("Select groups", d.dialogTitle.getText().toString());
		ListView choices = d.dialogList;
		assertEquals(List.of(false, false), checks(choices));
		// Clicking a row toggles its check; checks() idles first so the rebound check boxes are
		// read.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		assertEquals(List.of(true, false), checks(choices));
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		press(d, "OK");
		// With both groups chosen, Mac shows under every header: "All computers", then Home, then
		// Work, each followed by Mac.
		assertEquals(List.of("All computers", "Mac", "Home", "Mac", "Work", "Mac"), rows(stored, R.id.scannerText, R.id.serverName));
		// opened again, the dialog shows the groups the computer is in
		popup(rowWithText(stored, R.id.serverName, "Mac"), "Edit groups");
		assertEquals(List.of(true, true), checks(dialog(main).dialogList));
	}

	/** Whether each row's check box shows checked. */
	private static List<Boolean> checks(ListView list) {
		// Idling first lets the dialog list bind its rows. Only the children laid out are counted,
		// which covers the two groups used here.
		ShadowLooper.idleMainLooper();
		List<Boolean> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((Checkable) list.getChildAt(i).findViewById(R.id.dialogListCheckbox)).isChecked());
		return out;
	}

	@Test
	public void removeFromGroupUnderItsHeader() {
		MainActivity main = startMain(app);
		RXNetScanner work = newGroup("Work");
		RFBServerSettings mac = storeComputer("Mac", "127.0.0.11");
		list().setCategoriesForServerWithCallbacks(NArray.arrayWithObject(work.scannerUID()), mac.uid());
		ShadowLooper.idleMainLooper();
		RecyclerView stored = tab(main, 0);
		// Mac appears twice: index 0 is its row under "All computers" and index 1 its row under
		// Work, whose menu offers removal from the group.
		View inWork = rowsWithText(stored, R.id.serverName, "Mac").get(1);
		assertEquals(List.of("Remove from group", "Settings", "Delete"), visibleMenu(inWork));
		popup(inWork, "Remove from group");
		GenericDialogFragment d = dialog(main);
		assertEquals("Remove [Mac] from [Work]?", d.dialogMessage.getText().toString());
		press(d, "OK");
		// After removal, the Work header stays and shows its empty message in place of Mac.
		assertEquals(List.of("All computers", "Mac", "Work", "No computers in this group"), rows(stored, R.id.scannerText, R.id.serverName, R.id.scannerEmptyMessage));
	}

	@Test
	public void headerTapCollapsesAGroupAndItStaysCollapsedAfterARestart() throws Exception {
		MainActivity main = startMain(app);
		RXNetScanner work = newGroup("Work");
		RFBServerSettings mac = storeComputer("Mac", "127.0.0.11");
		list().setCategoriesForServerWithCallbacks(NArray.arrayWithObject(work.scannerUID()), mac.uid());
		ShadowLooper.idleMainLooper();
		// Tapping the header's root collapses Work: its header stays but Mac is hidden under it.
		rowWithText(tab(main, 0), R.id.scannerText, "Work").findViewById(R.id.scannerHeaderRoot).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("All computers", "Mac", "Work"), rows(tab(main, 0), R.id.scannerText, R.id.serverName));

		app.restart();
		main = startMain(app);
		// The collapsed state survived the restart. A second tap expands Work again, so Mac
		// returns under it.
		assertEquals(List.of("All computers", "Mac", "Work"), rows(tab(main, 0), R.id.scannerText, R.id.serverName));
		rowWithText(tab(main, 0), R.id.scannerText, "Work").findViewById(R.id.scannerHeaderRoot).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("All computers", "Mac", "Work", "Mac"), rows(tab(main, 0), R.id.scannerText, R.id.serverName));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletHeadersOpenTheEditorOfTheirList() {
		MainActivity main = startMain(app);
		RecyclerView nav = main.findViewById(R.id.navigatorRecyclerView);
		// On a large landscape screen the navigator's section headers have edit buttons. Each
		// button starts the editor with a listMode extra: allStored for Groups and allNearby for
		// Scanners.
		rowWithText(nav, R.id.name, "Groups").findViewById(R.id.headerEdit).performClick();
		Intent groups = shadowOf(main).getNextStartedActivity();
		assertEquals(ServerListWrapper.listMode.allStored, groups.getSerializableExtra("listMode"));
		rowWithText(nav, R.id.name, "Scanners").findViewById(R.id.headerEdit).performClick();
		Intent scanners = shadowOf(main).getNextStartedActivity();
		assertEquals(ServerListWrapper.listMode.allNearby, scanners.getSerializableExtra("listMode"));
		assertEquals("Scanners", start(scanners, ScannersEditorActivity.class).getSupportActionBar().getTitle());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletNavigatorSelectsAScannerAndKeepsItOnRotation() {
		// The activity is built directly so that the controller is kept for recreate().
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		RXNetScanner work = newGroup("Work");
		RFBServerSettings mac = storeComputer("Mac", "127.0.0.11");
		list().setCategoriesForServerWithCallbacks(NArray.arrayWithObject(work.scannerUID()), mac.uid());
		storeComputer("Pc", "127.0.0.12");
		ShadowLooper.idleMainLooper();
		RecyclerView nav = c.get().findViewById(R.id.navigatorRecyclerView);
		// The navigator lists the Groups header, "All computers" and each group, then the Scanners
		// header and its scanners.
		assertEquals(List.of("Groups", "All computers", "Work", "Scanners", "Local network"), rows(nav, R.id.name));

		rowWithText(nav, R.id.name, "Work").findViewById(R.id.root).performClick();
		ShadowLooper.idleMainLooper();
		// The chosen row is marked activated. The tablet list shows only Work's members, so Pc,
		// which is in no group, is absent.
		assertTrue(rowWithText(nav, R.id.name, "Work").findViewById(R.id.root).isActivated());
		assertEquals(List.of("Mac"), rows(tabletList(c.get()), R.id.serverName));

		// Recreating stands in for a rotation. The selected scanner UID must come back so that the
		// list still shows Work's members.
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals("Work", list().scannerByUID(c.get().getSelectedScannerUID()).localizedName().jString());
		assertEquals(List.of("Mac"), rows(tabletList(c.get()), R.id.serverName));
	}

	@Test
	public void newScannerSettingsAreCheckedThenTheScannerIsAddedAndStarted() throws Exception {
		try (ServerSocket vnc = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.5"))) {
			MainActivity main = startMain(app);
			ScannersEditorActivity ed = editor(ServerListWrapper.listMode.allNearby);
			assertEquals(List.of("Local network"), rows(ed.findViewById(R.id.scannersList), R.id.name));
			// In nearby mode the add button starts a settings screen for a new scanner rather than
			// a name dialog.
			ed.findViewById(R.id.scannersFAB).performClick();
			Intent edit = shadowOf(ed).getNextStartedActivity();
			SettingsActivity settings = start(edit, SettingsActivity.class);
			assertEquals("Scanner", settings.getSupportActionBar().getTitle());
			editLine(settings, "Name", "Lab");
			editLine(settings, "Start address", "127.0.0.5");
			// An end address before the start address makes the range invalid. Back then shows the
			// error toast and leaves the settings open.
			editLine(settings, "End address", "127.0.0.1");
			editLine(settings, "VNC port", String.valueOf(vnc.getLocalPort()));
			// Back is where the settings are checked; only valid settings let the screen finish.
			settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			ShadowLooper.idleMainLooper();
			assertEquals("Invalid end address: it must not come before the start address, and the range may hold at most 1024 addresses", ShadowToast.getTextOfLatestToast());
			assertFalse(settings.isFinishing());

			editLine(settings, "End address", "127.0.0.9");
			settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(settings.isFinishing());
			// Robolectric does not pass results between activities by itself, so the settings'
			// result code and intent are handed to the editor here.
			shadowOf(ed).receiveResult(edit, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
			ShadowLooper.idleMainLooper();
			assertEquals(List.of("Local network", "Lab"), rows(ed.findViewById(R.id.scannersList), R.id.name));
			// Index 1 is the new Lab scanner, after "Local network"; it was started when it was
			// added.
			RXNetScanner lab = ServerListWrapper.getScanners(ServerListWrapper.listMode.allNearby).get(1);
			waitForScan(lab);
			List<String> nearby = rows(tab(main, 1), R.id.scannerText, R.id.scannerInfo, R.id.serverName);
			// On the nearby tab the Lab header is followed by its info line, which shows the range
			// it scans.
			assertEquals(List.of("Lab", "127.0.0.5 - 127.0.0.9"), nearby.subList(nearby.indexOf("Lab"), nearby.indexOf("Lab") + 2));
			assertTrue(nearby.contains("127.0.0.5"));
		}
	}

	@Test
	public void groupsKeepTheirOrderAndMembersAcrossARestart() throws Exception {
		startMain(app);
		newGroup("Home");
		RXNetScanner work = newGroup("Work");
		RFBServerSettings mac = storeComputer("Mac", "127.0.0.11");
		list().setCategoriesForServerWithCallbacks(NArray.arrayWithObject(work.scannerUID()), mac.uid());
		// Index 0 is "All computers", 1 Home and 2 Work. Moving 2 to 1 gives All computers, Work,
		// Home.
		list().moveStoredScannerFromIndexToIndex(2, 1);

		app.restart();
		MainActivity main = startMain(app);
		// Work now comes before Home and still holds Mac after the restart.
		assertEquals(List.of("All computers", "Mac", "Work", "Mac", "Home"), rows(tab(main, 0), R.id.scannerText, R.id.serverName));
	}

	// ---- the rules the jobs rest on

	@Test
	public void groupRules() throws Exception {
		MainActivity main = startMain(app);
		RXNetScannerStored all = list().mainStoredScanner();
		RXNetScanner a = newGroup("A");
		RXNetScanner b = newGroup("B");

		// a group's name may not be blank
		RXNetScannerStored blank = (RXNetScannerStored) a.copy();
		blank.setCategoryName(NString.stringWithJString(" "));
		// settingsValidateFields returns one error per bad field; a blank name yields the
		// category-name error code.
		assertEquals("kNetScannerErrorCategoryName", ((RXSettingsModelValidateError) blank.settingsValidateFields().objectAtIndex(0)).err().jString());
		assertEquals(0, a.settingsValidateFields().count());

		// reordering keeps "All computers" first and ignores indexes out of the list
		list().moveStoredScannerFromIndexToIndex(1, 0);
		list().moveStoredScannerFromIndexToIndex(0, 2);
		list().moveStoredScannerFromIndexToIndex(1, 3);
		assertEquals(List.of("All computers", "A", "B"), names(list().storedScanners()));

		// "All computers" can be neither renamed nor deleted
		ScannersEditorActivity ed = start(new Intent(RXApp.get(), ScannersEditorActivity.class).putExtra("listMode", ServerListWrapper.listMode.specificUID), ScannersEditorActivity.class);
		RecyclerView rows = ed.findViewById(R.id.scannersList);
		rowWithText(rows, R.id.name, "All computers").findViewById(R.id.root).performClick();
		ShadowLooper.idleMainLooper();
		// No rename dialog opens for the main group.
		assertNull(dialog(ed));
		// swipe() returns early when the row has no swipe flags, so again no dialog appears.
		swipe(rows, rowWithText(rows, R.id.name, "All computers"));
		assertNull(dialog(ed));
		// Even a direct removal through the list leaves the main group in place.
		list().removeStoredScanner(all);
		assertEquals(List.of("All computers", "A", "B"), names(list().storedScanners()));

		// each group collapses on its own
		RFBServerSettings mac = storeComputer("Mac", "127.0.0.11");
		// Every group's UID is passed, so Mac is put into both A and B.
		list().setCategoriesForServerWithCallbacks(list().categoryUIDs(), mac.uid());
		ShadowLooper.idleMainLooper();
		rowWithText(tab(main, 0), R.id.scannerText, "A").findViewById(R.id.scannerHeaderRoot).performClick();
		ShadowLooper.idleMainLooper();
		// Only A's Mac is hidden; B's header and its Mac still show.
		assertEquals(List.of("All computers", "Mac", "A", "B", "Mac"), rows(tab(main, 0), R.id.scannerText, R.id.serverName));
	}

	// ---- helpers: what a user sees and touches

	static <T extends Activity> T start(Intent intent, Class<T> cls) {
		// setup() runs the activity through create, start and resume; the idle then runs the work
		// it posted.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** The main screen, with the startup's permission request granted as a user grants it. */
	/** The main screen past the startup chain, which lets list taps through. */
	static MainActivity startMain(FreshProcess app) {
		// The assertion proves the startup chain has finished before the caller taps anything.
		MainActivity main = app.startMain();
		assertTrue(TaskManager.done());
		return main;
	}

	static ScannersEditorActivity editor(ServerListWrapper.listMode mode) {
		return start(ScannersEditorActivity.getStartIntentForMode(RXApp.get(), mode), ScannersEditorActivity.class);
	}

	/**
	 * Keeps the last added GenericDialogFragment in the fragment manager's order, or null when
	 * none is added. Tests use the null to prove that no dialog opened.
	 */
	static GenericDialogFragment dialog(AppCompatActivity a) {
		GenericDialogFragment d = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof GenericDialogFragment && f.isAdded())
				d = (GenericDialogFragment) f;
		return d;
	}

	/**
	 * Only a visible button whose text matches exactly is clicked, and the looper is idled so the
	 * dialog's action completes. Otherwise the test fails, naming the button.
	 */
	static void press(GenericDialogFragment d, String button) {
		for (Button b : new Button[]{d.dialogButton1, d.dialogButton2, d.dialogButton3})
			if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(button)) {
				b.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no button " + button);
	}

	/** The texts the list's rows show, laid out as a user sees them. */
	static List<String> rows(RecyclerView list, int... textIds) {
		// A RecyclerView makes child views only after a measure and layout. A fixed 480 by 4000
		// pixel box gives it room for every row these tests create.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			for (int id : textIds) {
				TextView t = list.getChildAt(i).findViewById(id);
				if (t != null && t.isShown())
					out.add(t.getText().toString());
			}
		return out;
	}

	static View rowWithText(RecyclerView list, int textId, String text) {
		// Laying out the list first makes sure its children exist; the first shown match wins.
		rows(list, textId);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(textId);
			if (t != null && t.isShown() && t.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		// The failure message lists the texts that were shown, to help when a name is wrong.
		throw new AssertionError("no row " + text + " in " + rows(list, textId));
	}

	static RXServerList list() {
		return ServerListWrapper.getServerList();
	}

	/** Adds a group as a user does in the editor. */
	static void addGroup(ScannersEditorActivity ed, String name) {
		ed.findViewById(R.id.scannersFAB).performClick();
		ShadowLooper.idleMainLooper();
		GenericDialogFragment d = dialog(ed);
		d.dialogEditText1.setText(name);
		press(d, "OK");
	}

	static RFBServerSettings storeComputer(String name, String address) {
		// The settings get their name and address from the list, then go through the app's own
		// store path. Idling lets the screens pick up the new computer.
		RFBServerSettings s = list().settingsWithAddress(NString.stringWithJString("connectionTypeVNC"), NString.stringWithJString(name), NString.stringWithJString(address));
		RXApp.tryStoreSettings(s);
		ShadowLooper.idleMainLooper();
		return s;
	}

	/** The list of a phone tab: 0 the stored computers under their group headers, 1 nearby. */
	static RecyclerView tab(MainActivity main, int i) {
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
		// page's fragment, so the tab is found by its index.
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + i);
		return f.getView().findViewById(R.id.serverlistRecyclerView);
	}

	static void popup(View row, String item) {
		// Clicking the row's menu button builds a PopupMenu. The test calls its click listener
		// directly, as a tap on the item would, then idles so the action runs.
		row.findViewById(R.id.serverMenu).performClick();
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < p.getMenu().size(); i++) {
			MenuItem m = p.getMenu().getItem(i);
			if (m.isVisible() && m.getTitle().toString().equals(item)) {
				shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(m);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	static List<String> visibleMenu(View row) {
		row.findViewById(R.id.serverMenu).performClick();
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < p.getMenu().size(); i++)
			if (p.getMenu().getItem(i).isVisible())
				out.add(p.getMenu().getItem(i).getTitle().toString());
		// The popup is dismissed so the next one opens from a clean state.
		p.dismiss();
		return out;
	}

	static List<String> names(NArray scanners) {
		List<String> out = new ArrayList<>();
		// NArray counts and indexes with long, so the loop index is a long.
		for (long i = 0; i < scanners.count(); i++)
			out.add(((RXNetScanner) scanners.objectAtIndex(i)).localizedName().jString());
		return out;
	}

	/** A group, added to the list as the editor adds it. */
	static RXNetScanner newGroup(String name) {
		// Unlike addGroup, this adds the group through the list, with no dialog and no name check.
		RXNetScannerStored g = (RXNetScannerStored) RXNetScanner.scannerWithType(NString.stringWithJString(RXNetScanner.kNetScannerTypeStored), list());
		g.setCategoryName(NString.stringWithJString(name));
		list().addScanners(NArray.arrayWithObject(g));
		ShadowLooper.idleMainLooper();
		return g;
	}

	static RecyclerView tabletList(MainActivity main) {
		// On a tablet the selected scanner's list sits inside this placeholder view.
		return main.findViewById(R.id.mainTabletServerListPlace).findViewById(R.id.serverlistRecyclerView);
	}

	/**
	 * Like rowWithText, but returns every shown match in list order, so the same computer can be
	 * picked under different headers.
	 */
	static List<View> rowsWithText(RecyclerView list, int textId, String text) {
		rows(list, textId);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(textId);
			if (t != null && t.isShown() && t.getText().toString().equals(text))
				out.add(list.getChildAt(i));
		}
		return out;
	}

	/** The editor's drag and swipe handling, as ItemTouchHelper calls it while a finger moves a row. */
	static ItemTouchHelper.Callback touchHandling(RecyclerView list) throws Exception {
		// The list's ItemTouchHelper is attached as its first item decoration; its private
		// mCallback field holds the editor's drag and swipe logic.
		Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
		f.setAccessible(true);
		return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(0));
	}

	/** Drags the row over the other one and lets go. */
	static void drag(RecyclerView list, View row, View over) throws Exception {
		ItemTouchHelper.Callback c = touchHandling(list);
		RecyclerView.ViewHolder vh = list.getChildViewHolder(row);
		// ItemTouchHelper packs drag directions into bits 16 to 23 of the movement flags, so a
		// nonzero result means the row can be dragged.
		assertTrue((c.getMovementFlags(list, vh) & 0xff0000) != 0);
		// The same calls as a real drag, in the same order: select the row, move it over the
		// target, go back to idle and clear the view. Any work the callback does when the drag
		// ends therefore runs too.
		c.onSelectedChanged(vh, ItemTouchHelper.ACTION_STATE_DRAG);
		assertTrue(c.onMove(list, vh, list.getChildViewHolder(over)));
		c.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
		c.clearView(list, vh);
		ShadowLooper.idleMainLooper();
	}

	/** Swipes the row away, if the row may be swiped. */
	static void swipe(RecyclerView list, View row) throws Exception {
		ItemTouchHelper.Callback c = touchHandling(list);
		RecyclerView.ViewHolder vh = list.getChildViewHolder(row);
		// Swipe directions sit in bits 8 to 15 of the movement flags. If none are set, the row
		// cannot be swiped and nothing happens.
		if ((c.getMovementFlags(list, vh) & 0xff00) == 0)
			return;
		// END is passed as the swipe direction.
		c.onSwiped(vh, ItemTouchHelper.END);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the settings row with this caption and enters text in its dialog. */
	static void editLine(SettingsActivity settings, String caption, String text) {
		ListView rows = settings.findViewById(R.id.settingsList);
		// The settings ListView is laid out like the lists in rows(), so its children exist before
		// they are searched.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 4000);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.settingTitle);
			if (t != null && t.getText().toString().equals(caption)) {
				// Children cover only the visible rows, so the adapter position is the first
				// visible position plus the child index.
				int pos = rows.getFirstVisiblePosition() + i;
				rows.performItemClick(rows.getChildAt(i), pos, rows.getItemIdAtPosition(pos));
				ShadowLooper.idleMainLooper();
				GenericDialogFragment d = dialog(settings);
				d.dialogEditText1.setText(text);
				press(d, "OK");
				return;
			}
		}
		throw new AssertionError("no setting " + caption);
	}

	/** Lets the scan run to its end (it is bounded in time), handing its events to the screens. */
	static void waitForScan(RXNetScanner scanner) throws InterruptedException {
		// At most 600 rounds of 50 ms bound the wait to about 30 seconds. Each round idles the
		// main looper, so the scanner's posted events reach the screens.
		for (int i = 0; i < 600 && scanner.isScanning(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The test fails if the scan is still running when the bound is reached.
		assertFalse(scanner.isScanning());
		ShadowLooper.idleMainLooper();
	}
}
