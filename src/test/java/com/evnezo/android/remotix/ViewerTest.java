/*
 * Runs the remote-screen activity against a RemoteComputer server on the loopback address, reached
 * by tapping its stored entry in the list as a user would. Touch and hover events go to the
 * surface view, and text goes through the input field's input connection. The server's records of
 * clicks, pointer, wheel and typed keys are then polled. shot and onView share the fit-to-view
 * scaling, so pixel checks and taps line up with remote-screen points.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.ConnectTest.waitFor;
import static com.evnezo.android.remotix.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UserInput.EditTextWithCB;
import com.evnezo.stubs.RemoteComputer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The remote screen of a stored VNC computer, connected from the list as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
	@Rule
	public final FreshProcess app = new FreshProcess();

	private RemoteComputer office;
	/**
	 * Kept so that a restarted server listens where the stored entry points.
	 */
	private int port;
	private MainActivity main;
	private Viewer viewer;

	@Before
	public void connect() throws Exception {
		office = new RemoteComputer("vnc", "Office").accept(2, "", "secret");
		port = office.start(0);
		// The entry points at the loopback address and the port just opened, so tapping it reaches
		// office.
		ConnectTest.store("connectionTypeVNC", "Office", "address", "127.0.0.1", "port", port, "password", "secret");
		main = app.startMain();
		ConnectTest.tapComputer(main, "Office");
		viewer = opened();
	}

	@After
	public void disconnect() throws Exception {
		// The client's connection and its dialogs are dropped first, then the server is closed, so
		// no connection is left on the Dispatcher.
		Dispatcher.get().dropConnectionAndDialogs();
		office.close();
	}

	/** The viewer the connection opens over the list, once its first frame came. */
	private Viewer opened() throws Exception {
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Viewer v = app.openStartedFrom(main, Viewer.class);
		// A non-null framebuffer means a frame arrived; until then RendererGL.draw fills the
		// surface black and stops, so shot would show no picture.
		waitFor(() -> Dispatcher.get().nConnection().framebuffer() != null);
		return v;
	}

	/** What the remote screen's view shows now. */
	private Bitmap shot() {
		View s = viewer.findViewById(R.id.vwrSurface);
		Bitmap b = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
		s.draw(new Canvas(b));
		return b;
	}

	/** Where the remote screen's point x, y is on the view, the picture scaled to fit. */
	private float[] onView(int x, int y) {
		View s = viewer.findViewById(R.id.vwrSurface);
		// k is the smaller of the two view-to-remote ratios, and the picture is centred on the
		// other axis: for a view 1000 by 1500 and a remote screen 500 by 500, k = min(2, 3) = 2,
		// the picture starts 250 px down, and point 100, 100 lands at 200, 450.
		float k = Math.min(s.getWidth() / (float) RemoteComputer.WIDTH, s.getHeight() / (float) RemoteComputer.HEIGHT);
		return new float[]{(s.getWidth() - RemoteComputer.WIDTH * k) / 2 + x * k, (s.getHeight() - RemoteComputer.HEIGHT * k) / 2 + y * k};
	}

	/** Fingers at xy pairs; the one of index i goes down or up (or all move). */
	private void touch(int action, int i, float... xy) {
		// xy holds an x, y pair per finger, so half its length is the finger count; finger f gets
		// pointer id f.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int f = 0; f < n; f++) {
			p[f] = new MotionEvent.PointerProperties();
			p[f].id = f;
			p[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[f] = new MotionEvent.PointerCoords();
			c[f].x = xy[2 * f];
			c[f].y = xy[2 * f + 1];
		}
		long t = SystemClock.uptimeMillis();
		// The pointer index goes into the action's upper bits, as the platform encodes it for
		// POINTER_DOWN and POINTER_UP: index 1 with ACTION_POINTER_DOWN (5) gives 0x105. For DOWN,
		// MOVE and UP the callers pass 0, which leaves the action as it is.
		viewer.findViewById(R.id.vwrSurface).dispatchTouchEvent(MotionEvent.obtain(t, t, action | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		// Moves the clock on by 20 ms, so each later event carries a later time.
		SystemClock.sleep(20);
	}

	/** A mouse's pointer over x, y of the remote screen's view. */
	private void hover(float x, float y) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		long t = SystemClock.uptimeMillis();
		// A hover is a generic motion event from a mouse source, not a touch, so it goes through
		// dispatchGenericMotionEvent.
		viewer.findViewById(R.id.vwrSurface).dispatchGenericMotionEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_HOVER_MOVE, 1,
				new MotionEvent.PointerProperties[]{p}, new MotionEvent.PointerCoords[]{c}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
	}

	private void type(String text) {
		EditTextWithCB in = viewer.findViewById(R.id.vwrInput);
		// Text arrives as a soft keyboard sends it: committed through the input connection, not as
		// key events.
		in.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	private static boolean near(int color, int rgb) {
		// Sums the red, green and blue differences and ignores alpha. For example, 0x203b60
		// against 0x1f3a5f differs by 1 + 1 + 1 = 3, well under 24.
		return Math.abs(Color.red(color) - Color.red(rgb)) + Math.abs(Color.green(color) - Color.green(rgb)) + Math.abs(Color.blue(color) - Color.blue(rgb)) < 24;
	}

	@Test
	public void theRemoteScreenShowsScaledToFit() {
		Bitmap b = shot();
		float[] middle = onView(400, 300);
		assertTrue(near(b.getPixel((int) middle[0], (int) middle[1]), 0x1f3a5f));
		// the picture fits the width of the taller view: black above it
		assertEquals(Color.BLACK, b.getPixel(b.getWidth() / 2, 2));
	}

	@Test
	public void aTapClicksWhereItLands() throws Exception {
		float[] at = onView(600, 450);
		touch(MotionEvent.ACTION_DOWN, 0, at);
		touch(MotionEvent.ACTION_UP, 0, at);
		// The server's click stays negative until one arrives (the zoom test expects -1 when none
		// came), so this waits for the tap to be sent.
		waitFor(() -> office.click()[0] >= 0);
		assertEquals(600, office.click()[0], 1);
		assertEquals(450, office.click()[1], 1);
	}

	@Test
	public void typedTextKeysAndACtrlHeldKeyReachTheRemoteComputerAndShow() throws Exception {
		// Taken before any input, so the later frame can be compared with it pixel by pixel.
		Bitmap before = shot();
		type("hello");
		// a keyboard's digit and a hardware keyboard's letter come as key events
		EditTextWithCB in = viewer.findViewById(R.id.vwrInput);
		for (int code : new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_A}) {
			in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		ShadowLooper.idleMainLooper();
		assertEquals("", in.getText().toString());
		// Ctrl is toggled on the toolbar, so the next typed c goes with Control_L held, as the
		// expected record shows.
		click(viewer.findViewById(R.id.vwrCtrl));
		type("c");
		waitFor(() -> office.typed().equals("hello7a[Control_L+c]"));
		// the new frame shows the text where the remote computer writes it
		float[] from = onView(24, 92), to = onView(90, 112);
		// Polls until any pixel in that region differs from the earlier shot.
		waitFor(() -> {
			Bitmap after = shot();
			for (int x = (int) from[0]; x < to[0]; x++)
				for (int y = (int) from[1]; y < to[1]; y++)
					if (after.getPixel(x, y) != before.getPixel(x, y))
						return true;
			return false;
		});
	}

	@Test
	public void spreadingTwoFingersZoomsIn() {
		View s = viewer.findViewById(R.id.vwrSurface);
		float cx = s.getWidth() / 2f, cy = s.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, 0, cx - 10, cy);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, cx - 10, cy, cx + 10, cy);
		// The fingers start 20 px apart and spread in 10 px steps to 300 px apart, fifteen times
		// the starting distance.
		for (int d = 20; d <= 150; d += 10)
			touch(MotionEvent.ACTION_MOVE, 0, cx - d, cy, cx + d, cy);
		touch(MotionEvent.ACTION_POINTER_UP, 1, cx - 150, cy, cx + 150, cy);
		touch(MotionEvent.ACTION_UP, 0, cx - 150, cy);
		// the picture now covers the black band above it
		assertTrue(near(shot().getPixel(s.getWidth() / 2, 2), 0x1f3a5f));
		// A pinch must send no click to the server.
		assertEquals(-1, office.click()[0]);
	}

	/** Two fingers side by side move dy px on the view: 20 px, then steps of step px. */
	private void scroll(float dy, float step) {
		View s = viewer.findViewById(R.id.vwrSurface);
		// y starts half of dy before the centre, so the drag runs across the middle, with the
		// fingers 100 px apart.
		float x = s.getWidth() / 2f - 50, y = s.getHeight() / 2f - dy / 2;
		touch(MotionEvent.ACTION_DOWN, 0, x, y);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, x, y, x + 100, y);
		// The first move is 20 px from the start, then one every step px up to |dy|; a smaller
		// step gives more, smaller moves over the same distance.
		for (float d = 20; d <= Math.abs(dy); d += step)
			touch(MotionEvent.ACTION_MOVE, 0, x, y + Math.signum(dy) * d, x + 100, y + Math.signum(dy) * d);
		touch(MotionEvent.ACTION_POINTER_UP, 1, x, y + dy, x + 100, y + dy);
		touch(MotionEvent.ACTION_UP, 0, x, y + dy);
	}

	@Test
	@Config(qualifiers = "xxhdpi") // a view px is a third of a wheel step
	public void aSlowAndAFastTwoFingerScrollTurnTheWheelAlike() throws Exception {
		// 240 px in 2 px steps must build a wheel total of at least 40, in either direction.
		scroll(240, 2);
		waitFor(() -> Math.abs(office.wheel()) >= 40);
		scroll(-240, 20);
		// The same distance back in 20 px steps must bring the total to within 1 of zero, so speed
		// changes nothing.
		waitFor(() -> Math.abs(office.wheel()) <= 1);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void theExtendedKeysLabelsHaveTheirSetSizeOnADenseScreen() {
		TextView label = viewer.findViewById(R.id.vwrShiftExt).findViewById(R.id.vuText);
		// VuKey's 8sp
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, label.getResources().getDisplayMetrics()), label.getTextSize(), 0.5f);
	}

	@Test
	public void connectionSettingsEditedFromTheMenuAreReconnectsAndTheLists() throws Exception {
		click(viewer.findViewById(R.id.vwrMenuButton));
		Screens.tapRow(viewer.findViewById(R.id.settingsList), "Connection settings");
		SettingsActivity s = app.openStartedFrom(viewer, SettingsActivity.class);
		Screens.tapRow(s.findViewById(R.id.settingsList), "Name");
		Screens.enter(Screens.dialog(s), "Office 2");
		s.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.closeFinished(s, viewer);
		// Both the live connection's settings and the list's stored entry, found by the
		// connection's uid, must carry the new name.
		assertEquals("Office 2", Dispatcher.get().jConnection().settings().name().jString());
		assertEquals("Office 2", ServerListWrapper.getServerList().findStoredServer(Dispatcher.get().jConnection().settings().uid()).name().jString());
	}

	@Test
	public void aMouseMovesTheRemotePointerAndBringsTheOfferOfThePointerLock() throws Exception {
		float[] at = onView(200, 100);
		hover(at[0], at[1]);
		waitFor(() -> office.pointer()[0] >= 0);
		assertEquals(200, office.pointer()[0], 1);
		assertEquals(100, office.pointer()[1], 1);
		// Hovering brings up a dialog offering the pointer lock; its third button is tapped to
		// answer it before the menu is checked.
		click(Screens.dialog(viewer).dialogButton3);
		click(viewer.findViewById(R.id.vwrMenuButton));
		assertTrue(Screens.texts(viewer.findViewById(R.id.vwrMenuHolder)).contains("Lock mouse pointer"));
	}

	@Test
	public void theMenusDisconnectReturnsToTheListAndClosesTheConnection() throws Exception {
		click(viewer.findViewById(R.id.vwrMenuButton));
		Screens.tapRow(viewer.findViewById(R.id.settingsList), "Disconnect");
		assertTrue(viewer.isFinishing());
		waitFor(() -> office.clients() == 0);
		app.closeFinished(viewer, main);
		assertFalse(Dispatcher.get().isThereThread());
		assertTrue(Screens.rows((RecyclerView) main.findViewById(R.id.serverlistRecyclerView)).toString().contains("Office"));
	}

	@Test
	public void aRotationKeepsTheToolbarKeys() throws Exception {
		// Ctrl, the toolbar Shift and mouse mode are set, and Alt is left off, to check that
		// rotation keeps only what was set.
		click(viewer.findViewById(R.id.vwrCtrl));
		click(viewer.findViewById(R.id.vwrShiftTB));
		click(viewer.findViewById(R.id.vwrMouseMode));
		viewer = app.rotate(viewer);
		assertTrue(((Checkable) viewer.findViewById(R.id.vwrCtrl)).isChecked());
		assertFalse(((Checkable) viewer.findViewById(R.id.vwrAlt)).isChecked());
		assertTrue(((Checkable) viewer.findViewById(R.id.vwrShiftExt)).isChecked());
		assertTrue(((Checkable) viewer.findViewById(R.id.vwrMouseMode)).isChecked());
		// still connected, with the keys held
		type("x");
		waitFor(() -> office.typed().equals("[Control_L+Shift_L+x]"));
	}

	@Test
	public void aConnectionLostUnderTheViewerShowsTheErrorAndReconnects() throws Exception {
		office.close();
		// the next input finds the connection closed
		touch(MotionEvent.ACTION_DOWN, 0, 50, 200);
		touch(MotionEvent.ACTION_UP, 0, 50, 200);
		waitFor(() -> Screens.hasDialog(viewer));
		GenericDialogFragment d = Screens.dialog(viewer);
		// the computer is back
		office = new RemoteComputer("vnc", "Office").accept(2, "", "secret");
		office.start(port);
		assertEquals("Reconnect", d.dialogButton2.getText().toString());
		click(d.dialogButton2);
		// The viewer ends with the reconnect result, and the list it returns to opens a new
		// viewer, which must be the server's only client.
		assertEquals(Dispatcher.RESULT_CODE_RECONNECT, shadowOf(viewer).getResultCode());
		app.closeFinished(viewer, main);
		viewer = opened();
		assertEquals(1, office.clients());
	}
}
