package com.evnezo.android.remotix.UI.Dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evnezo.android.remotix.R;

/**
 * Adapter for dialog rows built from ListEntry. The row layout must contain the text, right-root,
 * radio-button, check-box and image ids. Only the top divider may be absent.
 */
public class ListAdapter extends ArrayAdapter<ListEntry> {

    private int myResource = 0;

    public ListAdapter(Context context, int resource, ListEntry[] entries) {
        super(context, resource, entries);
        myResource = resource;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row must come from inflate(), since populate() reads the holder from the
        // view's tag.
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = inflate(parent);
        }
        // The list's checked rows, which the dialog's buttons read, show in the check boxes and
        // radio buttons.
        populate(position, listItemView, ((AbsListView) parent).isItemChecked(position));
        return listItemView;
    }

    private View inflate(@NonNull ViewGroup parent) {
       View listItemView;
       LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       listItemView = inflater.inflate(myResource, parent, false);

       listItemHolder holder = new listItemHolder();
       holder.textView = listItemView.findViewById(R.id.dialogListText);
       holder.rightRoot = listItemView.findViewById(R.id.dialogListRightRoot);
       holder.dividerTop = listItemView.findViewById(R.id.dialogListTopDivider);
       holder.dividerBottom = listItemView.findViewById(R.id.dialogListBottomDivider);
       holder.radioButton = listItemView.findViewById(R.id.dialogListRadioButton);
       holder.checkBox = listItemView.findViewById(R.id.dialogListCheckbox);
       holder.imageView = listItemView.findViewById(R.id.dialogListImage);
       listItemView.setTag(holder);
       return listItemView;
    }

    private void populate(int position, View listItemView, boolean checked) {
        ListEntry entry = getItem(position);
        listItemHolder holder = (listItemHolder) listItemView.getTag();
        holder.textView.setText(entry.text);

        // Each case sets every right-side view's visibility because recycled rows keep the
        // previous entry's state. justText hides only the parent, so its children's states do not
        // matter.
        switch (entry.type) {
            case justText: {
                holder.rightRoot.setVisibility(View.GONE);
                break;
            }
            case textCheckBox: {
                holder.rightRoot.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(checked);
                holder.imageView.setVisibility(View.GONE);
                break;
            }
            case textRadioButton: {
                holder.rightRoot.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.radioButton.setChecked(checked);
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                break;
            }
            case textImage: {
                holder.rightRoot.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);

                holder.imageView.setImageResource(entry.resourceID);
                break;
            }
        }

        // The top divider is optional in the layout. It shows only on the first row and is reset
        // on every bind so recycled rows lose it.
        if (holder.dividerTop != null) {
            holder.dividerTop.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
        }
    }

    protected static class listItemHolder {
        TextView textView;
        View rightRoot;
        View dividerTop;
        View dividerBottom;
        AppCompatRadioButton radioButton;
        AppCompatCheckBox checkBox;
        ImageView imageView;
    }
}
