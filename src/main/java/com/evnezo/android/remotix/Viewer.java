/*
 * Builds the session screen in onCreate and releases it in onDestroy, around the one connection
 * held by Dispatcher. Touches and mouse motion go from the surface to NRecognizer or, under
 * pointer capture, to MouseLockedPointer. Typed text and keys go through typeText and sendKey,
 * which read the toolbar's modifiers at each call. The menu is a SettingsFragment over
 * RXApp.editScreenModel, which must point at mMenu before the fragment reads it. RWLockController
 * holds the controller of the viewer created last.
 */
package com.evnezo.android.remotix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.RendererGL.SurfaceGL;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.Settings.RXViewerMenu;
import com.evnezo.android.remotix.Settings.SettingsFragment;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.VuButton;
import com.evnezo.android.remotix.UI.VuButtonMouse;
import com.evnezo.android.remotix.UI.VuMouseMode;
import com.evnezo.android.remotix.UserInput.EditTextWithCB;
import com.evnezo.android.remotix.UserInput.MouseLockedPointer;
import com.evnezo.android.remotix.UserInput.NRecognizer.NRecognizer;
import com.evnezo.android.remotix.UserInput.RXGesturesListener;
import com.evnezo.android.remotix.UserInput.RXInputConnectionWrapper;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.RXRemoteConnectionRXP;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.viewer.ViewGLController;

import java.util.HashMap;
import java.util.Map;

/**
 * The remote screen of a running connection: the renderer's surface with the remote computer's
 * frames, the gestures and the mouse on it, the soft keyboard, the toolbar's modifier keys and
 * mouse mode, the extended keys, and the in-session menu (RXViewerMenu in a SettingsFragment).
 *
 * The toolbar's Ctrl, Alt, System and Shift stay checked until tapped again; while any is
 * checked, each key typed (soft keyboard or extended keys) goes to the remote computer as a
 * shortcut with them held. Back closes the menu, else twice within a second disconnects.
 */
public class Viewer extends AppCompatActivity {
	private static final String TAG = "Viewer";
	/**
	 * Passed with every sendString, sendShortcut and sendXKeysym call from this viewer.
	 */
	private static final NString REASON = NString.stringWithJString("viewer");

	/** The X11 keysyms of the keys the viewer sends one by one (extended keys, soft keyboard's keys). */
	private static final Map<String, Integer> KEYSYMS = new HashMap<>();
	static {
		// The two arrays pair by index, so a name and its keysym must sit at the same position.
		String[] names = {"BackSpace", "Tab", "Return", "Escape", "Home", "Left", "Up", "Right", "Down", "Prior", "Next", "End", "Delete"};
		int[] syms = {0xff08, 0xff09, 0xff0d, 0xff1b, 0xff50, 0xff51, 0xff52, 0xff53, 0xff54, 0xff55, 0xff56, 0xff57, 0xffff};
		for (int i = 0; i < names.length; i++)
			KEYSYMS.put(names[i], syms[i]);
		// F1 to F12 are consecutive: F1 is 0xffbe and F12 is 0xffbe + 11 = 0xffc9.
		for (int i = 1; i <= 12; i++)
			KEYSYMS.put("F" + i, 0xffbe + i - 1);
	}

	/** How one-finger drags work: pan the picture, move the pointer (touchpad), or drag on the remote screen. */
	private enum inputMode {
		touch("Touch"), touchpad("Touchpad"), drag("Drag");

		final String title;

		inputMode(String title) {
			this.title = title;
		}
	}

	/** Kept while the viewer is recreated, like ViewerBundler's state; a new viewer starts with touch. */
	private static inputMode sInputMode = inputMode.touch;

	public boolean mIsExtKeyboardVisible = false;
	public boolean mKioskClickSoundEnabled = false;

	private SurfaceGL mSurface;
	private ViewGLController mController;
	/** The connection whose frames this viewer shows. */
	private RXRemoteConnection mConnection;
	private EditTextWithCB mInput;
	private MouseLockedPointer mLockedPointer;
	private RXViewerMenu mMenu;
	private boolean mKeyboardVisible = false;
	/**
	 * Holds only the gate-closing task, which accumulate2AndDisconnect may clear wholesale.
	 */
	private final Handler mBackKeyHandler = new Handler();
	/**
	 * True for one second after a first Back.
	 */
	private boolean mDoubleBackGateOpened = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemLog.d(TAG, "onCreate");
		// the menu's fragment, when recreated with the activity, edits this model (kind 1)
		mMenu = new RXViewerMenu(null);
		// Set before super.onCreate, because that call restores fragments, including a recreated
		// menu fragment that reads this model.
		RXApp.editScreenModel = mMenu;
		super.onCreate(savedInstanceState);

		// With no connection, finish with the result a disconnect gives (as FTViewer does).
		if (!Dispatcher.get().isThereThread()) {
			setResult(555, new Intent().putExtra("master_password", false));
			finish();
			return;
		}
		// Only a fresh start resets the bundled preferences and the input mode; a recreation keeps
		// both.
		if (savedInstanceState == null) {
			ViewerBundler.preferences.reset();
			sInputMode = inputMode.touch;
		}

		setContentView(R.layout.viewer);
		mSurface = findViewById(R.id.vwrSurface);
		// The surface calls back into this viewer through mViewer; onDestroy clears the link.
		mSurface.mViewer = this;
		mController = new ViewGLController(mSurface);
		// A later viewer replaces this controller, and onDestroy clears it only while it is still
		// this one.
		RWLockController.set(mController);
		// Uses mSurface.mRenderer, so it must come after the surface is found.
		applyInputMode();

		float density = getResources().getDisplayMetrics().density;
		// One recognizer gets both touches and generic motion such as mouse moves and the wheel.
		NRecognizer recognizer = new NRecognizer(new RXGesturesListener(mSurface, density, 1), density);
		mSurface.setOnTouchListener(recognizer);
		mSurface.setOnGenericMotionListener(recognizer);
		// mLockedPointer stays null when pointer lock is unavailable; captured events reach it
		// only through this listener.
		if (RXApp.IS_POINTERLOCK_AVAILABLE) {
			mLockedPointer = new MouseLockedPointer(mSurface, density, 1);
			mSurface.setOnCapturedPointerListener((v, event) -> mLockedPointer.onCapturedPointer(event));
		}

		mInput = findViewById(R.id.vwrInput);
		mInput.setICListener(new RXInputConnectionWrapper.Callbacks() {
			@Override
			public void ICCommit(CharSequence text) {
				// Committed text goes through typeText, so held modifiers apply to it as well.
				typeText(text.toString());
				// an empty field makes the keyboard send its delete key as a key event
				mInput.post(() -> mInput.setText(""));
			}

			@Override
			public void ICCompose(CharSequence text) {
				// only committed text is sent
			}
		});
		mInput.setOnKeyListener((v, keyCode, event) -> {
			// Delete and Enter go out as key presses and releases; every other key falls through
			// to typed text.
			String name = keyCode == KeyEvent.KEYCODE_DEL ? "BackSpace" : keyCode == KeyEvent.KEYCODE_ENTER ? "Return" : null;
			if (name == null) {
				// a key with a character (a digit from the keyboard, a hardware letter) is typed text
				int c = event.getUnicodeChar();
				// 0 means the key has no character, and a dead key's value has the top bit set, so
				// it is negative; returning false leaves both to the system.
				if (c <= 0)
					return false;
				// Text goes out on the press only, but the release is consumed too, so a key types
				// once.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					typeText(new String(Character.toChars(c)));
				return true;
			}
			sendKey(name, event.getAction() == KeyEvent.ACTION_DOWN);
			return true;
		});

		// Each modifier is a sticky toggle: the tap flips it, and heldModifiers reads the state at
		// the next key.
		View.OnClickListener modifier = v -> {
			((VuButton) v).toggle();
			// the two Shift keys are one
			if (v.getId() == R.id.vwrShiftTB || v.getId() == R.id.vwrShiftExt)
				((VuButton) findViewById(v.getId() == R.id.vwrShiftTB ? R.id.vwrShiftExt : R.id.vwrShiftTB)).setChecked(((VuButton) v).isChecked());
		};
		for (int id : new int[]{R.id.vwrSystem, R.id.vwrCtrl, R.id.vwrAlt, R.id.vwrShiftTB, R.id.vwrShiftExt})
			findViewById(id).setOnClickListener(modifier);
		findViewById(R.id.vwrMouseMode).setOnClickListener(v -> ((VuButtonMouse) v).notifyButtonSwitched());
		findViewById(R.id.vwrMenuButton).setOnClickListener(v -> menuVisibility(findViewById(R.id.vwrMenuHolder).getVisibility() != View.VISIBLE));
		ViewGroup extKeys = findViewById(R.id.vwrExtKeys);
		for (int i = 0; i < extKeys.getChildCount(); i++) {
			// An extended key's tag is its keysym name, such as "Escape" or "F5"; children without
			// a tag get no listener.
			final Object key = extKeys.getChildAt(i).getTag();
			if (key != null)
				extKeys.getChildAt(i).setOnClickListener(v -> {
					// A click is a press then a release; with modifiers held, only the press
					// sends, as one shortcut.
					sendKey(key.toString(), true);
					sendKey(key.toString(), false);
				});
		}

		// Kept so that onDestroy unregisters the frame callback on this same connection.
		mConnection = Dispatcher.get().nConnection();
		// The string names the private method below that receives each new frame.
		mConnection.didUpdateFramebufferCB(this, "didUpdateFramebuffer", true);
		// Draws the current picture without waiting for a new frame.
		mSurface.invalidate();
	}

	/** A new frame came from the remote computer. */
	private void didUpdateFramebuffer(RXRemoteConnection connection) {
		if (mSurface != null)
			mSurface.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// lets the startup tasks go on here, such as the app lock asked for while the app was away
		TaskManager.doNext(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ViewerBundler.onSaveInstanceState(this, outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ViewerBundler.onRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An onCreate that ended early for want of a connection set up nothing to release.
		if (mSurface == null)
			return;
		mSurface.mViewer = null;
		// a viewer made since (a rotation, a reconnect) keeps its own screen and frames
		ViewGLController current = RWLockController.readBegin();
		RWLockController.readEnd();
		if (current == mController)
			RWLockController.set(null);
		// The frame callback is dropped only when ActivityTracker reports no Viewer; otherwise the
		// viewer still open keeps it.
		if (ActivityTracker.getActivityOfType(Viewer.class) == null)
			mConnection.didUpdateFramebufferCB(null, "didUpdateFramebuffer", true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the connection's settings, edited live from the menu
		if (SettingsScreenDirector.CheckResult.CommitServer(requestCode, resultCode, data)) {
			// The edited copy is taken out of the static store and applied to the running
			// connection.
			Dispatcher.get().applyLiveSettings((RFBServerSettings) SettingsScreenDirector.removeFromStaticStore());
		}
		// Set back to this viewer's menu on every result, whatever screen ran in between.
		RXApp.editScreenModel = mMenu;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed in both branches, so the default Back handling never finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.vwrMenuHolder).getVisibility() == View.VISIBLE)
				menuVisibility(false);
			else
				accumulate2AndDisconnect();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Ends the connection and goes back to the list; the result carries the master_password flag
	 * to the caller, as FTViewer's does.
	 */
	public void disconnect(CharSequence msg2Toast, boolean disconnectPwd) {
		MemLog.d(TAG, "disconnect");
		if (msg2Toast != null)
			RXApp.cToast(msg2Toast.toString());
		ViewerBundler.preferences.disconnecting.value = true;
		// 555 with master_password is the same result onCreate gives when no connection exists.
		setResult(555, new Intent().putExtra("master_password", disconnectPwd));
		Dispatcher.get().dropConnectionAndDialogs();
		finish();
	}

	/**
	 * The first Back opens a one-second gate; a second Back inside it disconnects. When the gate
	 * closes, the hint shows while the connection is still there (as in FTViewer).
	 */
	private void accumulate2AndDisconnect() {
		if (mDoubleBackGateOpened) {
			// Cancels the pending gate close, so its hint cannot show after the disconnect.
			mBackKeyHandler.removeCallbacksAndMessages(null);
			disconnect(NLocalized.localize("Disconnecting", "[droid] viewer toast"), false);
		} else {
			mDoubleBackGateOpened = true;
			// Back at 0 s opens the gate; a second Back at 0.6 s disconnects, while one at 1.2 s
			// only opens the gate again.
			mBackKeyHandler.postDelayed(() -> {
				mDoubleBackGateOpened = false;
				if (Dispatcher.get().jConnection() != null)
					RXApp.cToast(NLocalized.localize("Tap twice for exit", "[droid] viewer toast"));
			}, 1000);
		}
	}

	// --- what the input classes and the menu ask of the viewer ---

	public boolean isScrollInverted() {
		return RXSharedPreferences.isScrollInverted();
	}

	public VuMouseMode mouseButtonMode() {
		return ((VuButtonMouse) findViewById(R.id.vwrMouseMode)).currentState();
	}

	/** A tap used the mouse mode's button: the mode goes back to its left-click state. */
	public void dropMouseButtonMode() {
		((VuButtonMouse) findViewById(R.id.vwrMouseMode)).notifyButtonUsed();
	}

	public void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// mKeyboardVisible is this viewer's own record and flips on every call.
		if (mKeyboardVisible) {
			imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		} else {
			// The hidden input field takes focus so the keyboard's text reaches its input
			// connection.
			mInput.requestFocus();
			imm.showSoftInput(mInput, InputMethodManager.SHOW_FORCED);
		}
		mKeyboardVisible = !mKeyboardVisible;
	}

	public void setExtKeyboard(boolean visible) {
		mIsExtKeyboardVisible = visible;
		findViewById(R.id.vwrExtKeyboard).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The user asked for the pointer lock: the app setting is turned on and the menu offers it. */
	public void showPointerLockerButton() {
		RXApp.defPrefs().edit().putBoolean("prefsPointerLockUI", true).apply();
		SettingsFragment f = menuFragment();
		if (f != null)
			f.updateUI();
	}

	public void menuVisibility(boolean visible) {
		View holder = findViewById(R.id.vwrMenuHolder);
		SettingsFragment f = menuFragment();
		if (visible) {
			RXApp.editScreenModel = mMenu;
			// The mouseMode row is given the current mode's title, for example "Touchpad", before
			// the fragment shows it.
			mMenu.setValueForKey(NString.stringWithJString(sInputMode.title), NString.stringWithJString(RXViewerMenu.viewerMenu.mouseMode.name()));
			if (f == null) {
				Bundle args = new Bundle();
				args.putInt("model_kind", 1);
				args.putBoolean("live_model", true);
				// commitNow lets menuFragment find it by the "ViewerMenu" tag straight away, as
				// the next call to this method needs.
				getSupportFragmentManager().beginTransaction().replace(R.id.vwrMenuHolder, new SettingsFragment(args), "ViewerMenu").commitNow();
			} else {
				f.updateUI();
			}
		} else if (f != null) {
			// Removed rather than hidden, so each show builds the menu from the current state.
			getSupportFragmentManager().beginTransaction().remove(f).commitNow();
		}
		holder.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private SettingsFragment menuFragment() {
		// Null when the menu is not shown, or when the tag holds some other type.
		Fragment f = getSupportFragmentManager().findFragmentByTag("ViewerMenu");
		return f instanceof SettingsFragment ? (SettingsFragment) f : null;
	}

	public void onMenuClick(RXViewerMenu.viewerMenu item) {
		if (item == null)
			return;
		MemLog.d(TAG, "menu " + item);
		switch (item) {
			case keyboard:
				menuVisibility(false);
				toggleKeyboard();
				break;
			case extKeyboard:
				menuVisibility(false);
				setExtKeyboard(!mIsExtKeyboardVisible);
				break;
			case mouseMode:
				// Cycles touch, touchpad, drag and back to touch; from drag, (2 + 1) % 3 = 0 gives
				// touch.
				sInputMode = inputMode.values()[(sInputMode.ordinal() + 1) % inputMode.values().length];
				applyInputMode();
				// Shows the menu again so the row displays the new mode's title.
				menuVisibility(true);
				break;
			case pointerLocker:
				menuVisibility(false);
				// Captured events then go to mLockedPointer, which onCreate set up if pointer lock
				// is available.
				mSurface.requestPointerCapture();
				break;
			case settings:
				menuVisibility(false);
				// The editor gets a copy of the active settings; the edited result comes back
				// through onActivityResult.
				SettingsScreenDirector.GoEdit.LiveServerSettings(this, Dispatcher.get().jConnection().activeSettingsCopy());
				break;
			case disconnect:
				disconnect(null, false);
				break;
		}
	}

	/** The menu came up: its rows show the viewer's state as it is now. */
	public void settingsResumed() {
		SettingsFragment f = menuFragment();
		if (f != null)
			f.updateUI();
	}

	private void applyInputMode() {
		// At most one flag is set; touch clears both.
		mSurface.mRenderer.setTouchpadMode(sInputMode == inputMode.touchpad);
		mSurface.mRenderer.setImmediateDrag(sInputMode == inputMode.drag);
	}

	// --- keys ---

	/** The toolbar's checked modifiers as keysym names joined by "+"; "" when none. */
	private String heldModifiers() {
		StringBuilder b = new StringBuilder();
		// vwrShiftExt is left out because the Shift listener keeps it equal to vwrShiftTB.
		int[] ids = {R.id.vwrCtrl, R.id.vwrAlt, R.id.vwrSystem, R.id.vwrShiftTB};
		String[] names = {"Control_L", "Alt_L", "Super_L", "Shift_L"};
		for (int i = 0; i < ids.length; i++)
			if (((VuButton) findViewById(ids[i])).isChecked())
				b.append(b.length() > 0 ? "+" : "").append(names[i]);
		return b.toString();
	}

	private static boolean isRXP(RXRemoteConnection c) {
		// The result is passed as the last argument of sendString and sendXKeysym.
		return c instanceof RXRemoteConnectionRXP;
	}

	/** Text from the soft keyboard: as typed, or key by key with the held modifiers. */
	private void typeText(String text) {
		RXRemoteConnection c = Dispatcher.get().nConnection();
		if (c == null || text.isEmpty())
			return;
		String mods = heldModifiers();
		if (mods.isEmpty()) {
			// With no modifiers held, the whole text goes out in one call.
			c.sendString(NString.stringWithJString(text), REASON, isRXP(c));
			return;
		}
		// Steps by code point, so a character stored as two chars is sent as one key.
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			int cp = text.codePointAt(i);
			// A space becomes "space", a letter or digit stays as it is (case kept), and any other
			// character becomes U plus its hex code; with Ctrl held, "a!" sends "Control_L+a" and
			// then "Control_L+U0021".
			String key = cp == ' ' ? "space" : Character.isLetterOrDigit(cp) ? new String(Character.toChars(cp)) : String.format("U%04X", cp);
			c.sendShortcut(NString.stringWithJString(mods + "+" + key), REASON);
		}
	}

	/** A key by its keysym name, pressed or released; with modifiers held, sent once (on press) as a shortcut. */
	private void sendKey(String name, boolean down) {
		RXRemoteConnection c = Dispatcher.get().nConnection();
		if (c == null)
			return;
		String mods = heldModifiers();
		if (!mods.isEmpty()) {
			// The release is dropped, so each press sends one shortcut.
			if (down)
				c.sendShortcut(NString.stringWithJString(mods + "+" + name), REASON);
		} else {
			// The name must be a key of KEYSYMS.
			c.sendXKeysym(KEYSYMS.get(name), REASON, down, isRXP(c));
		}
	}
}
