package com.evnezo.android.remotix.UI;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull to refresh, whose listener also hears when a refresh is to be stopped. */
public class RXPull2Update extends SwipeRefreshLayout {
	public interface OnRefreshListener {
		void onRefresh();

		void onCancel();
	}

	public RXPull2Update(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		super.setOnRefreshListener(listener::onRefresh);
	}
}
