package com.evnezo.android.remotix.UI.Dialogs;

import android.text.InputType;
import android.widget.AbsListView;

/**
 * Holds everything a dialog shows. A null text hides its part, so every part is optional except
 * the layout style.
 */
public class GenericDialogModel {
    /**
     * oldSchool uses dialog_generic. newFS uses the full-screen dialog_fs with adjustPan.
     */
    enum style {
        oldSchool,
        newFS
    }

    public static final int TYPE_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    public static final int TYPE_PASSWORD_VISIBLE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    public static final int TYPE_NUMBER = InputType.TYPE_CLASS_NUMBER;

    String title;
    String message;
    boolean cancelable;

    // Adding optional stuf to model
    String flagText = null;
    String editText1Text = null;
    String editText2Text = null;
    String editText3Text = null;
    String editText1Hint = null;
    String editText2Hint = null;
    String editText3Hint = null;
    String btnText1 = null;
    String btnText2 = null;
    public String btnText3 = null;
    boolean showTopDivider = false;
    boolean showBottomDivider = false;
    /**
     * A flag added without an explicit state would start checked, but both addFlagView overloads
     * set the state.
     */
    boolean flagChecked = true;
    boolean aboutLogHook = false;

    // Adding listeners
    GenericDialogFragment.ActionListener cancelListener = null;
    GenericDialogFragment.ActionListener btn1Listener = null;
    GenericDialogFragment.ActionListener btn2Listener = null;
    GenericDialogFragment.ActionListener btn3Listener = null;
    GenericDialogFragment.ActionListener flagChangeListener = null;
    GenericDialogFragment.ListItemListener listItemClickListener;

    // List
    public enum choiceType {
        noChoice(AbsListView.CHOICE_MODE_NONE), singleChoice(AbsListView.CHOICE_MODE_SINGLE),
        multiChoice(AbsListView.CHOICE_MODE_MULTIPLE);

        public final int sdkConst;
        choiceType(int sdkConst) {
            this.sdkConst = sdkConst;
        }
    }

    choiceType listChoiceType = null;
    ListEntry[] listEntries = null;

    /**
     * Fields that were never added keep this type, but it is applied only when the field's text is
     * non-null.
     */
    int editText1Type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    int editText2Type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    int editText3Type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    private style mStyle;


    public GenericDialogModel(String title, String message, boolean cancelable) {
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        this.mStyle = style.oldSchool;
    }

    public static GenericDialogModel makeWithNewStyle(String title, String message, boolean cancelable) {
        GenericDialogModel m = new GenericDialogModel(title, message, cancelable);
        m.mStyle = style.newFS;
        return m;
    }

    /**
     * Turns on the long-press on the title that opens the send-log dialog.
     */
    public void makeItSpecial() {
        aboutLogHook = true;
    }

    public style style() {
        return mStyle;
    }

    // *** Creation
    // Basic
    public void setOnCancelListener(GenericDialogFragment.ActionListener listener) {
        cancelListener = listener;
    }

    // EditTexts
    public void addEditText1(String content, String hint, int editTextype) {
        editText1Text = content;
        editText1Hint = hint;
        editText1Type = editTextype;
    }

    public void addEditText2(String content, String hint, int editTextype) {
        editText2Text = content;
        editText2Hint = hint;
        editText2Type = editTextype;
    }

    public void addEditText3(String content, String hint, int editTextype) {
        editText3Text = content;
        editText3Hint = hint;
        editText3Type = editTextype;
    }

    // Flag
    public void addFlagView(String flagText, boolean state) {
        this.flagText = flagText;
        this.flagChecked = state;
    }

    public void addFlagView(String flagText, boolean state, GenericDialogFragment.ActionListener changeStateListener) {
        addFlagView(flagText, state);
        this.flagChangeListener = changeStateListener;
    }

    // Buttons
    public void addPositiveBTN(String text, GenericDialogFragment.ActionListener listener) {
        btnText3 = text;
        btn3Listener = listener;
    }

    public void addNegativeBTN(String text, GenericDialogFragment.ActionListener listener) {
        btnText1 = text;
        btn1Listener = listener;
    }

    public void addNeutralBTN(String text, GenericDialogFragment.ActionListener listener) {
        btnText2 = text;
        btn2Listener = listener;
    }

    // List
    public void setList(ListEntry[] entries, choiceType choiceTypeValue, GenericDialogFragment.ListItemListener clickListener) {
        listEntries = entries;
        listChoiceType = choiceTypeValue;
        listItemClickListener = clickListener;
        showTopDivider = true;
        showBottomDivider = true;
    }


    // *** Supportive reading
    boolean shouldShowTitle() {
        return title != null;
    }

    boolean shouldShowContentRoot() {
        return flagText != null || editText1Text != null || editText2Text != null || editText3Text != null;
    }

    boolean shouldShowList() {
        return listEntries != null;
    }

    boolean showRubberPart() {
        return shouldShowList() || shouldShowContentRoot();
    }

    boolean shouldShowButtonsRoot() {
        return btnText1 != null || btnText2 != null || btnText3 != null;
    }

    /**
     * Only edit texts ask for the keyboard; a flag alone does not.
     */
    boolean wannaKeyboard() {
        return editText1Text != null || editText2Text != null || editText3Text != null;
    }

    /**
     * Short means a list of at most 3 entries, or fewer than 3 content items. For example, two
     * edit texts plus a flag make 3, which is not short.
     */
    boolean shortRubberContent() {
        boolean shouldShow = false;
        if (shouldShowList()) {
            shouldShow = listEntries.length > 3 ? false : true;
        } else if (shouldShowContentRoot()) {
            int items = 0;
            if (editText1Text != null) {++items;}
            if (editText2Text != null) {++items;}
            if (editText3Text != null) {++items;}
            if (flagText != null) {++items;}
            shouldShow = items < 3 ? true : false;
        }

        return shouldShow;
    }
}
