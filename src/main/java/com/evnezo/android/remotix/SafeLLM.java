/*
 * Catches an IndexOutOfBoundsException thrown during a LinearLayoutManager layout pass and logs it
 * instead of letting it propagate. The rest of that pass is then skipped.
 */
package com.evnezo.android.remotix;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.crashreporter.MemLog;

/** A LinearLayoutManager that survives a layout pass over an adapter changed under it. */
public class SafeLLM extends LinearLayoutManager {
	public SafeLLM(Context context) {
		super(context);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			MemLog.d("SafeLLM", "inconsistent adapter: " + e.getMessage());
		}
	}
}
