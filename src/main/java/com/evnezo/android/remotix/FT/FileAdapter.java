package com.evnezo.android.remotix.FT;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.R;
import com.evnezo.remotix.client.RXPFileDirEntry;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final String TAG = "FileAdapter";

	/**
	 * Each state holds the empty-view text and visibility. Only the items state hides the empty
	 * view.
	 */
	enum  state { noDataYet(NLocalized.localize("Loading...", "droid ft res"), View.VISIBLE), noItems(NLocalized.localize("No files", "droid ft res"), View.VISIBLE), items("", View.GONE); public String emptyMessage; public int emptyVisibility; state(String emptyMessage, int emptyVisibility){this.emptyMessage = emptyMessage; this.emptyVisibility = emptyVisibility; }}
	/**
	 * A null list means nothing has loaded yet. An empty list means the folder has no files.
	 */
	public state state()
	{
		if (mEntries == null)
			return state.noDataYet;
		if (mEntries.size() == 0)
			return state.noItems;
		return state.items;
	}

	private List<RXPFileDirEntry> mEntries;
	adapter2Fragment mBridge;

	public interface adapter2Fragment
	{
		void itemClick(View view);
		boolean itemLongClick(View view);
		String addFullPath(String name);
		boolean isRoot();
		boolean shouldShowSelectionUI();
		boolean isSelected(String fullPath);
		void checkedChanged(CompoundButton btn, boolean checked);
	}

	FileAdapter(adapter2Fragment bridge)
	{
		mBridge = bridge;
	}

	public void setEntries(List<RXPFileDirEntry> entries)
	{
		mEntries = entries;
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.ft_list_item, parent, false);

		return new ListEntryHolder(view, mBridge::itemClick, mBridge::itemLongClick, mBridge::checkedChanged);
	}
    /**
     * Sizes use 1024-based steps, so 1536 gives "1.50 KB". 1024*1024*1024 is 1073741824, which
     * still fits in an int. Decimals follow the default locale.
     */
    static String genSizeInfo(long size)
    {
        if (size < 1024)
            return String    .format("%d B", size);
        if (size < (1024 * 1024))
            return String.format("%.2f KB", (double)size / 1024);
        if (size < (1024 * 1024 * 1024))
            return String.format("%.2f MB", (double)size / (1024*1024));
        return String.format("%.2f GB", (double)size / (1024*1024*1024));
    }

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int _position)
	{
		// The position is read from the holder rather than from the passed argument.
		int position = holder.getAdapterPosition();
		ListEntryHolder llh = (ListEntryHolder)holder;

		ListEntryHolder.cellType cellType = ListEntryHolder.cellType.file;
		RXPFileDirEntry entry = mEntries.get(position);

		String fname = entry.name().jString();
		// Only plain files get a real size and extension. Directories and links show "0 B" and
		// "unknown".
		long fileSize = 0;
		String fileExtension = "unknown";

		// entry type 1 is a directory, 3 is a symlink, anything else is a file
		if (entry.type() == RXPFileDirEntry.RXPFileType_Directory)
			cellType = ListEntryHolder.cellType.dir;
		else if (entry.type() == RXPFileDirEntry.RXPFileType_SymbolicLink)
		{
			// A symlink whose target type is 1 is drawn as a linked directory. Any other target is
			// drawn as a generic link.
			if (entry.symlinkTargetType() == RXPFileDirEntry.RXPFileType_Directory)
				cellType = ListEntryHolder.cellType.linkDir;
			else
				cellType = ListEntryHolder.cellType.linkGeneric;
		}
		else
		{
			cellType = ListEntryHolder.cellType.file;
			fileSize = entry.size();
			fileExtension = entry.name().pathExtension().jString();
		}
		String sizeInfo = genSizeInfo(fileSize);

		llh.itemView.setTag(entry);
		// The radio button is tagged with the full path, the same key given to isSelected. The row
		// itself is tagged with the entry.
		String name = mBridge.addFullPath(entry.name().jString());
		llh.radioButton.setTag(name);

		llh.tuneUI(cellType, fname, sizeInfo, fileExtension, mBridge.shouldShowSelectionUI(), mBridge.isSelected(name));

		// hide divider for last item
		if (position+1 == getItemCount())
			llh.divider.setVisibility(View.GONE);
		else
			llh.divider.setVisibility(View.VISIBLE);
	}

	@Override
	public int getItemCount()
	{
		if (mEntries == null)
			return 0;
		return mEntries.size();
	}
}
