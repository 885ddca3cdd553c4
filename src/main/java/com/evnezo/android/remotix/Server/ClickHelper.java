/*
 * Turns gestures into pointer and wheel messages on whatever connection the dispatcher has at the
 * moment. Every message goes through send or mouseScroll, which do nothing when no connection runs
 * or the point is null. A press is a message with the button's mask, and a release is a message
 * with mask 0. The wheel keeps a static remainder between calls.
 */
package com.evnezo.android.remotix.Server;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.UI.VuMouseMode;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;

/**
 * Turns the viewer's gestures into the remote computer's pointer and wheel events, at points on
 * the remote screen. Button masks are the connection's: 1 left, 2 middle, 4 right, 0 none.
 */
public abstract class ClickHelper {

	public enum MouseButton {
		/**
		 * Each constant pairs the connection's mask bit with MotionEvent's button constant, so a
		 * hardware button found by getMotionEventCode can be sent with codePrimary.
		 */
		left(1, MotionEvent.BUTTON_PRIMARY),
		right(4, MotionEvent.BUTTON_SECONDARY),
		middle(2, MotionEvent.BUTTON_TERTIARY);

		private final int mCode;
		private final int mMotionEventCode;

		MouseButton(int code, int motionEventCode) {
			mCode = code;
			mMotionEventCode = motionEventCode;
		}

		/** The button's bit in the connection's button mask. */
		public int codePrimary() {
			return mCode;
		}

		/** The button as MotionEvent's button state has it. */
		public int getMotionEventCode() {
			return mMotionEventCode;
		}
	}

	/** The wheel's turn not sent yet, less than half a step. */
	private static float sWheelRestX, sWheelRestY;

	private static RXRemoteConnection connection() {
		return Dispatcher.get().nConnection();
	}

	private static void send(int mask, Point p) {
		RXRemoteConnection c = connection();
		if (c != null && p != null)
			c.sendPointerEventMessageOption(mask, p.x, p.y, true);
	}

	/** Presses the button the viewer's mouse mode gives a one-finger gesture (left unless a mode is chosen). */
	public static void gestureMousePrimary(Point p, Viewer viewer) {
		// The mask comes from the button of the viewer's current VuMouseMode.
		send(viewer.mouseButtonMode().button.codePrimary(), p);
	}

	/** Presses the button of a two-finger tap: right, or left while the mouse mode has one chosen. */
	public static void gestureMouseSecondary(Point p, Viewer viewer) {
		// rightOFF gives right, and every other mode gives left.
		send((viewer.mouseButtonMode() == VuMouseMode.rightOFF ? MouseButton.right : MouseButton.left).codePrimary(), p);
	}

	public static void hardwareMouseButtonDownEvent(Point p, MouseButton button, Viewer viewer) {
		send(button.codePrimary(), p);
	}

	/**
	 * Releases every button. The connection sends its events in order, so the press before it
	 * reaches the remote computer first and counts as a click.
	 */
	public static void mouseZeroEvent(Point p, Viewer viewer) {
		send(0, p);
	}

	public static void mouseZeroEventNoDelay(Point p, Viewer viewer) {
		send(0, p);
	}

	/**
	 * Turns the wheel by dx, dy at p; inverted turns it the other way. The connection takes whole
	 * steps, so what is left over after rounding waits for the next turn.
	 */
	public static void mouseScroll(Point p, boolean inverted, float dx, float dy) {
		RXRemoteConnection c = connection();
		if (c == null || p == null)
			return;
		// The direction is inverted before the rest is added, so the rest is always held in the
		// direction that is sent.
		float x = (inverted ? -dx : dx) + sWheelRestX, y = (inverted ? -dy : dy) + sWheelRestY;
		// Math.round rounds half up. For example, dy 0.3 sends nothing and keeps 0.3. A second 0.3
		// makes 0.6, which sends 1 and keeps -0.4.
		long wx = Math.round(x);
		long wy = Math.round(y);
		// The rest is shared by every scroll, whatever the point, and is kept even when nothing is
		// sent.
		sWheelRestX = x - wx;
		sWheelRestY = y - wy;
		// A turn that rounds to zero on both axes sends nothing.
		if (wx != 0 || wy != 0)
			c.sendWheelEventMessage(wx, wy, p.x, p.y);
	}
}
