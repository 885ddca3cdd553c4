package com.evnezo.android.remotix.FT;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.FT.UI.FTRadioButton;
import com.evnezo.android.remotix.R;
import com.evnezo.remotix.client.RXPFTUtils;

/**
 * Holds one list row. Listeners are attached once here, and tuneUI rebinds the content each time
 * the holder is reused.
 */
public class ListEntryHolder extends RecyclerView.ViewHolder {
    private View root1;
    private View root2;
    private View rightRoot;
    View divider;

    private TextView name;
    private TextView info;
    private ImageView icLeft;
    private ImageView icDirContent;
    FTRadioButton radioButton;
    private boolean checkable = false;

    enum cellType {
        drive(R.drawable.ft_icon_disk),
        dir(R.drawable.ft_icon_folder),
        file(R.drawable.ft_icon_generic),
        linkDir(R.drawable.ft_icon_shortcut_folder),
        linkGeneric(R.drawable.ft_icon_shortcut_generic);

        int icn;

        cellType(int icn) {
            this.icn = icn;
        }
    }

    ListEntryHolder(View v, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super(v);

        root1 = v.findViewById(R.id.root1);
        root2 = v.findViewById(R.id.root2);
        rightRoot = v.findViewById(R.id.rightRoot);
        divider = v.findViewById(R.id.divider);

        name = v.findViewById(R.id.name);
        info = v.findViewById(R.id.info);
        icLeft = v.findViewById(R.id.left_icon);
        icDirContent = v.findViewById(R.id.right_icon);
        radioButton = v.findViewById(R.id.radio_button);
        radioButton.setOnCheckedChangeListener(onCheckedChangeListener);
        v.setOnClickListener(onClickListener);
        v.setOnLongClickListener(onLongClickListener);

    }

    /**
     * Rows are recycled, so every call first resets the optional views to GONE and then re-enables
     * the ones this type needs. Without the reset, a row would keep views from the row it last
     * showed. Each case sets the info visibility explicitly for the same reason.
     */
    public void tuneUI(cellType type, String text, String text2, String extension, boolean isSelectable, boolean isChecked) {
        name.setText(text);
        info.setText(text2);

        // set default properties:
        rightRoot.setVisibility(View.GONE);
        icDirContent.setVisibility(View.GONE);
        radioButton.setVisibility(View.GONE);

        // Starts from the type's own icon; only plain files may replace it below.
        int realResToSet = type.icn;


        switch (type) {
            case dir:
            case drive:
            case linkDir: {
                // dir contents:
                rightRoot.setVisibility(View.VISIBLE);
                icDirContent.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
                break;
            }

            case file: {
                info.setVisibility(View.VISIBLE);

                // A null or empty extension keeps the generic file icon.
                if (extension != null && !extension.isEmpty()) {

                    // file type code reported by RXPFTUtils for the extension
                    int suggestedIcon = RXPFTUtils.fileTypeByExtension(NString.stringWithJString(extension));
                    // Type codes outside 0–7 keep the icon already chosen.
                    switch (suggestedIcon) {
                        case RXPFTUtils.FileType_Archive: {
                            realResToSet = R.drawable.ft_icon_archive;
                            break;
                        }
                        case RXPFTUtils.FileType_Sound: {
                            realResToSet = R.drawable.ft_icon_sound;
                            break;
                        }
                        case RXPFTUtils.FileType_Code: {
                            realResToSet = R.drawable.ft_icon_code;
                            break;
                        }
                        case RXPFTUtils.FileType_Image: {
                            realResToSet = R.drawable.ft_icon_image;
                            break;
                        }
                        case RXPFTUtils.FileType_PDF: {
                            realResToSet = R.drawable.ft_icon_pdf;
                            break;
                        }
                        case RXPFTUtils.FileType_Text: {
                            realResToSet = R.drawable.ft_icon_text;
                            break;
                        }
                        case RXPFTUtils.FileType_Video: {
                            realResToSet = R.drawable.ft_icon_video;
                            break;
                        }
                        case RXPFTUtils.FileType_Generic: {
                            realResToSet = R.drawable.ft_icon_generic;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                break;
            }

            case linkGeneric: {
                info.setVisibility(View.GONE);
                break;
            }

        }

        this.checkable = isSelectable;

        // A selectable row shows the radio button in the right area instead of the
        // directory-content icon. This applies to directories as well.
        if (isSelectable) {
            rightRoot.setVisibility(View.VISIBLE);
            radioButton.setVisibility(View.VISIBLE);
            icDirContent.setVisibility(View.GONE);
        }

        // The checked state is set on every bind, so a recycled row never keeps the previous row's
        // check.
        radioButton.setCheckedSilent(isChecked);

        icLeft.setImageResource(realResToSet);
    }
}
