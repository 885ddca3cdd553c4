package com.evnezo.android.remotix.UserInput.NRecognizer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evnezo.android.remotix.Server.ClickHelper;

/**
 * Turns touch and generic motion events into move/zoom gesture states, clicks, long taps and mouse
 * input. Pointers are grouped in a PointerSet that lives from the first down to the last up, and
 * the set before it is kept for double-click tests.
 */
public class NRecognizer implements View.OnGenericMotionListener, View.OnTouchListener {

    private final String TAG = "NRecognizer";
    private final boolean LOG_UPDATES = false;
    private final boolean LOG_ANY_MOTION = false;

    /**
     * These three thresholds are in dp and are scaled to px once in the constructor; for example,
     * 30 dp at density 2 becomes 60 px.
     */
    private float THRESHOLD_MOVE = 30; // dp
    private float THRESHOLD_ZOOM = 10; //dp
    private float THRESHOLD_DOUBLE_PX = 12;   // dp
    /**
     * Milliseconds, so it is not scaled by density.
     */
    private final float THRESHOLD_DOUBLE_MS = 200;
    private final String[] ACTION_NAMES = {"ACTION_DOWN", "ACTION_UP", "ACTION_MOVE", "ACTION_CANCEL", "ACTION_OUTSIDE",
            "ACTION_POINTER_DOWN", "ACTION_POINTER_UP", "ACTION_HOVER_MOVE", "ACTION_SCROLL", "ACTION_HOVER_ENTER",
            "ACTION_HOVER_EXIT", "ACTION_BUTTON_PRESS", "ACTION_BUTTON_RELEASE"};
    private PointerSet mCurrentSet;
    private PointerSet mPreviousSet;
    private RecognizerListener mListener;

    public enum gestureState {
        noGesture, begin, keep, end;
        /**
         * In update() the allowed flag is already true once a gesture is confirmed, so there it
         * only yields begin, keep or noGesture; end comes from the pointer-change paths.
         */
        public static gestureState findState(boolean gestureConfirmed, boolean movedAllowed) {
            return gestureConfirmed ? (movedAllowed ? keep : end) : (movedAllowed ? begin : noGesture);
        }
    }
    public enum inputDevice {touchSurface, mouse, none, error}
    public enum eventSource {touch, genericMotion}

    private enum changeOrder {preChange, postChange}
    public enum updateSource {add, move, remove}

    public interface RecognizerListener {
        boolean usePureMouse(int toolID);
        void mouse(NRecognizer source);
        void update(NRecognizer source, updateSource updateSource, gestureState moveState, gestureState zoomState, inputDevice inputDevice);
        boolean click(NRecognizer source);
        boolean longTouch(NRecognizer source);
        void gotToolTypeMouse();
        void notifyEventSource(eventSource eventSource);
    }

    /**
     * Thresholds are multiplied in place, so each instance is tied to the density it was built
     * with.
     */
    public NRecognizer(RecognizerListener listener, float scaleDensity){
        mListener = listener;
        THRESHOLD_MOVE *= scaleDensity;
        THRESHOLD_ZOOM *= scaleDensity;
        THRESHOLD_DOUBLE_PX *= scaleDensity;
        // The current set is still null here, so mPreviousSet starts out null until the first
        // finished set replaces it.
        makeNewPointerSet(false);
        Mouse.reset();
    }

    public PointerSet getCurrentSet(){

        return mCurrentSet;
    }

    public PointerSet getPreviousSet(){

        return mPreviousSet;
    }

    /**
     * With false, the finished set becomes the previous one. With true, the previous set object
     * stays and only receives the finished set's current timestamp. Either way a fresh empty set
     * becomes current.
     */
    private void makeNewPointerSet(boolean preserveTimeStamp){
        if (preserveTimeStamp){
            mPreviousSet.copyTimeStamp(mCurrentSet, PointerSet.moments.current);
        }else{
            mPreviousSet = mCurrentSet;
        }
        mCurrentSet = new PointerSet();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        onAnyMotion(motionEvent, eventSource.touch);
        mListener.notifyEventSource(eventSource.touch);
        // Returning true consumes the event, so the view keeps delivering the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent motionEvent) {
        onAnyMotion(motionEvent, eventSource.genericMotion);
        mListener.notifyEventSource(eventSource.genericMotion);
        return true;
    }

    /**
     * Builds a one-pointer mouse-tool event and sends it through the touch path, so injected mouse
     * actions are recognized the same way as real ones. state is the MotionEvent action.
     */
    public void doFakeMouseEvent(PointFT coord, ClickHelper.MouseButton button, int state, int meta) {
        MotionEvent.PointerProperties pointerProperty = new MotionEvent.PointerProperties();
        pointerProperty.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords pointerCoord = new MotionEvent.PointerCoords();
        pointerCoord.x = coord.x;
        pointerCoord.y = coord.y;
        MotionEvent me = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                state,
                1,
                new MotionEvent.PointerProperties[]{pointerProperty},
                new MotionEvent.PointerCoords[]{pointerCoord},
                meta,
                button.getMotionEventCode(),
                1,
                1,
                0,
                0,
                0,
                0);

        // The view argument is never read, so null is accepted here.
        onTouch(null, me);
    }

    private void onAnyMotion(MotionEvent motionEvent, eventSource source){
        // Tool type of the pointer that caused the action. For move events the action index is 0,
        // so this is the first pointer's tool.
        int toolID = motionEvent.getToolType(motionEvent.getActionIndex());
        if(toolID == MotionEvent.TOOL_TYPE_MOUSE) {
            mListener.gotToolTypeMouse();
        }
        switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // In pure-mouse mode a mouse or stylus down ends any confirmed touch gesture and
                // becomes button state. Finger touches are ignored while a mouse button is held.
                if (mListener.usePureMouse(toolID)) {
                    if (toolID == MotionEvent.TOOL_TYPE_MOUSE || toolID == MotionEvent.TOOL_TYPE_STYLUS) {
                        // Start NEW Mouse Only Gesture Set
                        if (finishCurrentSet()) {
                            makeNewPointerSet(false);
                        }
                        processPureMouse(motionEvent);
                    } else if (!Mouse.mouseSolo()) {
                        addTouch(motionEvent);
                    }
                } else {
                    addTouch(motionEvent);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (mListener.usePureMouse(toolID)) {
                    if (toolID == MotionEvent.TOOL_TYPE_MOUSE || toolID == MotionEvent.TOOL_TYPE_STYLUS) {
                        processPureMouse(motionEvent);
                    } else if (!Mouse.mouseSolo()) {
                        removeTouch(motionEvent);
                    }
                } else {
                    removeTouch(motionEvent);
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                // Cancel or outside drops everything: the pending long tap, the current set
                // (ending any confirmed gesture) and the shared mouse state.
                LongTapHelper.stopLongTapTimer();
                finishCurrentSet();
                makeNewPointerSet(false);
                Mouse.reset();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                int pointerCount = motionEvent.getPointerCount();
                int historySize = motionEvent.getHistorySize();
                // Replays batched historical samples oldest first and the current sample last, so
                // thresholds and speeds see every step.
                for (int h = 0; h < historySize + 1; h++) {
                    // -1 selects the current (non-historical) sample
                    int historyPosition = (h == historySize ? -1 : h);
                    for (int i = 0; i < pointerCount; i++) {
                        if (mListener.usePureMouse(motionEvent.getToolType(i))) {
                            if (motionEvent.getToolType(i) == MotionEvent.TOOL_TYPE_MOUSE || motionEvent.getToolType(i) == MotionEvent.TOOL_TYPE_STYLUS) {
                                // Valid Update for Mouse Only Set
                                if (mCurrentSet.activePointers() == 0) {
                                    update(motionEvent, i, historyPosition, inputDevice.mouse);
                                }
                            } else if (!Mouse.mouseSolo()) {
                                update(motionEvent, i, historyPosition, inputDevice.touchSurface);
                            }
                        } else {
                            // Allow Generic ACTION_MOVE if set ALREADY exists --> prevents unnatural movements of non-touch devices
                            if (motionEvent.getToolType(i) == MotionEvent.TOOL_TYPE_MOUSE || motionEvent.getToolType(i) == MotionEvent.TOOL_TYPE_STYLUS) {
                                // Hover moves from a mouse or stylus are dropped here; only drags
                                // reach the gesture path.
                                if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
                                    update(motionEvent, i, historyPosition, inputDevice.touchSurface);
                                }
                            } else {
                                update(motionEvent, i, historyPosition, inputDevice.touchSurface);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_SCROLL:
                // Scroll always goes to mouse handling, whether or not pure-mouse mode is on.
                processPureMouse(motionEvent);
                break;
            default:
                break;
        }
    }

    private void processPureMouse(MotionEvent motionEvent) {
        // Every mouse event resets capture status to hover, so a captured status only lasts until
        // the next mouse event.
        Mouse.notifyCapturedStatus(Mouse.captureStatus.hover);
        switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                Mouse.cursor.set(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime());
                Mouse.button = motionEvent.getButtonState();
                break;
            case MotionEvent.ACTION_UP:
                Mouse.cursor.set(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime());
                Mouse.button = Mouse.NO_BUTTON;
                break;
            case MotionEvent.ACTION_SCROLL:
                float vScroll = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL);
                float hScroll = motionEvent.getAxisValue(MotionEvent.AXIS_HSCROLL);
                // Scroll keeps only its sign; for example, 2.5 becomes 1 and -0.3 becomes -1.
                if(hScroll == 0) {
                    Mouse.hScroll = 0;
                } else {
                    Mouse.hScroll = (hScroll > 0) ? 1 : -1;
                }
                if(vScroll == 0) {
                    Mouse.vScroll = 0;
                } else {
                    Mouse.vScroll = (vScroll > 0) ? 1 : -1;
                }
                break;
            default:
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS){
                    Mouse.cursor.set(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime());
                    Mouse.button = motionEvent.getButtonState();
                }else if (motionEvent.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE){
                    Mouse.cursor.set(motionEvent.getX(), motionEvent.getY(), motionEvent.getEventTime());
                    Mouse.button = Mouse.NO_BUTTON;
                }
                break;
        }

        // The listener is told about every pure-mouse event, including ones that changed nothing.
        mListener.mouse(this);
    }

    /**
     * historyPosition -1 reads the current sample; any other value reads the batched sample at
     * that index.
     */
    private void update(MotionEvent motionEvent, int zeroBasedPointerIndex, int historyPosition, inputDevice dev) {
        int pointerID = motionEvent.getPointerId(zeroBasedPointerIndex);
        float x;
        float y;
        long time;
        if (historyPosition >= 0) {
            x = motionEvent.getHistoricalX(zeroBasedPointerIndex, historyPosition);
            y = motionEvent.getHistoricalY(zeroBasedPointerIndex, historyPosition);
            time = motionEvent.getHistoricalEventTime(historyPosition);
        }else{
            x = motionEvent.getX(zeroBasedPointerIndex);
            y = motionEvent.getY(zeroBasedPointerIndex);
            time = motionEvent.getEventTime();
        }

        gestureState moveState;
        gestureState zoomState;
        switch (dev) {
            case touchSurface:
                // Flags are read before updatePointer so findState can tell a first threshold
                // crossing (begin) from a continuing gesture (keep).
                boolean zoomAlreadyConfirmed = mCurrentSet.isConfirmed(PointerSet.moments.zoomConfirmed);
                boolean moveAlreadyConfirmed = mCurrentSet.isConfirmed(PointerSet.moments.moveConfirmed);

                mCurrentSet.updatePointer(pointerID, x, y, time);

                // Distances are measured from the last pointer-count change, not from the first
                // touch.
                boolean moveAllowed = moveAlreadyConfirmed || !mCurrentSet.allWithinMoveThreshold(THRESHOLD_MOVE, PointerSet.moments.setChanged);
                boolean zoomAllowed = zoomAlreadyConfirmed || !mCurrentSet.allWithinZoomThreshold(THRESHOLD_ZOOM, PointerSet.moments.setChanged);
                moveState = gestureState.findState(moveAlreadyConfirmed, moveAllowed);
                zoomState = gestureState.findState(zoomAlreadyConfirmed, zoomAllowed);

                // Zoom needs at least two active pointers; a single finger never reports zoom.
                if (mCurrentSet.activePointers() < 2) {
                    zoomState = gestureState.noGesture;
                }

                if (moveState == gestureState.begin) {
                    mCurrentSet.confirm(PointerSet.moments.moveConfirmed);
                }

                if (zoomState == gestureState.begin) {
                    mCurrentSet.confirm(PointerSet.moments.zoomConfirmed);
                }

                if (moveState == gestureState.begin || zoomState == gestureState.begin) {
                    mCurrentSet.trimRemoved();
                }

                mListener.update(this,updateSource.move, moveState, zoomState, inputDevice.touchSurface);
                break;
            case mouse:
                Mouse.cursor.set(x, y, time);
                mListener.mouse(this);
                break;
        }
    }

    private void addTouch(MotionEvent motionEvent){
        int index = motionEvent.getActionIndex();
        int pointerID = motionEvent.getPointerId(index);
        float x = motionEvent.getX(index);
        float y = motionEvent.getY(index);
        long time = motionEvent.getEventTime();
        int buttonState = motionEvent.getButtonState();
        // Each new pointer restarts the long-tap timer. The callback reads mCurrentSet when it
        // fires, not when it was posted, and confirms a long tap only if the listener handled it.
        LongTapHelper.restartLongTapTimer(() -> {
            if (mListener.longTouch(NRecognizer.this)){
                mCurrentSet.confirm(PointerSet.moments.longTapConfirmed);
            }
        });
        // A confirmed gesture gets end before the pointer count changes and begin after it, so the
        // listener sees a clean end/begin pair around each add.
        changePointerNumber(changeOrder.preChange, updateSource.add);
        mCurrentSet.addPointer(pointerID, x, y, time, buttonState);
        changePointerNumber(changeOrder.postChange, updateSource.add);
    }

    private void removeTouch(MotionEvent motionEvent){
        int index = motionEvent.getActionIndex();
        int pointerID = motionEvent.getPointerId(index);
        // Any lift cancels a pending long tap.
        LongTapHelper.stopLongTapTimer();
        // Same end/begin pairing as in addTouch, around the removal.
        changePointerNumber(changeOrder.preChange, updateSource.remove);
        mCurrentSet.removePointer(pointerID);
        changePointerNumber(changeOrder.postChange, updateSource.remove);

        if (mCurrentSet.activePointers() == 0){
            // When a click was handled, the previous set is kept and only takes over the current set's timestamp.
            makeNewPointerSet(testSetForClick(mCurrentSet) ? mListener.click(this) : false);
        }
    }

    private void changePointerNumber(changeOrder order, updateSource source){
        boolean moveAllowed = mCurrentSet.isConfirmed(PointerSet.moments.moveConfirmed);
        boolean zoomAllowed = mCurrentSet.isConfirmed(PointerSet.moments.zoomConfirmed);
        // Nothing is reported unless a pointer is still active and a move or zoom was already
        // confirmed. For example, after the last pointer lifts, postChange sends nothing.
        if (mCurrentSet.activePointers() > 0 && (moveAllowed || zoomAllowed)) {
            gestureState moveState;
            gestureState zoomState;


            switch (order){
                case preChange:
                    moveState = moveAllowed ? gestureState.end : gestureState.noGesture;
                    zoomState = zoomAllowed ? gestureState.end : gestureState.noGesture;
                    break;
                default:
                    moveState = moveAllowed ? gestureState.begin : gestureState.noGesture;
                    zoomState = zoomAllowed ? gestureState.begin : gestureState.noGesture;
                    break;
            }

            if (moveState == gestureState.begin || zoomState == gestureState.begin) {
                mCurrentSet.trimRemoved();
            }

            if (mCurrentSet.activePointers() < 2) {
                zoomState = gestureState.noGesture;
            }
            mListener.update(this, source, moveState, zoomState, inputDevice.touchSurface);
        }

    }

    /**
     * Ends a confirmed gesture on the current set. Returns true only when an end was sent, which
     * tells the caller to start a fresh set.
     */
    private boolean finishCurrentSet() {

        boolean moveAllowed = mCurrentSet.isConfirmed(PointerSet.moments.moveConfirmed);
        boolean zoomAllowed = mCurrentSet.isConfirmed(PointerSet.moments.zoomConfirmed);
        if (mCurrentSet.activePointers() > 0 && (moveAllowed || zoomAllowed)) {
            gestureState moveState;
            gestureState zoomState;

            moveState = moveAllowed ? gestureState.end : gestureState.noGesture;
            zoomState = zoomAllowed ? gestureState.end : gestureState.noGesture;
            mListener.update(this, updateSource.remove, moveState, zoomState, inputDevice.touchSurface);
            return true;
        }
        return false;
    }

    /**
     * A click requires every pointer to stay within the move and zoom thresholds since the first
     * touch, with at most three pointers, so one-, two- and three-finger taps qualify.
     */
    public boolean testSetForClick(PointerSet set){
        boolean withinThresholdDidntChange =
                ( set.allWithinMoveThreshold(THRESHOLD_MOVE, PointerSet.moments.start) &&
                  set.allWithinZoomThreshold(THRESHOLD_ZOOM, PointerSet.moments.start) );
        return (withinThresholdDidntChange && set.pointerCount() <= 3);
    }

    /**
     * A double click needs the two centers less than 200 ms and less than THRESHOLD_DOUBLE_PX
     * apart, with equal pointer counts; 12 dp at density 2 is 24 px.
     */
    public boolean couldBeDoubleClick(PointerSet currentSet, PointerSet previousSet){
        PointFT pointCurrent = currentSet.center(PointerSet.moments.current, true);
        PointFT pointPrevious = previousSet.center(PointerSet.moments.current, true);
        boolean plausibleTime = (Math.abs(pointCurrent.ms - pointPrevious.ms) < THRESHOLD_DOUBLE_MS);
        boolean plausibleDistance = (PointerSet.distance(pointCurrent, pointPrevious) < THRESHOLD_DOUBLE_PX);
        boolean sameCount = (currentSet.pointerCount() == previousSet.pointerCount());
        return (plausibleTime && plausibleDistance && sameCount);
    }



}
