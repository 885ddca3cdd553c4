package com.evnezo.android.remotix.UserInput;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.view.MotionEvent;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NPoint;
import com.evnezo.android.kiosk.KioskViewer;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.RWLockController;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.RendererGL.RendererGL;
import com.evnezo.android.remotix.RendererGL.SurfaceGL;
import com.evnezo.android.remotix.Server.ClickHelper;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UserInput.NRecognizer.Mouse;
import com.evnezo.android.remotix.UserInput.NRecognizer.NRecognizer;
import com.evnezo.android.remotix.UserInput.NRecognizer.PointFT;
import com.evnezo.android.remotix.UserInput.NRecognizer.PointerSet;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.android.remotix.ViewerBundler;
import com.evnezo.remotix.viewer.ViewGLController;

public class RXGesturesListener implements NRecognizer.RecognizerListener {

    @SuppressWarnings("SpellCheckingInspection")
    private static final String TAG = "RXGesturesListener";
    private static final boolean MEGA_MOUSE_MODE = true;
    private final boolean LOG_UPDATES = false; // for debug purposes
    private final float SCROLL_MULTIPLIER, WHEEL_WEIGHT;
    

    private SurfaceGL mSurfaceGL;
    private Point mLocalCursor, mRemoteCursor;

    public RXGesturesListener(SurfaceGL surfaceGL, float screenFactor, int wheelWeight) {
        super();
        mSurfaceGL = surfaceGL;

        // Worked example: wheelWeight 3 and screenFactor 2 give a scroll multiplier of 1.5, so one
        // discrete wheel step is 15.
        SCROLL_MULTIPLIER = wheelWeight / screenFactor;
        WHEEL_WEIGHT = SCROLL_MULTIPLIER * 10.0f;
    }

    private void updateCursors(PointFT centre, NRecognizer.inputDevice device) {
        mLocalCursor = CursorProcessor.getLocalCursor(mSurfaceGL, centre);
        mRemoteCursor = CursorProcessor.getRemoteCursor(mSurfaceGL, centre, device);
    }

    @Override
    public boolean longTouch(NRecognizer recognizer) {
        // is it a right moment?
        if (mSurfaceGL == null) return false;
        Viewer viewer = mSurfaceGL.mViewer;
        RendererGL renderer = mSurfaceGL.mRenderer;
        if (viewer == null || renderer == null) return false;
        // A long touch only counts for a single finger that has not moved, not zoomed, and is not
        // in immediate-drag mode.
        if (recognizer.getCurrentSet().pointerCount() > 1) return false;
        if (recognizer.getCurrentSet().isConfirmed(PointerSet.moments.moveConfirmed)) return false;
        if (recognizer.getCurrentSet().isConfirmed(PointerSet.moments.zoomConfirmed)) return false;
        if (renderer.isImmediateDrag()) return false;

        updateCursors(
                recognizer.getCurrentSet().center(PointerSet.moments.current, true),
                NRecognizer.inputDevice.touchSurface);

        ViewGLController controller = RWLockController.readBegin();
        if (controller != null) {
            try {
                if (respectTouchPad(NRecognizer.inputDevice.touchSurface)) {
                    // Code 1 is cleared again by click() on long-tap release and by update() at
                    // gesture end.
                    controller.setCodeForRendererDrivenCursorMotion(1);
                }
                // The primary button stays held here; click() releases it once the long tap is
                // confirmed.
                ClickHelper.gestureMousePrimary(mRemoteCursor, viewer);
                controller.animateLeftClick(new NPoint(mRemoteCursor.x, mRemoteCursor.y));
            } finally {
                // Every readBegin is paired with readEnd, even when it returned null, so the early
                // returns still release the lock.
                RWLockController.readEnd();
            }
        }
        else {
            // readEnd is required even when readBegin yields no controller.
            RWLockController.readEnd();
            return false;
        }

        return true;
    }

    @Override
    public boolean click(NRecognizer recognizer) {
        ViewGLController controller = RWLockController.readBegin();
        if (controller == null) {
            RWLockController.readEnd();
            return false;
        }
        try {
            // Returns inside this try still reach the finally that releases the lock.
            if (mSurfaceGL == null) return false;
            Viewer viewer = mSurfaceGL.mViewer;
            RendererGL renderer = mSurfaceGL.mRenderer;
            if (viewer == null || renderer == null) return false;

            boolean wasDoubleClick = false;
            PointerSet current = recognizer.getCurrentSet();
            PointerSet previous = recognizer.getPreviousSet();

            // Lifting a finger after a long tap releases the held button and sends no click.
            if (current.isConfirmed(PointerSet.moments.longTapConfirmed)) {
                updateCursors(
                        current.center(PointerSet.moments.current, true),
                        NRecognizer.inputDevice.touchSurface);
                ClickHelper.mouseZeroEvent(mRemoteCursor, viewer);
                if (respectTouchPad(NRecognizer.inputDevice.touchSurface)) {
                    controller.setCodeForRendererDrivenCursorMotion(0);
                }
                return false;
            } else if (previous != null && recognizer.testSetForClick(previous)) {
                boolean previousLongTapped = previous.isConfirmed(PointerSet.moments.longTapConfirmed);
                boolean longTapped = current.isConfirmed(PointerSet.moments.longTapConfirmed);
                if (!longTapped && !previousLongTapped) {
                    // A double click needs the previous set to pass the click test, and neither
                    // set may be long-tapped.
                    if (recognizer.couldBeDoubleClick(current, previous)) {
                        wasDoubleClick = true;
                    }
                }
            }

            // For a double click the cursor goes to the first tap's centre, so both clicks land on
            // one spot.
            updateCursors(
                    wasDoubleClick
                            ? previous.center(PointerSet.moments.current, true)
                            : current.center(PointerSet.moments.current, true),
                    NRecognizer.inputDevice.touchSurface);

            switch (current.pointerCount()) {
                case 1:
                    int buttonState;
                    if (respectTouchPad(NRecognizer.inputDevice.touchSurface)) {
                        buttonState = recognizer.getCurrentSet().buttonState();
                    } else buttonState = 0;

                    if (buttonState != 0) {
                        // hardware buttons pressed on the touch surface
                        switch (buttonState) {
                            // Codes follow the MotionEvent button bits used in handleMouseBTN: 1
                            // and 32 press left, 2 and 64 press right, 4 middle, 8 and 16 scroll
                            // one wheel step.
                            case MotionEvent.BUTTON_PRIMARY:
                            case MotionEvent.BUTTON_STYLUS_PRIMARY:
                                ClickHelper.hardwareMouseButtonDownEvent(
                                        mRemoteCursor, ClickHelper.MouseButton.left, viewer);
                                controller.animateLeftClick(
                                        new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                                break;
                            case MotionEvent.BUTTON_SECONDARY:
                            case MotionEvent.BUTTON_STYLUS_SECONDARY:
                                ClickHelper.hardwareMouseButtonDownEvent(
                                        mRemoteCursor, ClickHelper.MouseButton.right, viewer);
                                controller.animateRightClick(
                                        new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                                break;
                            case MotionEvent.BUTTON_TERTIARY:
                                ClickHelper.hardwareMouseButtonDownEvent(
                                        mRemoteCursor, ClickHelper.MouseButton.middle, viewer);
                                controller.animateLeftClick(
                                        new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                                break;
                            case MotionEvent.BUTTON_BACK:
                                ClickHelper.mouseScroll(mRemoteCursor,
                                        viewer.isScrollInverted(), 0, -WHEEL_WEIGHT);
                                break;
                            case MotionEvent.BUTTON_FORWARD:
                                ClickHelper.mouseScroll(mRemoteCursor,
                                        viewer.isScrollInverted(), 0, WHEEL_WEIGHT);
                                break;
                        }
                    } else {
                        ClickHelper.gestureMousePrimary(mRemoteCursor, viewer);
                        switch (viewer.mouseButtonMode()) {
                            // Falls through on purpose: middle mode is dropped after one tap,
                            // which then animates like a plain left click.
                            case middleON:
                                viewer.dropMouseButtonMode();
                            case middleOFF:
                                controller.animateLeftClick(
                                        new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                                break;
                            case rightON:
                                controller.animateRightClick(
                                        new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                                // Right mode lasts for one tap and is dropped after use.
                                viewer.dropMouseButtonMode();
                                break;
                            case rightOFF:
                                controller.animateLeftClick(
                                        new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                                break;
                        }
                    }
                    break;
                case 2:
                    ClickHelper.gestureMouseSecondary(mRemoteCursor, viewer);

                    switch (viewer.mouseButtonMode()) {
                        case middleON:
                            viewer.dropMouseButtonMode();
                        case middleOFF:
                            controller.animateLeftClick(
                                    new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                            break;
                        case rightON:
                            // With right mode on, the two-finger tap animates a left click
                            // instead, and the mode is then dropped.
                            controller.animateLeftClick(
                                    new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                            viewer.dropMouseButtonMode();
                            break;
                        case rightOFF:
                            controller.animateRightClick(
                                    new NPoint(mRemoteCursor.x, mRemoteCursor.y));
                            break;
                    }
                    break;
                case 3:
                    // Three fingers toggle the kiosk top bar, or otherwise the on-screen keyboard
                    // with the external keyboard flag cleared first.
                    if (RXApp.isAnyKiosk() && !RXApp.isTempusKiosk()) {
                        ((KioskViewer)viewer).toggleTopBarConnectionInfo();
                    }
                    else {
                        viewer.setExtKeyboard(false);
                        viewer.toggleKeyboard();
                    }
                    break;
            }
            // Buttons pressed by any tap are released here.
            ClickHelper.mouseZeroEvent(mRemoteCursor, viewer);

            // The remote cursor is shown only while connected and not merely observing.
            if (!ViewerBundler.preferences.disconnecting.value && !Dispatcher.get().isObserving()) {
                controller.showCursor(
                        new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
            }

            if (viewer.mKioskClickSoundEnabled &&
                    (RXApp.isAnyKiosk())) {
                // The audio service is fetched once and cached for later clicks.
                if (mAudioManager == null) {
                    mAudioManager = (AudioManager) viewer.getSystemService(Context.AUDIO_SERVICE);
                }
                mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1);
            }
            return wasDoubleClick;
        } finally {
            RWLockController.readEnd();
        }
    }

    private AudioManager mAudioManager = null;
    private boolean mChoosePanZoomHint = false;

    @Override
    public void update(NRecognizer recognizer, NRecognizer.updateSource source, NRecognizer.gestureState state, NRecognizer.gestureState state2, NRecognizer.inputDevice device) {

        ViewGLController controller = RWLockController.readBegin();
        if (controller == null) {
            RWLockController.readEnd();
            return;
        }
        try {

            if (mSurfaceGL == null) {
                return;
            }
            Viewer viewer = mSurfaceGL.mViewer;
            RendererGL renderer = mSurfaceGL.mRenderer;
            if (viewer == null || renderer == null) {
                return;
            }

            updateCursors(
                    recognizer.getCurrentSet().center(PointerSet.moments.current, false),
                    device);
            NPoint mutualCentre = new NPoint(mLocalCursor.x, mLocalCursor.y);
            PointFT moveShift = recognizer.getCurrentSet().getMoveShift(PointerSet.precision.smooth);

            // A long-tap drag outside touchpad mode: adding or removing a finger cancels it and
            // releases the button, moving keeps the button held. Either way pan, zoom and scroll
            // are skipped.
            if (recognizer.getCurrentSet().isConfirmed(PointerSet.moments.longTapConfirmed) && !respectTouchPad(device)) {
                switch (source) {
                    case add:
                    case remove:
                        recognizer.getCurrentSet().dropConfirmation(PointerSet.moments.longTapConfirmed);
                        ClickHelper.mouseZeroEvent(mRemoteCursor, viewer);
                        break;
                    case move:
                        ClickHelper.gestureMousePrimary(mRemoteCursor, viewer);
                        controller.showCursor(
                                new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
                        break;
                }
                return;
            }

            // True selects pan and pinch; false turns two-finger movement into scrolling.
            boolean choosePanningZoom = choosePanZoom(recognizer, source);

            switch (state) {
                case begin:
                    if (choosePanningZoom) {
                        if (renderer.isImmediateDrag()) {
                            // Immediate drag presses at the gesture's start point first, then at
                            // the current point, so the drag starts where the finger landed.
                            ClickHelper.gestureMousePrimary(
                                    CursorProcessor.getRemoteCursor(mSurfaceGL,
                                            recognizer.getCurrentSet().center(PointerSet.moments.start, false),
                                            NRecognizer.inputDevice.touchSurface),
                                    viewer);
                            ClickHelper.gestureMousePrimary(mRemoteCursor, viewer);
                            controller.showCursor(
                                    new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
                        } else {
                            controller.renderer().panBegan(mutualCentre);
                        }
                    } else {
                        // Remembers the starting centre and the remote cursor for the scroll that
                        // follows.
                        ScrollMediator.init(mutualCentre, mRemoteCursor);
                    }
                    break;
                case keep:
                    if (choosePanningZoom) {
                        if (renderer.isImmediateDrag()) {
                            ClickHelper.gestureMousePrimary(mRemoteCursor, viewer);
                            controller.showCursor(
                                    new NIntPoint(mRemoteCursor.x, mRemoteCursor.y));
                        } else {
                            PointFT moveSpeed = recognizer.getCurrentSet().getMoveSpeed();
                            // Speed is scaled by 250 for pan inertia; a speed of 0.004 gives a
                            // velocity of 1.0.
                            NPoint velocity = new NPoint(
                                    moveSpeed.x * EURISTIC_INERTION_MULTIPLIER,
                                    moveSpeed.y * EURISTIC_INERTION_MULTIPLIER);
                            controller.renderer().panChanged(mutualCentre, moveShift.getNPoint(), velocity);
                        }
                    } else {
                        ScrollMediator.update(mutualCentre, viewer, SCROLL_MULTIPLIER);
                    }
                    break;
                case end:
                    if (choosePanningZoom) {
                        if (renderer.isImmediateDrag()) {
                            ClickHelper.mouseZeroEvent(mRemoteCursor, viewer);
                        } else {
                            controller.renderer().panEnded(mutualCentre);
                        }
                    }
                    // In touchpad mode, gesture end clears the renderer-driven cursor code and
                    // releases buttons.
                    if (respectTouchPad(device)) {
                        controller.setCodeForRendererDrivenCursorMotion(0);
                        ClickHelper.mouseZeroEvent(mRemoteCursor, viewer);
                    }
                    break;
            }

            switch (state2) {
                case begin:
                    if (choosePanningZoom) {
                        controller.renderer().pinchBegan(mutualCentre);
                    }
                    break;
                case keep:
                    if (choosePanningZoom) {
                        controller.renderer().pinchChanged(mutualCentre,
                                recognizer.getCurrentSet().getZoomRatio(PointerSet.precision.smooth), 0.0f);
                    }
                    break;
                case end:
                    if (choosePanningZoom) {
                        controller.renderer().pinchEnded(mutualCentre);
                    }
                    break;
            }
        } finally {
            RWLockController.readEnd();
        }
    }

    @Override
    public void mouse(NRecognizer recognizer) {

        // Cursors are updated before the lock is taken, so button and scroll events below use the
        // new position.
        updateCursors(Mouse.cursor, NRecognizer.inputDevice.mouse);

        ViewGLController controller = RWLockController.readBegin();
        if (controller != null) {
            try {
                if (!ViewerBundler.preferences.disconnecting.value && !Dispatcher.get().isObserving()) {
                    controller.setHideCursor(true);
                }
            } finally {
                RWLockController.readEnd();
            }
        }
        else {
            RWLockController.readEnd();
        }

        if (mSurfaceGL == null) {
            return;
        }
        Viewer viewer = mSurfaceGL.mViewer;
        if (viewer == null) {
            return;
        }

        handleMouseBTN(mSurfaceGL, mRemoteCursor, Mouse.button, WHEEL_WEIGHT);

        if (Mouse.hScroll != 0) {

            // Only the sign of the accumulated scroll is used: each event sends one wheel step,
            // and the counter is reset so it is used only once.
            ClickHelper.mouseScroll(mRemoteCursor, viewer.isScrollInverted(),
                    Mouse.hScroll > 0 ? WHEEL_WEIGHT : -WHEEL_WEIGHT, 0);
            Mouse.hScroll = 0;

        }

        if (Mouse.vScroll != 0) {

            ClickHelper.mouseScroll(mRemoteCursor, viewer.isScrollInverted(),
                    0, Mouse.vScroll > 0 ? WHEEL_WEIGHT : -WHEEL_WEIGHT);
            Mouse.vScroll = 0;

        }

    }

    private int mIsAsked4MouseLockerUI = -1;

    @Override
    public void gotToolTypeMouse() {
        if (!RXApp.IS_POINTERLOCK_AVAILABLE)
            return;

        // -1 means the stored flag has not been read yet.
        if (mIsAsked4MouseLockerUI == -1) {
            // When the pointer-lock UI is already set to be shown, the question is marked as asked
            // so the dialog never appears.
            if (RXSharedPreferences.isPointerLockShowUI()) {
                RXApp.defPrefs().edit().putInt(PREF_KEY_ASKED_FOR_POINTER_LOCKER_UI, 1).apply();
            }

            mIsAsked4MouseLockerUI = RXApp.defPrefs().getInt(PREF_KEY_ASKED_FOR_POINTER_LOCKER_UI, 0);
        }

        if (mIsAsked4MouseLockerUI == 0) {
            // The flag is stored before the dialog opens, so the question is asked at most once.
            mIsAsked4MouseLockerUI = 1;
            RXApp.defPrefs().edit().putInt(PREF_KEY_ASKED_FOR_POINTER_LOCKER_UI, 1).apply();
            DialogStore.ask4PointerLockerUI();
        }
    }

    private float EURISTIC_INERTION_MULTIPLIER = 250.0f;

    private final String PREF_KEY_ASKED_FOR_POINTER_LOCKER_UI = "PREF_KEY_ASKED_FOR_POINTER_LOCKER_UI";

    @Override
    public boolean usePureMouse(int pointersCount) {
        // Outside touchpad mode all input is pure mouse; in touchpad mode only two- and
        // three-finger input is.
        return !mSurfaceGL.mRenderer.isTouchpadMode()
                || pointersCount == 3
                || pointersCount == 2;
    }

    private boolean respectTouchPad(NRecognizer.inputDevice device) {
        // Physical mouse input is never treated as touchpad input.
        return mSurfaceGL.mRenderer.isTouchpadMode() && device != NRecognizer.inputDevice.mouse;
    }

    @Override
    public void notifyEventSource(NRecognizer.eventSource source) {
        mSurfaceGL.notifyEventSource(source);
    }

    private boolean choosePanZoom(NRecognizer recognizer, NRecognizer.updateSource source) {
        int pointerCount = recognizer.getCurrentSet().activePointers();

        // With fewer than two active fingers the gesture is always a pan.
        if (pointerCount < 2) {
            return true;
        }

        boolean moveConfirmed = recognizer.getCurrentSet().isConfirmed(PointerSet.moments.moveConfirmed);
        boolean zoomConfirmed = recognizer.getCurrentSet().isConfirmed(PointerSet.moments.zoomConfirmed);

        // The hint persists across move updates: a finger added after movement was confirmed keeps
        // the gesture as a pan.
        switch (source) {
            case add:
                mChoosePanZoomHint = moveConfirmed;
                break;
            case remove:
                mChoosePanZoomHint = recognizer.getCurrentSet().activePointers() == 0;
                break;
        }

        if (mChoosePanZoomHint) {
            return true;
        }

        // When both are confirmed, the earlier one decides: zoom confirmed first gives pan and
        // pinch, while a tie or move first gives scrolling.
        if (moveConfirmed && zoomConfirmed) {
            PointFT moveCenter = recognizer.getCurrentSet().center(PointerSet.moments.moveConfirmed, false);
            PointFT zoomCenter = recognizer.getCurrentSet().center(PointerSet.moments.zoomConfirmed, false);
            return (zoomCenter.ms >= moveCenter.ms)
                    ? false
                    : true;
        }

        // Movement confirmed without zoom means two-finger scrolling.
        return zoomConfirmed;
    }

    /**
     * State is static, so only one scroll gesture is tracked at a time; init must run before
     * update.
     */
    public abstract static class ScrollMediator {

        private static PointF pointer;
        private static Point mRemoteCursor;

        public static void init(NPoint mutualCenter, Point remoteCursor) {
            pointer = new PointF((float) mutualCenter.x(), (float) mutualCenter.y());
            mRemoteCursor = remoteCursor;
        }

        public static void update(NPoint mutualCenter, Viewer viewer, float multiplier) {
            // Sends the movement since the last call only; a 4 px shift with multiplier 1.5
            // scrolls 6.
            float hScroll = (float) mutualCenter.x() - pointer.x;
            float vScroll = (float) mutualCenter.y() - pointer.y;

            ClickHelper.mouseScroll(mRemoteCursor,
                    viewer.isScrollInverted(), hScroll * multiplier, vScroll * multiplier);

            // Moving the anchor prevents the same movement from being sent twice.
            pointer.set((float) mutualCenter.x(), (float) mutualCenter.y());
        }
    }

    /**
     * Sends a hardware mouse button press, a wheel step, or (for -1) a release of all buttons.
     *
     * @return -1 for a wheel step, 0 for a release, otherwise the primary code of the pressed button
     */
    public static int handleMouseBTN(SurfaceGL surfaceGL, Point remoteCursor, int button, float wheelWeight) {
        ClickHelper.MouseButton btn;
        btn = ClickHelper.MouseButton.left;

        // Codes 0, unlisted codes and the stylus buttons press a button; back and forward send a
        // wheel step and press nothing.
        switch (button) {
            case Mouse.NO_BUTTON:
                ClickHelper.mouseZeroEventNoDelay(remoteCursor, surfaceGL.mViewer);
                return 0;
            // buttons
            case 0:
            case MotionEvent.BUTTON_PRIMARY:             // 0x00000001;
                btn = ClickHelper.MouseButton.left;
                break;
            case MotionEvent.BUTTON_SECONDARY:           // 0x00000002;
                btn = ClickHelper.MouseButton.right;
                break;
            case MotionEvent.BUTTON_TERTIARY:            // 0x00000004;
                btn = ClickHelper.MouseButton.middle;
                break;
            case MotionEvent.BUTTON_BACK:                // 0x00000008;
                ClickHelper.mouseScroll(remoteCursor, surfaceGL.mViewer.isScrollInverted(),
                        0, -wheelWeight);
                return -1;
            case MotionEvent.BUTTON_FORWARD:             // 0x00000010;
                ClickHelper.mouseScroll(remoteCursor, surfaceGL.mViewer.isScrollInverted(),
                        0, wheelWeight);
                return -1;
            case MotionEvent.BUTTON_STYLUS_PRIMARY:      // 0x00000020;
                btn = ClickHelper.MouseButton.left;
                break;
            case MotionEvent.BUTTON_STYLUS_SECONDARY:    // 0x00000040;
                btn = ClickHelper.MouseButton.right;
                break;
        }
        ClickHelper.hardwareMouseButtonDownEvent(remoteCursor, btn, surfaceGL.mViewer);
        return btn.codePrimary();
    }
}
