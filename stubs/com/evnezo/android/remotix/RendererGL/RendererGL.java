package com.evnezo.android.remotix.RendererGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NPoint;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;

/**
 * Stand-in for the app's GL renderer (part of the native library). It keeps how the remote
 * screen is shown on its SurfaceGL: the last frame the connection received, scaled to fit the
 * surface, times the zoom, moved by the pan; and the cursor. Points handed to pan and pinch are in
 * GL order (y from the bottom, see flipY); cursor points are on the remote screen.
 *
 * In touchpad mode a pan moves the remote pointer instead of the picture, with the buttons the
 * input classes set through ViewGLController.setCodeForRendererDrivenCursorMotion held.
 */
public class RendererGL {
	private final SurfaceGL mSurface;
	private boolean mTouchpadMode;
	private boolean mImmediateDrag;

	private float mZoom = 1f;
	private float mPanX, mPanY;
	private float mPinchStartZoom;
	private float mLastX, mLastY;
	private float mRestX, mRestY;

	private int mDrivenCode;
	private NIntPoint mCursor;
	private boolean mCursorHidden;
	private NPoint mClickMark;
	private int mClickColor;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	RendererGL(SurfaceGL surface) {
		mSurface = surface;
	}

	public float flipY(float y) {
		return mSurface.getHeight() - y;
	}

	public boolean isTouchpadMode() {
		return mTouchpadMode;
	}

	public void setTouchpadMode(boolean on) {
		mTouchpadMode = on;
	}

	/** Whether a one-finger drag holds the primary button (drags on the remote screen) instead of panning. */
	public boolean isImmediateDrag() {
		return mImmediateDrag;
	}

	public void setImmediateDrag(boolean on) {
		mImmediateDrag = on;
	}

	private static RXRemoteConnection connection() {
		return Dispatcher.get().nConnection();
	}

	private static Bitmap frame() {
		RXRemoteConnection c = connection();
		return c == null ? null : c.framebuffer();
	}

	/** Surface pixels per remote pixel. */
	private float scale() {
		Bitmap f = frame();
		if (f == null || mSurface.getWidth() == 0 || mSurface.getHeight() == 0)
			return mZoom;
		return Math.min(mSurface.getWidth() / (float) f.getWidth(), mSurface.getHeight() / (float) f.getHeight()) * mZoom;
	}

	public float zoom() {
		return mZoom;
	}

	/** Where the remote screen's corner is on the surface. */
	private float originX(float s) {
		Bitmap f = frame();
		return (f == null ? 0 : (mSurface.getWidth() - f.getWidth() * s) / 2) + mPanX;
	}

	private float originY(float s) {
		Bitmap f = frame();
		return (f == null ? 0 : (mSurface.getHeight() - f.getHeight() * s) / 2) + mPanY;
	}

	/** The remote screen's point under the surface's point x, y (y from the top), kept on the screen. */
	public NIntPoint inRemoteDisplay(float x, float y) {
		float s = scale();
		long rx = (long) ((x - originX(s)) / s);
		long ry = (long) ((y - originY(s)) / s);
		Bitmap f = frame();
		if (f != null) {
			rx = Math.max(0, Math.min(f.getWidth() - 1, rx));
			ry = Math.max(0, Math.min(f.getHeight() - 1, ry));
		}
		return new NIntPoint(rx, ry);
	}

	public void panBegan(NPoint centre) {
		mLastX = (float) centre.x();
		mLastY = flipY((float) centre.y());
		mRestX = mRestY = 0;
	}

	public void panChanged(NPoint centre, NPoint shift, NPoint velocity) {
		float x = (float) centre.x(), y = flipY((float) centre.y());
		float dx = x - mLastX, dy = y - mLastY;
		mLastX = x;
		mLastY = y;
		if (mTouchpadMode) {
			float s = scale();
			mRestX += dx / s;
			mRestY += dy / s;
			long mx = (long) mRestX, my = (long) mRestY;
			mRestX -= mx;
			mRestY -= my;
			if (mx != 0 || my != 0)
				moveCursorRelative(new NIntPoint(mx, my));
		} else {
			mPanX += dx;
			mPanY += dy;
			mSurface.invalidate();
		}
	}

	public void panEnded(NPoint centre) {
	}

	public void pinchBegan(NPoint centre) {
		mPinchStartZoom = mZoom;
	}

	/** Zooms to ratio times the zoom at the pinch's start, keeping the remote point under the centre in place. */
	public void pinchChanged(NPoint centre, float ratio, float unused) {
		float cx = (float) centre.x(), cy = flipY((float) centre.y());
		float s0 = scale();
		float rx = (cx - originX(s0)) / s0, ry = (cy - originY(s0)) / s0;
		mZoom = mPinchStartZoom * ratio;
		float s = scale();
		mPanX += cx - (originX(s) + rx * s);
		mPanY += cy - (originY(s) + ry * s);
		mSurface.invalidate();
	}

	public void pinchEnded(NPoint centre) {
	}

	/** The buttons (connection button mask) held while the renderer moves the pointer; 0 none. */
	public void setDrivenCode(int code) {
		mDrivenCode = code;
	}

	/** Where the remote pointer is: where the app last put it. */
	public NIntPoint cursorInServer() {
		RXRemoteConnection c = connection();
		NIntPoint p = c == null ? null : c.lastPointerPosition();
		return p != null ? p : new NIntPoint(0, 0);
	}

	/** Moves the remote pointer by delta remote pixels, with the renderer-driven buttons held. */
	public void moveCursorRelative(NIntPoint delta) {
		RXRemoteConnection c = connection();
		Bitmap f = frame();
		if (c == null || f == null)
			return;
		NIntPoint from = cursorInServer();
		long x = Math.max(0, Math.min(f.getWidth() - 1, from.x() + delta.x()));
		long y = Math.max(0, Math.min(f.getHeight() - 1, from.y() + delta.y()));
		c.sendPointerEventMessageOption(mDrivenCode, x, y, true);
		showCursor(new NIntPoint(x, y));
	}

	public void showCursor(NIntPoint p) {
		mCursor = p;
		mCursorHidden = false;
		mSurface.invalidate();
	}

	public void setHideCursor(boolean hide) {
		mCursorHidden = hide;
		mSurface.invalidate();
	}

	/** A short-lived ring where a click went (remote point); green for left, orange for right. */
	public void markClick(NPoint p, boolean right) {
		final NPoint mark = p;
		mClickMark = mark;
		mClickColor = right ? Color.rgb(255, 140, 0) : Color.GREEN;
		mSurface.invalidate();
		mSurface.postDelayed(() -> {
			if (mClickMark == mark) {
				mClickMark = null;
				mSurface.invalidate();
			}
		}, 300);
	}

	void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap f = frame();
		if (f == null)
			return;
		float s = scale(), ox = originX(s), oy = originY(s);
		canvas.drawBitmap(f, null, new RectF(ox, oy, ox + f.getWidth() * s, oy + f.getHeight() * s), mPaint);
		if (mClickMark != null) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			mPaint.setColor(mClickColor);
			canvas.drawCircle(ox + (float) mClickMark.x() * s, oy + (float) mClickMark.y() * s, 16, mPaint);
		}
		if (mCursor != null && !mCursorHidden) {
			// a ring, so that the remote computer's own pointer shows inside it
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(Color.WHITE);
			canvas.drawCircle(ox + mCursor.x() * s, oy + mCursor.y() * s, 10, mPaint);
		}
	}
}
