package com.evnezo.android.remotix.UserInput;

import android.graphics.Point;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.RWLockController;
import com.evnezo.android.remotix.RendererGL.SurfaceGL;
import com.evnezo.android.remotix.UserInput.NRecognizer.NRecognizer;
import com.evnezo.android.remotix.UserInput.NRecognizer.PointFT;
import com.evnezo.remotix.viewer.ViewGLController;

public abstract class CursorProcessor {
    /**
     * Returns (0,0) if the surface or renderer is missing, which looks the same as a real origin.
     * x is kept, y goes through the renderer's flipY, and fractions are truncated.
     */
    public static Point getLocalCursor(SurfaceGL surfaceGL, PointFT pT) {
        Point retVal = new Point();
        if (surfaceGL != null && surfaceGL.mRenderer != null) {
            retVal.x = (int)pT.x;
            retVal.y = (int)surfaceGL.mRenderer.flipY(pT.y);
        }
        return retVal;
    }

    public static Point getRemoteCursor(SurfaceGL surfaceGL, PointFT pT, NRecognizer.inputDevice inputDeviceType) {
        Point retVal = new Point();
        // Returns (0,0) when there is no surface, during disconnect, or when the dispatcher has no
        // thread.
        if (surfaceGL != null && !surfaceGL.isDisconnecting() && Dispatcher.get().isThereThread()) {
            // In touchpad mode, non-mouse input does not map the touch point. It reports the
            // connection's last pointer position instead.
            if (surfaceGL.mRenderer.isTouchpadMode() && inputDeviceType != NRecognizer.inputDevice.mouse) {
                NIntPoint lastLoc = Dispatcher.get().nConnection().lastPointerPosition();
                retVal.x = (int)lastLoc.x();
                retVal.y = (int)lastLoc.y();
            } else {
                // readEnd() runs in finally so the read lock is released even if mapping throws.
                // With no view the result stays (0,0).
                ViewGLController view = RWLockController.readBegin();
                try {
                    if (view != null) {
                        NIntPoint tmpPT = view.getInRemoteDisplay(pT.x, pT.y);
                        retVal.x = (int) tmpPT.x();
                        retVal.y = (int) tmpPT.y();
                    }
                } finally {
                    RWLockController.readEnd();
                }
            }
        }
        return retVal;
    }
}
