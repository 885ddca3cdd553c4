/*
 * Robolectric tests of the nearby scanners, run against a Lab of loopback sockets whose services
 * answer, stay silent or are closed. Each test builds a scanner the way the editor does, points
 * its ports at the Lab's, adds it to the list and starts it. waitForScan then delivers the
 * results, and the Nearby tab's rows or the validation error codes are compared with what the Lab
 * offers. The pull helpers feed real touch events to the refresh view and end its animation by
 * reflection, because Robolectric draws no frames.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.GroupsTest.dialog;
import static com.evnezo.android.remotix.GroupsTest.list;
import static com.evnezo.android.remotix.GroupsTest.rowWithText;
import static com.evnezo.android.remotix.GroupsTest.rows;
import static com.evnezo.android.remotix.GroupsTest.startMain;
import static com.evnezo.android.remotix.GroupsTest.tab;
import static com.evnezo.android.remotix.GroupsTest.waitForScan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.RXPull2Update;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearby: finding computers. Every scan here probes only addresses of this machine (127.0.0.x),
 * where the test's own listeners run; each scan is bounded by its range and the scanner's time
 * limit.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	@Rule
	public final FreshProcess app = new FreshProcess();

	/**
	 * The test's services. 127.0.0.1: VNC listens, RDP and SSH take no connection (a full queue);
	 * 127.0.0.2: VNC and SSH listen, RDP is closed; 127.0.0.3: nothing.
	 */
	static class Lab implements AutoCloseable {
		/**
		 * Both the server sockets and the client sockets that fill a queue are kept here. The
		 * clients must stay open or the queue would drain; close() shuts them all.
		 */
		final List<AutoCloseable> sockets = new ArrayList<>();
		final int vnc, rdp, ssh;

		Lab() throws IOException {
			vnc = listen("127.0.0.1", 0, 50).getLocalPort();
			listen("127.0.0.2", vnc, 50);
			rdp = silent("127.0.0.1", 0);
			ssh = listen("127.0.0.2", 0, 50).getLocalPort();
			silent("127.0.0.1", ssh);
		}

		ServerSocket listen(String address, int port, int backlog) throws IOException {
			ServerSocket s = new ServerSocket();
			sockets.add(s);
			s.bind(new InetSocketAddress(InetAddress.getByName(address), port), backlog);
			return s;
		}

		/** A port whose queue is full, so a connection to it gets no answer. */
		int silent(String address, int port) throws IOException {
			// The backlog of 1 is only a hint to the system, so clients keep connecting with a 300
			// ms timeout until one times out. That timeout shows the queue is full. Eight tries
			// without a timeout fail the test.
			ServerSocket s = listen(address, port, 1);
			for (int i = 0; i < 8; i++) {
				Socket c = new Socket();
				sockets.add(c);
				try {
					c.connect(s.getLocalSocketAddress(), 300);
				} catch (SocketTimeoutException e) {
					return s.getLocalPort();
				}
			}
			throw new AssertionError("the queue does not fill");
		}

		@Override
		public void close() throws Exception {
			for (AutoCloseable s : sockets)
				s.close();
		}
	}


	// ---- jobs

	@Test
	public void nearbyTabShowsWhatItsScannersFindAndPullingAgainWhileScanningStops() throws Exception {
		try (Lab lab = new Lab()) {
			startMain(app);
			// The scanner is added before the restart so that the restarted app starts it with the
			// other scanners.
			list().addScanners(NArray.arrayWithObject(range("Lab", "127.0.0.1", "127.0.0.3", lab)));

			// opening the app again starts the scanners: what they find is listed on the Nearby tab
			app.restart();
			MainActivity main = startMain(app);
			RXNetScanner scanner = scanner("Lab");
			assertTrue(scanner.isScanning());
			waitForScan(scanner);
			RecyclerView nearby = tab(main, 1);
			assertEquals(List.of("127.0.0.1", "127.0.0.1", "VNC", "127.0.0.2", "127.0.0.2", "VNC SSH"),
					rows(nearby, R.id.serverName, R.id.serverAddress, R.id.serverProtocols));

			// a pull scans again, a pull while it scans stops it
			RXPull2Update pull = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1").getView().findViewById(R.id.serverlistSwipeRefreshRoot);
			assertFalse(pull.isRefreshing());
			// The first pull starts a new scan and shows the spinner; the second pull, made while
			// it runs, stops the scan and hides the spinner.
			pull(pull);
			assertTrue(scanner.isScanning());
			assertTrue(pull.isRefreshing());
			pull(pull);
			assertFalse(scanner.isScanning());
			assertFalse(pull.isRefreshing());
			// After a pause and a looper idle, the rows are read again and the address found
			// earlier is no longer listed.
			Thread.sleep(2500);
			ShadowLooper.idleMainLooper();
			assertFalse(rows(nearby, R.id.serverName).contains("127.0.0.1"));
		}
	}

	@Test
	public void scannersOfAnAddressAndMaskOrNetmaskFindTheServicesInTheirNetwork() throws Exception {
		try (Lab lab = new Lab()) {
			MainActivity main = startMain(app);
			RXNetScanner bits = range("Bits", "127.0.0.2", null, lab);
			bits.setValueForKey(NString.stringWithJString(RXNetScanner.kNetScannerTypeNetworkAddress), key(RXNetScanner.kNetScannerType));
			bits.setValueForKey(NString.stringWithJString("127.0.0.2"), key(RXNetScanner.kNetScannerSubnetIP));
			bits.setValueForKey(NNumber.numberWithInt(30), key(RXNetScanner.kNetScannerSubnetMaskBits));
			RXNetScanner mask = (RXNetScanner) bits.copy();
			mask.setValueForKey(NString.stringWithJString(RXNetScanner.kNetScannerTypeNetworkNetmask), key(RXNetScanner.kNetScannerType));
			mask.setValueForKey(NString.stringWithJString("255.255.255.252"), key(RXNetScanner.kNetScannerSubnetIPMask));
			for (RXNetScanner s : new RXNetScanner[]{bits, mask}) {
				assertEquals(0, s.settingsValidateFields().count());
				assertEquals("127.0.0.1 - 127.0.0.2", s.additionalInfo().jString());
				list().removeStoredScanner(s);
				list().addScanners(NArray.arrayWithObject(s));
				s.start();
				waitForScan(s);
				// Each way of describing the block finds the two Lab addresses that answer.
				assertEquals(List.of("127.0.0.1", "127.0.0.2"), rows(tab(main, 1), R.id.serverName));
			}
		}
	}

	@Test
	public void aFoundComputerThatIsStoredShowsSoAndATapOffersItsConnections() throws Exception {
		try (Lab lab = new Lab()) {
			MainActivity main = startMain(app);
			RFBServerSettings stored = list().settingsWithAddress(NString.stringWithJString("connectionTypeVNC"), NString.stringWithJString("Lab Mac"), NString.stringWithJString("127.0.0.2"));
			stored.setPort(lab.vnc);
			RXApp.tryStoreSettings(stored);
			RXNetScanner s = range("Lab", "127.0.0.1", "127.0.0.3", lab);
			list().addScanners(NArray.arrayWithObject(s));
			s.start();
			waitForScan(s);

			RecyclerView nearby = tab(main, 1);
			View matched = rowWithText(nearby, R.id.serverName, "127.0.0.2");
			assertTrue(matched.findViewById(R.id.serverStar).isShown());
			assertFalse(rowWithText(nearby, R.id.serverName, "127.0.0.1").findViewById(R.id.serverStar).isShown());
			// only the stored one has a menu, whose New Connection offers its connections too
			assertTrue(matched.findViewById(R.id.serverMenu).isShown());
			assertFalse(rowWithText(nearby, R.id.serverName, "127.0.0.1").findViewById(R.id.serverMenu).isShown());
			GroupsTest.popup(matched, "New Connection");
			assertEquals(List.of("Remote Control (VNC)", "SSH Terminal"), texts(dialog(main).dialogList));
			dialog(main).dismiss();

			// A tap on the row itself offers the same connections under a "Select action" title.
			matched.findViewById(R.id.serverRoot).performClick();
			ShadowLooper.idleMainLooper();
			GenericDialogFragment d = dialog(main);
			assertEquals("Select action", d.dialogTitle.getText().toString());
			assertEquals(List.of("Remote Control (VNC)", "SSH Terminal"), texts(d.dialogList));
		}
	}

	@Test
	public void withNoNetworkOrNothingFoundTheScannersSaySo() throws Exception {
		MainActivity main = startMain(app);
		// Robolectric's device has no network: the local network scanner has nothing to scan
		RXNetScanner local = scanner("Local network");
		// The local network scanner finishes with nothing found before the second scanner runs.
		waitForScan(local);
		RXNetScanner empty = range("Empty", "127.0.0.3", "127.0.0.4", null);
		list().addScanners(NArray.arrayWithObject(empty));
		empty.start();
		waitForScan(empty);
		// Each header is followed by its empty message: no network for the local scanner and
		// nothing found for the range.
		assertEquals(List.of("Local network", "No network connection", "Empty", "No computers found"),
				rows(tab(main, 1), R.id.scannerText, R.id.scannerEmptyMessage));
	}

	// ---- the rules the jobs rest on

	@Test
	public void theLocalNetworkIsTheOneAndroidReports() throws Exception {
		try (Lab lab = new Lab()) {
			MainActivity main = startMain(app);
			ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
			LinkProperties lp = new LinkProperties();
			lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.2"), 30));
			shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
			RXNetScanner local = scanner("Local network");
			waitForScan(local);
			setPorts(local, lab);
			// The ports are changed after the first scan, so a rescan is needed to probe the Lab's
			// ports.
			local.rescan();
			waitForScan(local);
			assertEquals("127.0.0.1 - 127.0.0.2", local.additionalInfo().jString());
			assertEquals(List.of("127.0.0.1", "127.0.0.2"), rows(tab(main, 1), R.id.serverName));
		}
	}

	@Test
	public void rangesMasksAndPortsAreChecked() {
		RXNetScanner s = range("R", "127.0.0.1", "127.0.4.1", null);
		assertEquals(List.of("kNetScannerErrorIPEnd"), errors(s));
		s.setValueForKey(NString.stringWithJString("127.0.4.0"), key(RXNetScanner.kNetScannerSubnetIPEnd));
		assertEquals(List.of(), errors(s));
		// An octet of 256 and an address with only three parts are both refused as start
		// addresses.
		s.setValueForKey(NString.stringWithJString("127.0.0.256"), key(RXNetScanner.kNetScannerSubnetIPStart));
		assertEquals(List.of("kNetScannerErrorIPStart"), errors(s));
		s.setValueForKey(NString.stringWithJString("127.0.0"), key(RXNetScanner.kNetScannerSubnetIPStart));
		assertEquals(List.of("kNetScannerErrorIPStart"), errors(s));

		s.setValueForKey(NString.stringWithJString(RXNetScanner.kNetScannerTypeNetworkAddress), key(RXNetScanner.kNetScannerType));
		// A host name is not accepted as the network address.
		s.setValueForKey(NString.stringWithJString("localhost"), key(RXNetScanner.kNetScannerSubnetIP));
		assertEquals(List.of("kNetScannerErrorIP"), errors(s));
		s.setValueForKey(NString.stringWithJString("127.0.0.1"), key(RXNetScanner.kNetScannerSubnetIP));
		s.setValueForKey(NNumber.numberWithInt(21), key(RXNetScanner.kNetScannerSubnetMaskBits));
		assertEquals(List.of("kNetScannerErrorMaskBits"), errors(s));

		s.setValueForKey(NString.stringWithJString(RXNetScanner.kNetScannerTypeNetworkNetmask), key(RXNetScanner.kNetScannerType));
		s.setValueForKey(NString.stringWithJString("255.255.0.255"), key(RXNetScanner.kNetScannerSubnetIPMask));
		assertEquals(List.of("kNetScannerErrorIPMask"), errors(s));
		s.setValueForKey(NString.stringWithJString("255.255.252.0"), key(RXNetScanner.kNetScannerSubnetIPMask));
		assertEquals(List.of(), errors(s));

		// a port counts only for a service that is looked for
		s.setValueForKey(NNumber.numberWithInt(70000), key(RXNetScanner.kNetScannerSubnetRFBPort));
		// 70000 is above the highest port, 65535, and 0 is below the lowest, 1; each gives its own
		// error.
		s.setValueForKey(NNumber.numberWithInt(0), key(RXNetScanner.kNetScannerSubnetSSHPort));
		assertEquals(List.of("kNetScannerErrorRFBPort", "kNetScannerErrorSSHPort"), errors(s));
		// With SSH no longer scanned, only the VNC port error remains.
		s.setBoolForKey(false, key(RXNetScanner.kNetScannerSubnetScanSSH));
		assertEquals(List.of("kNetScannerErrorRFBPort"), errors(s));
	}

	@Test
	public void onlyTheChosenServicesAreLookedFor() throws Exception {
		try (Lab lab = new Lab()) {
			MainActivity main = startMain(app);
			RXNetScanner s = range("Lab", "127.0.0.2", "127.0.0.2", lab);
			s.setBoolForKey(false, key(RXNetScanner.kNetScannerSubnetScanSSH));
			list().addScanners(NArray.arrayWithObject(s));
			s.start();
			waitForScan(s);
			assertEquals(List.of("127.0.0.2", "VNC"), rows(tab(main, 1), R.id.serverName, R.id.serverProtocols));
		}
	}

	// ---- helpers

	static NString key(String k) {
		return NString.stringWithJString(k);
	}

	/** A range scanner, as the scanner editor makes it, looking for the lab's services. */
	static RXNetScanner range(String name, String start, String end, Lab lab) {
		// The scanner is made with the list's help and given the name, the start address and an
		// optional end address.
		RXNetScanner s = RXNetScanner.scannerWithType(key(RXNetScanner.kNetScannerTypeNetworkRange), list());
		s.setValueForKey(key(name), key(RXNetScanner.kNetScannerName));
		s.setValueForKey(key(start), key(RXNetScanner.kNetScannerSubnetIPStart));
		if (end != null)
			s.setValueForKey(key(end), key(RXNetScanner.kNetScannerSubnetIPEnd));
		// A null Lab leaves the scanner's own ports in place.
		if (lab != null)
			setPorts(s, lab);
		return s;
	}

	static void setPorts(RXNetScanner s, Lab lab) {
		s.setValueForKey(NNumber.numberWithInt(lab.vnc), key(RXNetScanner.kNetScannerSubnetRFBPort));
		s.setValueForKey(NNumber.numberWithInt(lab.rdp), key(RXNetScanner.kNetScannerSubnetRDPPort));
		s.setValueForKey(NNumber.numberWithInt(lab.ssh), key(RXNetScanner.kNetScannerSubnetSSHPort));
	}

	static RXNetScanner scanner(String name) {
		// Searches the nearby scanners by the name they show; the test fails if none matches.
		for (RXNetScanner s : ServerListWrapper.getScanners(ServerListWrapper.listMode.allNearby))
			if (s.localizedName().jString().equals(name))
				return s;
		throw new AssertionError("no scanner " + name);
	}

	static List<String> errors(RXNetScanner s) {
		List<String> out = new ArrayList<>();
		NArray e = s.settingsValidateFields();
		for (long i = 0; i < e.count(); i++)
			out.add(((RXSettingsModelValidateError) e.objectAtIndex(i)).err().jString());
		return out;
	}

	static List<String> texts(ListView list) {
		// The dialog list is laid out so that its rows exist. Each row's text is the row itself
		// when it is a TextView, or else the first TextView inside it.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			TextView t = v instanceof TextView ? (TextView) v : firstText(v);
			out.add(t.getText().toString());
		}
		return out;
	}

	/**
	 * Searches depth first and returns the first TextView, or null when the subtree has none.
	 */
	static TextView firstText(View v) {
		if (v instanceof TextView)
			return (TextView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView t = firstText(((android.view.ViewGroup) v).getChildAt(i));
				if (t != null)
					return t;
			}
		return null;
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(RXPull2Update view) throws Exception {
		// All events share one down time, so they form a single gesture. The finger moves from y
		// 10 to y 600, then lifts at y 600.
		long down = SystemClock.uptimeMillis();
		float[] ys = {10, 40, 200, 400, 600};
		touch(view, down, MotionEvent.ACTION_DOWN, ys[0]);
		for (int i = 1; i < ys.length; i++)
			touch(view, down, MotionEvent.ACTION_MOVE, ys[i]);
		touch(view, down, MotionEvent.ACTION_UP, ys[ys.length - 1]);
		// the spinner's animation runs as frames are drawn, which Robolectric does not do: end it
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getChildAt(i).getAnimation() != null)
				endAnimation(view.getChildAt(i));
		ShadowLooper.idleMainLooper();
	}

	static void endAnimation(View v) throws Exception {
		// onAnimationEnd is not public, so it is called by reflection to finish the spinner's
		// animation as a drawn frame would.
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(v);
	}

	/** A touch; after a move the main thread runs, as between a finger's moves on a device. */
	static void touch(View v, long down, int action, float y) {
		// x stays at 100 and no meta state is set. The event is recycled once it has been
		// dispatched.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		if (action == MotionEvent.ACTION_MOVE)
			ShadowLooper.idleMainLooper();
	}
}
