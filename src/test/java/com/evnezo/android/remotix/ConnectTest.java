/*
 * Robolectric tests that connect from the main screen through the connection dialogs to the
 * viewer, against RemoteComputer servers listening on local ports. Each test starts its servers,
 * stores matching settings with store(), taps a row or sends an intent, answers the dialogs that
 * dialogWith finds, and checks which activity started. The connection runs on its own thread, so
 * waitFor idles the main looper and sleeps in turns until a condition holds, giving up after 15 s.
 * Dispatcher.get() drops the connection and lets tests inspect the current one.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.Screens.click;
import static com.evnezo.android.remotix.Screens.rows;
import static com.evnezo.android.remotix.Screens.tapRow;
import static com.evnezo.android.remotix.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.FT.FTViewer;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RDGServerSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.SSHServerSettings;
import com.evnezo.stubs.CloudAccountServer;
import com.evnezo.stubs.RemoteComputer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Connecting from a computer's row (or quick connect) through the connecting dialogs to the
 * viewer, against stand-in remote computers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@Rule
	public final FreshProcess app = new FreshProcess();

	/**
	 * Every started server, closed after each test even when it fails.
	 */
	private final List<RemoteComputer> computers = new ArrayList<>();

	@After
	public void stopComputers() throws Exception {
		for (RemoteComputer c : computers)
			c.close();
	}

	/** Starts a remote computer on a free port of this machine; returns the port. */
	private int start(RemoteComputer c) throws Exception {
		// The server is recorded before it starts, so stopComputers closes it even if start
		// throws.
		computers.add(c);
		// Port 0 asks the system for a free port; start returns the port it bound.
		return c.start(0);
	}

	/** A computer of the list, stored with these values (key, value, ...). */
	static RFBServerSettings store(String type, String name, Object... keysAndValues) {
		// The address starts as null, and everything comes from the pairs.
		RFBServerSettings s = ServerListWrapper.getServerList().settingsWithAddress(NString.stringWithJString(type), NString.stringWithJString(name), null);
		// Arguments come in key, value pairs, and any Integer value sets the port whatever its
		// key: "port", 5901 becomes setPort(5901). Strings go to setValueForKey(value, key).
		for (int i = 0; i < keysAndValues.length; i += 2)
			if (keysAndValues[i + 1] instanceof Integer)
				s.setPort((Integer) keysAndValues[i + 1]);
			else
				s.setValueForKey(NString.stringWithJString((String) keysAndValues[i + 1]), NString.stringWithJString((String) keysAndValues[i]));
		ServerListWrapper.getServerList().saveServer(s);
		return s;
	}

	/** Lets the main thread run until done holds (the connection has its own thread). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is 15000 ms after the call.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Idling runs results that the connection thread has posted, and the short sleep gives
			// that thread time to move on.
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** Waits for a dialog (on the activity in front) whose texts or field hints hold text. */
	static GenericDialogFragment dialogWith(String text) throws InterruptedException {
		waitFor(() -> {
			GenericDialogFragment d = AppUi.dialog();
			// Field hints are checked too, because a prompt may show only as a hint.
			return d != null && d.getView() != null && (texts(d.getView()).contains(text)
					|| Arrays.asList(d.dialogEditText1.getHint(), d.dialogEditText2.getHint()).toString().contains(text));
		});
		return AppUi.dialog();
	}

	/** Taps the list row of the computer named name. */
	static void tapComputer(MainActivity main, String name) {
		RecyclerView list = main.findViewById(R.id.serverlistRecyclerView);
		// The return value is not used; the call comes before the loop reads the list's children.
		rows(list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(name)) {
				click(list.getChildAt(i).findViewById(R.id.serverRoot));
				return;
			}
		throw new AssertionError("no row " + name);
	}

	/** Waits for the activity the connection starts, and returns its class. */
	static Class<?> started() throws InterruptedException {
		// peek waits without taking the intent; getNextStartedActivity then takes it. The
		// application shadow records activities started from any context.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An intent with no component gives null.
		return i.getComponent() == null ? null : classOf(i.getComponent().getClassName());
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void vncPasswordIsAskedStoredAndNotAskedAgain() throws Exception {
		RemoteComputer office = new RemoteComputer("vnc", "Office").accept(2, "", "secret");
		int port = start(office);
		RFBServerSettings s = store("connectionTypeVNC", "Office", "address", "127.0.0.1", "port", port, "username", "warden");
		MainActivity main = app.startMain();
		// The link's username differs from the stored one, which lets the later check show that
		// the stored username is kept.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vnc://stored?byName=Office&username=passer")));
		GenericDialogFragment d = dialogWith("enter password");
		d.dialogEditText2.setText("secret");
		// Checking the flag asks for the password to be stored, which the restart below depends
		// on.
		d.dialogFlag.setChecked(true);
		click(d.dialogButton3);
		assertEquals(Viewer.class, started());
		assertEquals(1, office.clients());
		RFBServerSettings kept = (RFBServerSettings) ServerListWrapper.getServerList().findStoredServer(s.uid());
		assertEquals("secret", kept.stringValueForKey(NString.stringWithJString("password")).jString());
		assertEquals("warden", kept.stringValueForKey(NString.stringWithJString("username")).jString()); // the link's stays with its connection

		// After dropping the connection, the test waits until the server has no clients so that
		// the restart does not race the old connection.
		Dispatcher.get().dropConnectionAndDialogs();
		waitFor(() -> office.clients() == 0);
		app.restart();
		main = app.startMain();
		// After the restart the stored password is used, so no dialog appears before the viewer
		// starts.
		tapComputer(main, "Office");
		assertEquals(Viewer.class, started());
	}

	@Test
	public void aWrongPasswordIsAskedAgain() throws Exception {
		int port = start(new RemoteComputer("vnc", "Office").accept(30, "anna", "right"));
		store("connectionTypeVNC", "Office", "address", "127.0.0.1", "port", port, "username", "anna", "password", "wrong");
		tapComputer(app.startMain(), "Office");
		GenericDialogFragment d = dialogWith("enter password");
		// The toast is posted, so the looper is idled before reading it.
		ShadowLooper.idleMainLooper();
		assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
		d.dialogEditText2.setText("right");
		click(d.dialogButton3);
		assertEquals(Viewer.class, started());
	}

	@Test
	public void rdpAsksToAcceptTheCertificateOnceThenForTheLogin() throws Exception {
		RemoteComputer desk = new RemoteComputer("rdp", "Desk").certificate("desk.corp", "Corp CA").accept(0, "CORP\\bob", "pw");
		int port = start(desk);
		store("connectionTypeRDP", "Desk", "address", "127.0.0.1", "port", port);
		MainActivity main = app.startMain();
		tapComputer(main, "Desk");
		click(dialogWith("Accept Certificate").dialogButton3);
		GenericDialogFragment d = dialogWith("Authentication");
		d.dialogEditText1.setText("bob");
		d.dialogEditText2.setText("pw");
		// The domain goes in the third field, and the server expects "CORP\\bob".
		d.dialogEditText3.setText("CORP");
		click(d.dialogButton3);
		assertEquals(Viewer.class, started());

		Dispatcher.get().dropConnectionAndDialogs();
		tapComputer(main, "Desk");
		// A second connection asks only for the login, because the certificate was accepted once.
		dialogWith("Authentication");
	}

	@Test
	public void nearOffersItsAuthTypesAndSessionsThenOpensTheFileTransfer() throws Exception {
		RemoteComputer pc = new RemoteComputer("near", "PC").accept(5, "", "1234").accept(6, "anna", "pw")
				.session("1", "anna", "PC", "Anna", true).session("__newSession__", "", "", "", false);
		// addMachine maps the machine ID to the local address, so the NEAR computer stored by ID
		// reaches this server.
		CloudAccountServer.addMachine("123456789", "127.0.0.1:" + start(pc));
		store("connectionTypeRXP", "PC", "machineUID", "123456789");
		tapComputer(app.startMain(), "PC");
		tapRow(dialogWith("File Transfer (NEAR)").dialogList, "File Transfer (NEAR)");
		tapRow(dialogWith("Access Code").dialogList, "Access Code");
		GenericDialogFragment d = dialogWith("access code");
		d.dialogEditText2.setText("1234");
		click(d.dialogButton3);
		// The session row joins the user's display name, machine and user name, and console state.
		tapRow(dialogWith("Create new session").dialogList, "Anna (PC\\anna) on console");
		assertEquals(FTViewer.class, started());
		assertEquals(1, pc.clients());
	}

	@Test
	public void quickConnectReachesTheTypedComputerID() throws Exception {
		CloudAccountServer.addMachine("42", "127.0.0.1:" + start(new RemoteComputer("near", "QC").accept(0, "", "")));
		MainActivity main = app.startMain();
		AppUi.drawer(main, "Quick Connect");
		GenericDialogFragment qc = dialogWith("Quick Connect");
		qc.dialogEditText1.setText("42");
		click(qc.dialogButton3);
		assertEquals(Viewer.class, started());
		// A quick connection is named "Quick Connect".
		assertEquals("Quick Connect", Dispatcher.get().jConnection().settings().name().jString());
	}

	@Test
	public void anSSHTunnelAsksItsPasswordThenReachesTheComputer() throws Exception {
		int vnc = start(new RemoteComputer("vnc", "Inside").accept(2, "", "secret"));
		int ssh = start(new RemoteComputer("ssh", "Jump").accept(0, "anna", "tunnel"));
		SSHServerSettings jump = ServerListWrapper.getServerList().newSSHSettings();
		jump.setValueForKey(NString.stringWithJString("127.0.0.1"), NString.stringWithJString(SSHServerSettings.kSSHServerSettingsKeyHost));
		jump.setValueForKey(NString.stringWithJString(Integer.toString(ssh)), NString.stringWithJString(SSHServerSettings.kSSHServerSettingsKeyPort));
		jump.setValueForKey(NString.stringWithJString("anna"), NString.stringWithJString(SSHServerSettings.kSSHServerSettingsKeyUsername));
		ServerListWrapper.getServerList().saveSSHServer(jump);
		// The VNC computer tunnels through the SSH server stored under jump's uid.
		store("connectionTypeVNC", "Inside", "address", "127.0.0.1", "port", vnc, "password", "secret", "sshServer", jump.uid().jString());
		tapComputer(app.startMain(), "Inside");
		GenericDialogFragment d = dialogWith("SSH Authentication");
		d.dialogEditText1.setText("tunnel");
		click(d.dialogButton3);
		assertEquals(Viewer.class, started());
	}

	@Test
	public void aClosedPortShowsTheErrorAndReconnects() throws Exception {
		int port;
		// Binding and then closing gives a port that nothing listens on.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		store("connectionTypeVNC", "Gone", "address", "127.0.0.1", "port", port);
		tapComputer(app.startMain(), "Gone");
		GenericDialogFragment error = dialogWith("Connection refused");
		RemoteComputer back = new RemoteComputer("vnc", "Gone").accept(1, "", "");
		computers.add(back);
		// The server starts on that same port before Reconnect is tapped.
		back.start(port);
		click(error.dialogButton2);
		assertEquals(Viewer.class, started());
	}
	@Test
	public void anotherKindOfServerEndsWithTheError() throws Exception {
		try (ServerSocket web = new ServerSocket(0)) {
			// A plain socket server that answers with an HTTP error, reads, and holds the
			// connection open.
			new Thread(() -> {
				try (Socket s = web.accept()) {
					s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nServer: web\r\n\r\n".getBytes());
					s.getInputStream().read(new byte[100]);
					Thread.sleep(5000);
				} catch (Exception e) {
					// the app closed it
				}
			}).start();
			store("connectionTypeVNC", "Web", "address", "127.0.0.1", "port", web.getLocalPort());
			tapComputer(app.startMain(), "Web");
			// The assertion sits inside try, so the socket stays open until it has run.
			assertEquals("Reconnect", dialogWith("The remote computer sent invalid data").dialogButton2.getText().toString());
		}
	}

	@Test
	public void aSessionThePersonThereDeclinesEndsTheAttempt() throws Exception {
		RemoteComputer mac = new RemoteComputer("vnc", "Mac").accept(2, "", "pw").accept(30, "anna", "apw").loggedIn(false, true);
		store("connectionTypeVNC", "Mac", "address", "127.0.0.1", "port", start(mac));
		tapComputer(app.startMain(), "Mac");
		tapRow(dialogWith("macOS Login").dialogList, "macOS Login");
		GenericDialogFragment d = dialogWith("enter password");
		d.dialogEditText1.setText("anna");
		d.dialogEditText2.setText("apw");
		click(d.dialogButton3);
		tapRow(dialogWith("Share display").dialogList, "Share display");
		dialogWith("Waiting for session confirmation");
		// The person at the computer declines.
		mac.confirm(false);
		click(dialogWith("Your request was declined").dialogButton3);
		waitFor(() -> mac.clients() == 0);
		// No connection thread is left after the decline.
		assertFalse(Dispatcher.get().isThereThread());
	}

	@Test
	public void aComputerWithNoKnownAuthTypeIsLeft() throws Exception {
		RemoteComputer odd = new RemoteComputer("vnc", "Odd").accept(99, "", "");
		store("connectionTypeVNC", "Odd", "address", "127.0.0.1", "port", start(odd));
		tapComputer(app.startMain(), "Odd");
		click(dialogWith("Computer does not support known security types").dialogButton3);
		waitFor(() -> odd.clients() == 0);
	}

	@Test
	public void anRDGatewayKeepsTheCredentialsItWasGiven() throws Exception {
		int desk = start(new RemoteComputer("rdp", "Desk").accept(0, "bob", "pw"));
		RDGServerSettings gw = ServerListWrapper.getServerList().newRDGSettings();
		gw.setValueForKey(NString.stringWithJString("127.0.0.1"), NString.stringWithJString(RDGServerSettings.kRFBServerSettingsKeyRDPTSGHost));
		gw.setValueForKey(NString.stringWithJString(Integer.toString(start(new RemoteComputer("rdg", "Gateway").accept(0, "g", "gpw")))),
				NString.stringWithJString(RDGServerSettings.kRFBServerSettingsKeyRDPTSGPort));
		ServerListWrapper.getServerList().saveRDGServer(gw);
		// The desk's own login is stored, so only the gateway asks for credentials.
		store("connectionTypeRDP", "Desk", "address", "127.0.0.1", "port", desk, "rdGatewayUID", gw.uid().jString(), "rdp.username", "bob", "rdp.password", "pw");
		tapComputer(app.startMain(), "Desk");
		GenericDialogFragment d = dialogWith("RD Gateway");
		d.dialogEditText1.setText("g");
		d.dialogEditText2.setText("gpw");
		// The flag stores the gateway's credentials, and the last assertion reads the password
		// back from the gateway's settings.
		d.dialogFlag.setChecked(true);
		click(d.dialogButton3);
		click(dialogWith("Accept Certificate").dialogButton3);
		assertEquals(Viewer.class, started());
		assertEquals("gpw", ServerListWrapper.getServerList().findRDGServer(gw.uid())
				.stringValueForKey(NString.stringWithJString(RDGServerSettings.kRFBServerSettingsKeyRDPTSGPassword)).jString());
	}
}
