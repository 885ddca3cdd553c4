package com.evnezo.android.remotix.UI.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.crashreporter.MemLog;

/**
 * Dialog whose layout, texts, fields, buttons and callbacks all come from a GenericDialogModel.
 * Each model style has its own layout.
 */
public class GenericDialogFragment extends DialogFragment {
    private static final String TAG = "GenericDialogFragment";

    private GenericDialogModel model;
    public GenericDialogModel model() {
        return model;
    }

    /**
     * The framework recreates fragments through this constructor. On that path model stays null,
     * and onCreateView dismisses the dialog.
     */
    public GenericDialogFragment() {
        MemLog.d(TAG, "empty ctr");
    }

    public static GenericDialogFragment get(GenericDialogModel model) {
        MemLog.d(TAG, "static get");
        GenericDialogFragment frag = new GenericDialogFragment();
        // The model is never written to a Bundle. Retaining the instance is what keeps it across
        // configuration changes.
        frag.setRetainInstance(true);
        frag.model = model;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MemLog.d(TAG, "onCreateView with " + (savedInstanceState == null ? "NULL bundle" : "NOT NULL bundle"));

        // There is nothing to render without a model, so the dialog closes instead of showing an
        // empty window.
        if (model == null) {
            MemLog.d(TAG, "null model in onCreateView");
            dismiss();
            return null;
        }

        // Must run before the dialog gets its content view, which DialogFragment sets after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = null;
        switch (model.style()) {
            case oldSchool:
                rootView = inflater.inflate(R.layout.dialog_generic, container, false);
                break;
            case newFS:
                rootView = inflater.inflate(R.layout.dialog_fs, container, false);
                break;
        }

        // Views a layout lacks stay null. applyModel null-checks only the title root, dividers,
        // rubber root, fake background and bottom spacing, so every other id must exist in both
        // layouts.
        findViews(rootView);

        applyModel();

        Window window = getDialog().getWindow();
        if (window != null) {
            int flags = 0;
            // The keyboard is forced open only on first creation, not when the view is rebuilt
            // from saved state.
            if (savedInstanceState == null && model.wannaKeyboard()) {
                // Turn on the keyboard
                flags |= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                ;
            }
            if (model.style() == GenericDialogModel.style.newFS) {
                flags |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            }
            // The window's soft input mode is left as it was when neither flag applies.
            if (flags != 0) {
                window.setSoftInputMode(flags);
            }
        }

        return rootView;
    }

    public View dialogTitleRoot;
    public View dialogRubberRoot;
    public View dialogContentRoot;
    public View dialogTopDivider;
    public TextView dialogTitle;
    public View dialogFakeFSBG;
    public View dialogBottomSpacing;
    public TextView dialogMessage;
    public EditText dialogEditText1;
    public EditText dialogEditText2;
    public EditText dialogEditText3;
    public TextInputLayout dialogEditTextLayout1;
    public TextInputLayout dialogEditTextLayout2;
    public TextInputLayout dialogEditTextLayout3;
    public CompoundButton dialogFlag;
    public ListView dialogList;
    public View dialogButtonsRoot;
    public View dialogBottomDivider;

    public Button dialogButton1;
    public Button dialogButton2;
    public Button dialogButton3;

    /**
     * Runs on every view creation, so each field points at the current view, not at one from
     * before a configuration change.
     */
    private void findViews(final View rootView) {
        dialogTitleRoot = rootView.findViewById(R.id.dialogTitleRoot);
        dialogRubberRoot = rootView.findViewById(R.id.dialogRubberRoot);
        dialogTopDivider = rootView.findViewById(R.id.dialogTopDivider);
        dialogTitle = rootView.findViewById(R.id.dialogTitle);
        dialogFakeFSBG = rootView.findViewById(R.id.dialogFakeFSBG);
        dialogBottomSpacing = rootView.findViewById(R.id.dialogBottomSpacing);
        dialogContentRoot = rootView.findViewById(R.id.dialogContentRoot);
        dialogMessage = rootView.findViewById(R.id.dialogMessage);
        dialogEditText1 = rootView.findViewById(R.id.dialogEditText1);
        dialogEditText2 = rootView.findViewById(R.id.dialogEditText2);
        dialogEditText3 = rootView.findViewById(R.id.dialogEditText3);
        dialogEditTextLayout1 = rootView.findViewById(R.id.dialogEditTextLayout1);
        dialogEditTextLayout2 = rootView.findViewById(R.id.dialogEditTextLayout2);
        dialogEditTextLayout3 = rootView.findViewById(R.id.dialogEditTextLayout3);
        dialogFlag = rootView.findViewById(R.id.dialogFlag);
        dialogList = rootView.findViewById(R.id.dialogList);
        dialogButtonsRoot = rootView.findViewById(R.id.dialogButtonsRoot);
        dialogBottomDivider = rootView.findViewById(R.id.dialogBottomDivider);
        dialogButton1 = rootView.findViewById(R.id.dialogButton1);
        dialogButton2 = rootView.findViewById(R.id.dialogButton2);
        dialogButton3 = rootView.findViewById(R.id.dialogButton3);
    }

    private void applyModel() {
        if (dialogTitleRoot != null) {
            dialogTitleRoot.setVisibility(model.shouldShowTitle() ? View.VISIBLE : View.GONE);
        }

        if (dialogTopDivider != null) {
            // Needs both a title and showTopDivider, which setList turns on.
            dialogTopDivider.setVisibility(model.shouldShowTitle() && model.showTopDivider ? View.VISIBLE : View.GONE);
        }

        dialogTitle.setVisibility(model.shouldShowTitle() ? View.VISIBLE : View.GONE);
        if (model.shouldShowTitle()) {
            dialogTitle.setText(model.title);
        }

        if (model.message != null) {
            dialogMessage.setVisibility(View.VISIBLE);
            dialogMessage.setText(model.message);
        } else {
            dialogMessage.setVisibility(View.GONE);
        }

        if (dialogRubberRoot != null) {
            dialogRubberRoot.setVisibility(model.showRubberPart() ? View.VISIBLE : View.GONE);

            // The cast requires dialogRubberRoot's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogRubberRoot.getLayoutParams();
            // Shrinks the rubber part for short content, e.g. a weight of 1.0 becomes 0.4. The
            // weight comes fresh from inflation each time, so the division does not add up across
            // recreations.
            if (model.showRubberPart() && model.shortRubberContent()) {
                lp.weight /= 2.5;
            }
        }

        // Content root with all edit texts.
        if (model.shouldShowContentRoot()) {
            dialogContentRoot.setVisibility(View.VISIBLE);
            if (model.editText1Text != null) {
                dialogEditTextLayout1.setVisibility(View.VISIBLE);
                dialogEditText1.setText(model.editText1Text);
                dialogEditText1.setSelectAllOnFocus(true);
                dialogEditTextLayout1.setHint(model.editText1Hint);
                dialogEditText1.setInputType(model.editText1Type);
            } else {
                dialogEditTextLayout1.setVisibility(View.GONE);
            }
            if (model.editText2Text != null) {
                dialogEditTextLayout2.setVisibility(View.VISIBLE);
                dialogEditText2.setText(model.editText2Text);
                dialogEditText2.setSelectAllOnFocus(true);
                dialogEditTextLayout2.setHint(model.editText2Hint);
                dialogEditText2.setInputType(model.editText2Type);
            } else {
                dialogEditTextLayout2.setVisibility(View.GONE);
            }
            if (model.editText3Text != null) {
                dialogEditTextLayout3.setVisibility(View.VISIBLE);
                dialogEditText3.setText(model.editText3Text);
                dialogEditText3.setSelectAllOnFocus(true);
                dialogEditTextLayout3.setHint(model.editText3Hint);
                dialogEditText3.setInputType(model.editText3Type);
            } else {
                dialogEditTextLayout3.setVisibility(View.GONE);
            }

            // default button setup
            if (model.btnText3 != null) {
                if (model.editText3Text != null) {
                    turnIMEActionDONE(dialogEditText3);
                } else if (model.editText2Text != null) {
                    turnIMEActionDONE(dialogEditText2);
                } else if (model.editText1Text != null) {
                    turnIMEActionDONE(dialogEditText1);
                }
            }

            // Flag
            if (model.flagText != null) {
                dialogFlag.setVisibility(View.VISIBLE);
                dialogFlag.setText(model.flagText);
                dialogFlag.setChecked(model.flagChecked);
                if (model.flagChangeListener != null) {
                    // The checked state is set before the listener is attached, so the initial
                    // state does not fire it.
                    dialogFlag.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        model.flagChangeListener.onAction(GenericDialogFragment.this);
                    });
                }
            } else {
                dialogFlag.setVisibility(View.GONE);
            }
        } else { // if shouldShowContentRoot()
            dialogContentRoot.setVisibility(View.GONE);
        }

        // Tuning list
        if (model.shouldShowList()) {
            dialogList.setVisibility(View.VISIBLE);
            tuneListItems();
        } else {
            dialogList.setVisibility(View.GONE);
        }

        if (dialogBottomSpacing != null) {
            // The bottom spacing shows exactly when the rubber part is hidden.
            dialogBottomSpacing.setVisibility(model.showRubberPart() ? View.GONE : View.VISIBLE);
        }

        // Tuning buttons
        if (model.shouldShowButtonsRoot()) {
            dialogButtonsRoot.setVisibility(View.VISIBLE);

            if (dialogBottomDivider != null) {
                dialogBottomDivider.setVisibility(model.showBottomDivider ? View.VISIBLE : View.GONE);
            }

            if (model.btnText1 != null) {
                dialogButton1.setVisibility(View.VISIBLE);
                dialogButton1.setText(model.btnText1);
                if (model.btn1Listener != null) {
                    dialogButton1.setOnClickListener(v -> model.btn1Listener.onAction(GenericDialogFragment.this));
                }
            } else {
                dialogButton1.setVisibility(View.GONE);
            }
            if (model.btnText2 != null) {
                dialogButton2.setVisibility(View.VISIBLE);
                dialogButton2.setText(model.btnText2);
                if (model.btn2Listener != null) {
                    dialogButton2.setOnClickListener(v -> model.btn2Listener.onAction(GenericDialogFragment.this));
                }
            } else {
                dialogButton2.setVisibility(View.GONE);
            }
            if (model.btnText3 != null) {
                dialogButton3.setVisibility(View.VISIBLE);
                dialogButton3.setText(model.btnText3);
                if (model.btn3Listener != null) {
                    dialogButton3.setOnClickListener(v -> model.btn3Listener.onAction(GenericDialogFragment.this));
                }
            } else {
                dialogButton3.setVisibility(View.GONE);
            }
        } else {
            dialogButtonsRoot.setVisibility(View.GONE);
        }

        if (dialogFakeFSBG != null) {
            if (model.cancelable) {
                // Only the newFS layout has this view. Every touch event on it, not just a tap,
                // calls cancelListener and is consumed. The dialog is not dismissed here.
                dialogFakeFSBG.setOnTouchListener((v, event) -> {
                    if (model.cancelListener != null) {
                        model.cancelListener.onAction(GenericDialogFragment.this);
                    }
                    return true;
                });
            }
        }

        // Controls back-press and outside-touch cancel. Those end up in onCancel, which calls
        // cancelListener.
        setCancelable(model.cancelable);

        if (model.aboutLogHook) {
            // A long press on the title opens the send-log dialog.
            dialogTitleRoot.setOnLongClickListener(v -> DialogStore.showSendLog());
        }
    }

    private void tuneListItems() {
        ListAdapter adapter = null;

        // The list item layout matches the dialog style.
        switch (model.style()) {
            case oldSchool:
                adapter = new ListAdapter(getActivity(), R.layout.dialog_generic_list_item, model.listEntries);
                break;
            case newFS:
                adapter = new ListAdapter(getActivity(), R.layout.dialog_fs_list_item, model.listEntries);
                break;
        }
        dialogList.setAdapter(adapter);

        if (model.shouldShowList()) {
            // The choice mode has to be set before setItemChecked, which does nothing under
            // CHOICE_MODE_NONE. Positions follow the order of listEntries.
            dialogList.setChoiceMode(model.listChoiceType.sdkConst);
            for (int i = 0 ; i < model.listEntries.length; ++i) {
                dialogList.setItemChecked(i, model.listEntries[i].selected);
            }

            if (model.listItemClickListener != null) {
                dialogList.setOnItemClickListener((parent, view, position, id) -> model.listItemClickListener.onClick(GenericDialogFragment.this, position));
            } else {
                // A tap changes which rows are checked; the rows are drawn again to show it.
                dialogList.setOnItemClickListener((parent, view, position, id) -> dialogList.invalidateViews());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (model == null) {
            return;
        }
        switch (model.style()) {
            case oldSchool:
                break;
            case newFS:
                Dialog dialog = getDialog();
                if (dialog != null) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // Fill the screen, either by layout params or by the activity's current size
                        if (RXApp.get().getResources().getBoolean(R.bool.dialog_fs_match_parent)) {
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            View v = getActivity().getWindow().getDecorView();
                            window.setLayout(v.getWidth(), v.getHeight());
                        }

                        // A transparent window background lets the layout's own background fill
                        // the screen.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MemLog.d(TAG, "onCancel");
        if (model != null && model.cancelListener != null) {
            model.cancelListener.onAction(this);
        }
    }

    @Override
    public void onDestroyView() {
        MemLog.d(TAG, "onDestroyView");
        // Keep the retained dialog from being dismissed along with its view
        Dialog dialog = getDialog();
        // With the dismiss message cleared, tearing down the view during a configuration change
        // does not reach onDismiss and remove the retained fragment.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    public void denyUserInput() {
        // All three layouts shake, hidden ones included.
        dialogEditTextLayout1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_shake));
        dialogEditTextLayout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_shake));
        dialogEditTextLayout3.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_shake));
    }

    private void turnIMEActionDONE(EditText edit) {
        edit.setImeActionLabel(model.btnText3, EditorInfo.IME_ACTION_DONE);
        edit.setOnEditorActionListener((v, actionId, event) -> {
            // The positive button fires on either the keyboard's DONE action or a hardware Enter
            // key's press; its release is taken and does nothing.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event != null &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && model.btn3Listener != null)
                    model.btn3Listener.onAction(this);
                return true;
            }
            return false;
        });
    }


    /**
     * Callbacks receive the fragment, so they can read its public views or dismiss it.
     */
    public interface ActionListener {
        void onAction(GenericDialogFragment genericDialogFragment);
    }

    public interface ListItemListener {
        void onClick(GenericDialogFragment genericDialogFragment, int position);
    }

}
