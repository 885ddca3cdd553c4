package com.evnezo.android.remotix.RendererGL;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evnezo.android.remotix.UserInput.NRecognizer.NRecognizer;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.android.remotix.ViewerBundler;

/**
 * Stand-in for the app's GL surface (its renderer was part of the native library, and Robolectric
 * has no GL). A plain View that draws what its RendererGL holds: the remote computer's last frame,
 * scaled to fit, panned and zoomed, with the cursor. The viewer sets mViewer; the input classes
 * read mRenderer and mViewer.
 */
public class SurfaceGL extends View {
	public final RendererGL mRenderer;
	public Viewer mViewer;
	private NRecognizer.eventSource mLastEventSource;

	public SurfaceGL(Context context) {
		this(context, null);
	}

	public SurfaceGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRenderer = new RendererGL(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** True while the viewer goes, or before it has taken the surface. */
	public boolean isDisconnecting() {
		return mViewer == null || ViewerBundler.preferences.disconnecting.value;
	}

	/** Which kind of event (touch or generic motion) the input came from last. */
	public void notifyEventSource(NRecognizer.eventSource source) {
		mLastEventSource = source;
	}

	public NRecognizer.eventSource lastEventSource() {
		return mLastEventSource;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRenderer.draw(canvas);
	}
}
