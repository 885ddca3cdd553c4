package com.evnezo.android.remotix.FT;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.remotix.client.RXPFileClientShare;

import java.util.List;

/**
 * At the root this lists shares instead of directory entries. Below the root everything falls back
 * to FileAdapter.
 */
public class FileAdapterRemote extends FileAdapter
{
	private static final String TAG = "FileAdapterRemote";

	private List<RXPFileClientShare> mShares;

	FileAdapterRemote(FileListFragment fileListFragmentRemote) {super(fileListFragmentRemote);}

	public void setShares(List<RXPFileClientShare> shares)
	{
		mShares = shares;
	}

	@Override public int getItemCount()
	{
		// Row count and state both switch on isRoot, so the shares and entries lists are never
		// mixed.
		if (mBridge.isRoot())
		{
			if (mShares == null) return 0;
			return mShares.size();
		}
		else
			return super.getItemCount();
	}

	@Override public state state()
	{
		if (mBridge.isRoot())
		{
			// Null shares mean the share list has not arrived yet, matching noDataYet in the base
			// adapter.
			if (mShares == null)
				return state.noDataYet;
			if (mShares.size() == 0)
				return state.noItems;
			return state.items;
		}
		else
			return super.state();
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int _position)
	{
		if (!mBridge.isRoot())
		{
			super.onBindViewHolder(holder, _position);
			return;
		}
		int position = holder.getAdapterPosition();
		ListEntryHolder llh = (ListEntryHolder)holder;

		RXPFileClientShare share = mShares.get(position);

		// flag 4 marks a share that is a whole drive
		ListEntryHolder.cellType cellType =
			(share.flags() & RXPFileClientShare.RXPFileShareFlag_Volume) > 0
			? ListEntryHolder.cellType.drive
			: ListEntryHolder.cellType.dir;

		String name = share.name().jString();

		llh.itemView.setTag(share);
		// Share rows never show selection UI or a size.
		llh.tuneUI(cellType, name,"", "unknown", false, false);

		// hide divider for last item
		if (++position == getItemCount())
			llh.divider.setVisibility(View.GONE);
		else
			llh.divider.setVisibility(View.VISIBLE);
	}
}
