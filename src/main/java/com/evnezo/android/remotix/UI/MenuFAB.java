/*
 * A floating action button that tells one listener each time it hides, so the menu it opened can
 * close along with it.
 */
package com.evnezo.android.remotix.UI;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** The phone's add button, which opens a menu; the menu closes when the button hides. */
public class MenuFAB extends FloatingActionButton {
	public interface Listener {
		void onHide(MenuFAB fab);
	}

	private Listener mListener;

	public MenuFAB(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	public void hide() {
		// The listener is called after super.hide() returns, while the hide may still be
		// animating; with no listener set, hiding is plain.
		super.hide();
		if (mListener != null)
			mListener.onHide(this);
	}
}
