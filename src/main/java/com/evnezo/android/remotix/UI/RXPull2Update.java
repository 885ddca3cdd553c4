/*
 * Adds a cancel gesture to SwipeRefreshLayout. While a refresh runs and the child is scrolled to
 * its top, a downward move of more than the touch slop calls onCancel and takes over the rest of
 * that gesture. onInterceptTouchEvent spots the move and sets mCancelSent, and onTouchEvent then
 * swallows events until the finger lifts.
 */
package com.evnezo.android.remotix.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh, whose listener also hears when a refresh is to be stopped: pulling down again
 * while it refreshes.
 */
public class RXPull2Update extends SwipeRefreshLayout {
	public interface OnRefreshListener {
		void onRefresh();

		void onCancel();
	}

	private OnRefreshListener mListener;
	private final int mTouchSlop;
	private float mCancelDownY;
	private boolean mCancelSent;

	public RXPull2Update(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
		// The base class knows only onRefresh; onCancel is called from the touch handling below.
		super.setOnRefreshListener(listener::onRefresh);
	}

	/** While refreshing, a pull down (from the top of the list) cancels, once per gesture. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Outside these conditions the layout behaves as plain pull to refresh.
		if (isRefreshing() && isEnabled() && mListener != null && !canChildScrollUp()) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mCancelDownY = ev.getY();
				mCancelSent = false;
			} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mCancelSent && ev.getY() - mCancelDownY > mTouchSlop) {
				mCancelSent = true;
				mListener.onCancel();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** The rest of the gesture that cancelled is no new pull: it ends here. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mCancelSent)
			return super.onTouchEvent(ev);
		// The flag stays set through the moves and clears on UP or CANCEL, so the next gesture
		// starts fresh.
		mCancelSent = ev.getActionMasked() != MotionEvent.ACTION_UP && ev.getActionMasked() != MotionEvent.ACTION_CANCEL;
		return true;
	}
}
