/*
 * Tests the GatewayEditorActivity picker of SSH tunnels and RD gateways, opened from a computer's
 * settings. The tests add, edit, check and delete gateways the way a user does. AppUi helpers
 * drive the screens as ActivityControllers: each opened child is filled and left with Up, and
 * returnResult hands its result back to the screen that opened it. After the edits, app.restart()
 * drops everything kept in memory, so the server list read afterwards comes from the stored files.
 * This checks what was saved, including a computer's gateway reference falling back to none when
 * its gateway is deleted.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.AppUi.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.GatewayEditorActivity;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.remotix.client.serverlist.RXServerList;
import com.evnezo.remotix.client.settings.RDGServerSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The gateways computers are reached through: picked, added, edited and deleted in their list. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
	@Rule
	public final FreshProcess app = new FreshProcess();

	/**
	 * The picker's gateway rows; row 0 is always "(none)" in these tests.
	 */
	private static RecyclerView list(ActivityController<GatewayEditorActivity> g) {
		return g.get().findViewById(R.id.scannersList);
	}

	/** Fills rows of a settings screen: caption, text, caption, text... */
	private static void fill(ActivityController<SettingsActivity> s, String... captionsAndTexts) {
		// Arguments come in caption and text pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at i + 1.
		for (int i = 0; i < captionsAndTexts.length; i += 2) {
			tapRow(s.get(), captionsAndTexts[i]);
			type(captionsAndTexts[i + 1]);
		}
	}

	/** The gateway's settings, opened from the list, filled and left with Up. */
	private static void editGateway(ActivityController<GatewayEditorActivity> g, String... captionsAndTexts) {
		// The settings screen that the picker just started, for a new gateway or an existing one.
		ActivityController<SettingsActivity> s = opened(SettingsActivity.class);
		fill(s, captionsAndTexts);
		up(s.get());
		// Hands the settings screen's result to the picker so its list shows the change, then the
		// settings activity is destroyed.
		returnResult(g.get(), s);
		s.pause().stop().destroy();
	}

	@Test
	public void aComputerGetsAnSSHTunnelAddedInItsSettingsAndKeepsIt() throws Exception {
		ActivityController<MainActivity> main = startMain();
		RecyclerView computers = main.get().findViewById(R.id.serverlistRecyclerView);
		((Button) computers.getChildAt(0).findViewById(R.id.startEmptyFormBtn2)).performClick();
		idle();
		tapListRow("VNC");
		ActivityController<SettingsActivity> computer = opened(SettingsActivity.class);
		fill(computer, "Address", "office.example");
		// A new computer starts with no tunnel.
		assertTrue(rows(computer.get()).contains("SSH tunnel: (none)"));

		tapRow(computer.get(), "SSH tunnel");
		ActivityController<GatewayEditorActivity> picker = opened(GatewayEditorActivity.class);
		assertEquals("SSH servers", picker.get().getSupportActionBar().getTitle());
		assertEquals(asList("(none)"), texts(list(picker), R.id.name));
		picker.get().findViewById(R.id.scannersFAB).performClick();
		idle();
		// The new gateway's name in the list is Username@Address, as the next assertion shows.
		editGateway(picker, "Address", "jump.example", "Username", "anna");
		assertEquals(asList("(none)", "anna@jump.example"), texts(list(picker), R.id.name));

		// Tapping row 1 checks that gateway; Up then returns it to the computer's settings.
		list(picker).getChildAt(1).findViewById(R.id.root).performClick();
		idle();
		up(picker.get());
		returnResult(computer.get(), picker);
		assertTrue(rows(computer.get()).contains("SSH tunnel: anna@jump.example"));
		up(computer.get());
		returnResult(main.get(), computer);

		// After the restart the computer is read back from storage under its default name "New
		// Connection", and its sshServer value must resolve to the added gateway.
		app.restart();
		RXServerList servers = ServerListWrapper.getServerList();
		RFBServerSettings stored = (RFBServerSettings) servers.storedServerWithName(NString.stringWithJString("New Connection"));
		NString tunnel = (NString) stored.valueForKey(NString.stringWithJString("sshServer"));
		assertEquals("anna@jump.example", servers.findSSHServer(tunnel).name().jString());
	}

	@Test
	public void rdGatewaysAreEditedAndTheComputersOfADeletedOneFallBackToNone() throws Exception {
		ActivityController<MainActivity> main = startMain();
		// a new RDP computer's RD gateway row opens the list
		main.get().findViewById(R.id.fabAddComputer).performClick();
		idle();
		tapListRow("RDP");
		ActivityController<SettingsActivity> computer = opened(SettingsActivity.class);
		tapRow(computer.get(), "RD gateway");
		ActivityController<GatewayEditorActivity> picker = opened(GatewayEditorActivity.class);
		assertEquals("RD gateways", picker.get().getSupportActionBar().getTitle());
		picker.get().findViewById(R.id.scannersFAB).performClick();
		idle();
		editGateway(picker, "Address", "gw1.example");
		picker.get().findViewById(R.id.scannersFAB).performClick();
		idle();
		editGateway(picker, "Address", "gw2.example");
		// the edit icon opens the gateway's own settings
		list(picker).getChildAt(1).findViewById(R.id.right_icon).performClick();
		idle();
		editGateway(picker, "Port", "8443");
		assertEquals(asList("(none)", "gw1.example", "gw2.example"), texts(list(picker), R.id.name));

		app.restart();
		main = startMain();
		// Index 0 is gw1, the first one added, and its port is stored under "rdp.tsgPort".
		RDGServerSettings gw1 = (RDGServerSettings) ServerListWrapper.getServerList().rdgServers().objectAtIndex(0);
		assertEquals("8443", gw1.stringValueForKey(NString.stringWithJString("rdp.tsgPort")).jString());
		// another computer uses gw1
		RXServerList servers = ServerListWrapper.getServerList();
		RFBServerSettings office = servers.settingsWithAddress(NString.stringWithJString("connectionTypeRDP"), NString.stringWithJString("Office"), NString.stringWithJString("office.example"));
		// Office gets gw1's uid under rdGatewayUID and is saved, so deleting gw1 must clear it.
		office.setValueForKey(gw1.uid(), NString.stringWithJString("rdGatewayUID"));
		servers.saveServer(office);
		// a computer that uses gw2 opens the list, where gw1 is deleted, then gw2
		main.get().startActivityForResult(new Intent(main.get(), GatewayEditorActivity.class).putExtra("request_code", 1)
				.putExtra("rx_setting_name", "rdGatewayUID")
				.putExtra("checked_UID", ((RDGServerSettings) ServerListWrapper.getServerList().rdgServers().objectAtIndex(1)).uid().jString()), 1);
		picker = opened(GatewayEditorActivity.class);
		// Swiping row 1 twice deletes gw1 and then gw2, each confirmed with dialogButton3.
		for (int i = 0; i < 2; i++) {
			swipe(list(picker), 1);
			dialog().dialogButton3.performClick();
			idle();
		}
		assertEquals(asList("(none)"), texts(list(picker), R.id.name));
		up(picker.get());
		// The checked gateway was deleted, so the picker reports a changed choice with an empty
		// uid.
		assertEquals(GatewayEditorActivity.RESULT_CHECKED_CHANGED, shadowOf(picker.get()).getResultCode());
		assertEquals("", shadowOf(picker.get()).getResultIntent().getStringExtra("checked_UID"));

		app.restart();
		assertEquals(0, ServerListWrapper.getServerList().rdgServers().count());
		// After a restart no RD gateways are stored, and Office's rdGatewayUID is gone, so it
		// falls back to none.
		assertNull(ServerListWrapper.getServerList().findStoredServer(office.uid()).valueForKey(NString.stringWithJString("rdGatewayUID")));
	}
}
