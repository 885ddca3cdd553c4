/*
 * Holds the app's single server list, created on first use together with its view. Creation
 * registers a private receiver, by method name, for callbacks from the list, the internet scanner
 * and the view, and then starts the scanners. The receiver turns every callback into an event on
 * one static LiveData. The static helpers use the same instance to choose scanners for a screen,
 * filter their servers, keep the collapsed group UIDs (saved to private preferences), and read
 * group UIDs and names.
 */
package com.evnezo.android.remotix;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.serverlist.RXCloudSettings;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerInet;
import com.evnezo.remotix.client.serverlist.RXServerList;
import com.evnezo.remotix.client.serverlist.RXServerListView;
import com.evnezo.remotix.client.settings.RXCommonSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The app's one server list, its view, and the list's events as LiveData. */
public class ServerListWrapper extends RXServerList {
	private static final String PREF_COLLAPSED = "collapsedScanners";
	/** The setting with the cloud account service's address; this machine unless set. */
	private static final String PREF_CLOUD_URL = "cloudURL";

	/** foreverAlone: a single scanner's servers, shown without headers. */
	public enum listMode {
		/**
		 * Only specificUID is shown without group headers.
		 */
		allStored(false), allNearby(false), specificUID(true), unknown(false);

		public final boolean foreverAlone;

		listMode(boolean foreverAlone) {
			this.foreverAlone = foreverAlone;
		}
	}

	public enum callback {
		didStartScanning, didStopScanning, didUpdateScanner, didUpdateScannerList,
		didUpdateConnectionState, didChangeCloudKeychainState, cloudStatusChange
	}

	/**
	 * cb names the callback. scanner is null for callbacks that concern the whole list, the view
	 * or the connection state.
	 */
	public static class event {
		public final callback cb;
		public final RXNetScanner scanner;

		event(callback cb, RXNetScanner scanner) {
			this.cb = cb;
			this.scanner = scanner;
		}
	}

	/**
	 * One stream carries every callback, and observers tell them apart by cb. An observer that is
	 * inactive when several events are set receives only the latest one when it becomes active.
	 */
	private static final MutableLiveData<event> sEvents = new MutableLiveData<>();
	private static ServerListWrapper sList;
	private static RXServerListView sView;
	/**
	 * Holds plain String UIDs so the set can be saved as a preferences string set.
	 */
	private static final Set<String> sCollapsed = new HashSet<>();

	/** Receives the list's callbacks (on the main thread) and hands them on as events. */
	private static class receiver {
		private void didStartScanning(RXServerList sender, RXNetScanner scanner) {
			sEvents.setValue(new event(callback.didStartScanning, scanner));
		}

		private void didStopScanning(RXServerList sender, RXNetScanner scanner) {
			sEvents.setValue(new event(callback.didStopScanning, scanner));
		}

		private void didUpdateScanner(RXServerList sender, RXNetScanner scanner) {
			sEvents.setValue(new event(callback.didUpdateScanner, scanner));
		}

		private void didUpdateScannerList(RXServerList sender) {
			sEvents.setValue(new event(callback.didUpdateScannerList, null));
		}

		private void cloudStatusChange(RXServerList sender) {
			sEvents.setValue(new event(callback.cloudStatusChange, null));
		}

		/**
		 * A view update reaches observers as didUpdateScanner with a null scanner.
		 */
		private void didUpdateView(RXServerListView sender) {
			sEvents.setValue(new event(callback.didUpdateScanner, null));
		}

		private void didUpdateConnectionState(RXNetScannerInet sender) {
			sEvents.setValue(new event(callback.didUpdateConnectionState, null));
		}
	}

	public static LiveData<event> get() {
		// Called for its side effect: the first caller creates the list and connects the receiver,
		// so events can flow.
		getServerList();
		return sEvents;
	}

	private ServerListWrapper() {
		// The cloud address is read from private preferences only here, so changing that
		// preference later does not reach the running list.
		super(NString.stringWithJString(kRFBServerSettingsAllServers), null, null, null, null, null,
				NString.stringWithJString(RXApp.privatePrefs().getString(PREF_CLOUD_URL, "http://127.0.0.1:8480")), null, null);
	}

	public static ServerListWrapper getServerList() {
		// The view is made and every callback registered before the scanners start, so the
		// receiver is in place before any scanner can report.
		if (sList == null) {
			sList = new ServerListWrapper();
			sView = new RXServerListView(sList);
			receiver r = new receiver();
			// Each string given must match the name of one of the receiver's methods.
			sList.didStartScanningCB(r, "didStartScanning", true);
			sList.didStopScanningCB(r, "didStopScanning", true);
			sList.didUpdateScannerCB(r, "didUpdateScanner", true);
			sList.didUpdateScannerListCB(r, "didUpdateScannerList", true);
			sList.cloudStatusChangeCB(r, "cloudStatusChange", true);
			sList.inetScanner().didUpdateConnectionStateCB(r, "didUpdateConnectionState", true);
			sView.didUpdateViewCB(r, "didUpdateView", true);
			sList.startScanners();
		}
		return sList;
	}

	public static RXServerListView getServerListView() {
		getServerList();
		return sView;
	}

	/**
	 * allStored: the stored scanners, "__allServers__" first; allNearby: the nearby group, then
	 * the Internet group; specificUID: the scanner selected on the main screen.
	 */
	public static ArrayList<RXNetScanner> getScanners(listMode mode) {
		// An unknown mode returns an empty list.
		ArrayList<RXNetScanner> out = new ArrayList<>();
		NArray a;
		switch (mode) {
			case allStored:
				a = getServerList().storedScanners();
				break;
			case allNearby:
				a = getServerList().scannersByGroup(RXServerList.kRXNetScannerGroupNearby);
				break;
			case specificUID:
				// With no main screen, the main stored scanner is used instead of the selected
				// one.
				MainActivity m = MainActivity.currentInstance();
				a = NArray.arrayWithObject(m != null
						? getServerList().scannerByUID(m.getSelectedScannerUID())
						: getServerList().mainStoredScanner());
				break;
			default:
				return out;
		}
		// Copies the NArray into a Java list, keeping its order.
		for (long i = 0; i < a.count(); i++)
			out.add((RXNetScanner) a.objectAtIndex(i));
		// Internet scanners are added after the nearby ones. For example, two nearby scanners and
		// one internet scanner give a list of three with the internet one last.
		if (mode == listMode.allNearby) {
			a = getServerList().scannersByGroup(RXServerList.kRXNetScannerGroupInternet);
			for (long i = 0; i < a.count(); i++)
				out.add((RXNetScanner) a.objectAtIndex(i));
		}
		return out;
	}

	/** The scanner's servers after search and sort; none while collapsed, if asked. */
	public static NArray serversFiltered(RXNetScanner scanner, boolean applyCollapsed) {
		// A collapsed group gives a new empty array rather than null, so callers can count it
		// without checking.
		if (applyCollapsed && isCollapsed(scanner.scannerUID()))
			return NMutableArray.mutableArray();
		return getServerListView().viewForScanner(scanner).serversFiltered();
	}

	public static boolean isCollapsed(NString scannerUID) {
		return sCollapsed.contains(scannerUID.jString());
	}

	/** A header tap collapses or expands its group. */
	public static boolean scannerRootClicked(NString scannerUID) {
		// Set.remove returns false when the UID was absent, so one call expands a collapsed group
		// and otherwise collapses it. The result is always true.
		if (!sCollapsed.remove(scannerUID.jString()))
			sCollapsed.add(scannerUID.jString());
		return true;
	}

	public static void saveCollapsedState() {
		// Saved as a copy, so later clicks do not change the set handed to the editor.
		RXApp.privatePrefs().edit().putStringSet(PREF_COLLAPSED, new HashSet<>(sCollapsed)).apply();
	}

	public static void loadCollapsedState() {
		// Replaces the state in memory: a group collapsed since the last save comes back expanded.
		// The stored set's contents are copied in, and the stored set itself is not kept.
		sCollapsed.clear();
		sCollapsed.addAll(RXApp.privatePrefs().getStringSet(PREF_COLLAPSED, new HashSet<>()));
	}

	/** The cloud account's computers count as stored: their rows offer the stored menu. */
	public static boolean isStored(RXCommonSettings settings) {
		// Any other settings count as stored only when the list finds them among its stored
		// servers by UID.
		return settings instanceof RXCloudSettings || getServerList().findStoredServer(settings.uid()) != null;
	}

	/** The groups' UIDs, without "__allServers__". */
	public static String[] getCategoriesUIDs() {
		Object[] uids = getServerList().categoryUIDs().jObjectArray();
		// Copied into a String[] because jObjectArray gives an Object[]; an element that is not a
		// String would throw ArrayStoreException.
		return Arrays.copyOf(uids, uids.length, String[].class);
	}

	/** The groups' names, in the order of getCategoriesUIDs. */
	public static String[] getCategoriesNames() {
		RXServerList l = getServerList();
		// Names are fetched for the same UID array, so index i of this array and of
		// getCategoriesUIDs describes one group, as long as the categories do not change between
		// the two calls.
		Object[] names = l.categoryNamesByUIDs(l.categoryUIDs()).jObjectArray();
		return Arrays.copyOf(names, names.length, String[].class);
	}
}
