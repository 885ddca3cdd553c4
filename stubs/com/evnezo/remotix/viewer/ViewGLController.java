package com.evnezo.remotix.viewer;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NPoint;
import com.evnezo.android.remotix.RendererGL.RendererGL;
import com.evnezo.android.remotix.RendererGL.SurfaceGL;

/**
 * Stand-in for the controller of the app's GL view (part of the native library): what the viewer
 * and the input classes ask of the shown remote screen, handed on to the surface's RendererGL.
 * Remote points are on the remote screen; local ones on the surface, y from the top.
 */
public class ViewGLController {
	private final RendererGL mRenderer;

	public ViewGLController(SurfaceGL surface) {
		mRenderer = surface.mRenderer;
	}

	public RendererGL renderer() {
		return mRenderer;
	}

	public void setCodeForRendererDrivenCursorMotion(int code) {
		mRenderer.setDrivenCode(code);
	}

	public void animateLeftClick(NPoint remote) {
		mRenderer.markClick(remote, false);
	}

	public void animateRightClick(NPoint remote) {
		mRenderer.markClick(remote, true);
	}

	public void showCursor(NIntPoint remote) {
		mRenderer.showCursor(remote);
	}

	public void setHideCursor(boolean hide) {
		mRenderer.setHideCursor(hide);
	}

	/** The remote screen's point under the surface's point x, y. */
	public NIntPoint getInRemoteDisplay(float x, float y) {
		return mRenderer.inRemoteDisplay(x, y);
	}

	/** The zoom over the picture scaled to fit; 1 is fitted. */
	public float zoom() {
		return mRenderer.zoom();
	}
}
