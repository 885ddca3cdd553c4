package com.evnezo.android.remotix.UserInput;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.android.remotix.RWLockController;
import com.evnezo.android.remotix.RendererGL.SurfaceGL;
import com.evnezo.android.remotix.Server.ClickHelper;
import com.evnezo.android.remotix.UserInput.NRecognizer.Mouse;
import com.evnezo.remotix.viewer.ViewGLController;

public class MouseLockedPointer {
    private final String TAG = MouseLockedPointer.class.getSimpleName();
    private final boolean LOG = false;

    private final SurfaceGL mSurfaceGL;
    private final float mScale;
    private final float SCROLL_MULTIPLIER;
    private float WHEEL_WEIGHT;

    public MouseLockedPointer(SurfaceGL surfaceGL, float scale, int scrollStep) {
        mSurfaceGL = surfaceGL;
        mScale = scale;
        // With scale 1.5 and scrollStep 3 this gives 2, so WHEEL_WEIGHT is 20. The division is in
        // float, so a scale of 0 yields infinity.
        SCROLL_MULTIPLIER = (scrollStep / mScale);
        WHEEL_WEIGHT = 10 * SCROLL_MULTIPLIER;
    }

    public boolean onCapturedPointer(MotionEvent event) {
        Mouse.notifyCapturedStatus(Mouse.captureStatus.captured);

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            click(event, action);
            break;
            case MotionEvent.ACTION_UP:
            click(event, action);
            break;
            case MotionEvent.ACTION_MOVE:
            moveRelative(event.getX(), event.getY());
            break;
            case MotionEvent.ACTION_SCROLL:
            scroll(event);
            break;
            case MotionEvent.ACTION_POINTER_DOWN:
            click(event, action);
            break;
            case MotionEvent.ACTION_POINTER_UP:
            click(event, action);
            break;
        }

        // Every captured event is consumed, including actions not handled above.
        return true;
    }

    public void doFakeClick(int action, int state) {
        Point pos = getRemoteCursor();
        // a state of -1 means all buttons released
        if (action == MotionEvent.ACTION_UP) {
            state = Mouse.NO_BUTTON;
        }
        RXGesturesListener.handleMouseBTN(mSurfaceGL, pos, state, WHEEL_WEIGHT);
    }

    private void click(MotionEvent event, int action) {
        Point pos = getRemoteCursor();
        int state = event.getButtonState();

        if (action == MotionEvent.ACTION_UP) {
            state = Mouse.NO_BUTTON;
        }
        int code = RXGesturesListener.handleMouseBTN(mSurfaceGL, pos, state, WHEEL_WEIGHT);
        // Only a non-negative code is handed to the viewer.
        if (code >= 0) {
            final ViewGLController viewer = RWLockController.readBegin();
            try {
                if (viewer == null) {
                    return;
                }
                viewer.setCodeForRendererDrivenCursorMotion(code);
            } finally {
                // This also runs on the early return when there is no viewer.
                RWLockController.readEnd();
            }
        }

    }



    private void scroll(MotionEvent event) {


        float x = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
        float y = event.getAxisValue(MotionEvent.AXIS_VSCROLL);

        if (x != 0) {
            // Only the sign is kept, so every scroll event sends one fixed WHEEL_WEIGHT step
            // however far the wheel turned.
            x = (x > 0) ? 1 : -1;
        }
        if (y != 0) {
            y = (y > 0) ? 1 : -1;
        }

        Point pos = getRemoteCursor();

        if (x != 0) {
        	// The horizontal and vertical axes go out as separate calls, each with the other delta
        	// at 0.
        	ClickHelper.mouseScroll(pos, mSurfaceGL.mViewer.isScrollInverted(), (x > 0) ? WHEEL_WEIGHT : -WHEEL_WEIGHT, 0);
        }
        if (y != 0) {
        	ClickHelper.mouseScroll(pos, mSurfaceGL.mViewer.isScrollInverted(), 0, (y > 0) ? WHEEL_WEIGHT : -WHEEL_WEIGHT);
        }

    }

    public Point getRemoteCursor() {
        NIntPoint p = null;
        final ViewGLController viewer = RWLockController.readBegin();
        try {
            if (viewer == null) {
                // With no viewer, the cursor is reported at the origin.
                return new Point(0, 0);
            }
            p = viewer.renderer().cursorInServer();
        } finally {
            RWLockController.readEnd();
        }

        return new Point((int)p.x(), (int)p.y());
    }

    private void moveRelative(float x,float y) {
            // The null check sits outside the try, so readEnd is called by hand there. Each
            // readBegin is still ended exactly once.
            final ViewGLController viewer = RWLockController.readBegin();
            if (viewer == null) {
                RWLockController.readEnd();
                return;
            }
            try {
                // The cast drops the fraction, so a delta of 0.9 moves nothing.
                viewer.renderer().moveCursorRelative(new NIntPoint((int) x, (int) y));
        	}
            finally {
            	RWLockController.readEnd();
            }
    }


}
