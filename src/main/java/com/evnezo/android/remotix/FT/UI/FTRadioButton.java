/*
 * A radio button used as a per-row toggle in the file list. It remembers the listener it is given,
 * so setCheckedSilent can detach it, change the state and attach it again. toggle flips the state,
 * so a tap on a checked button clears it.
 */
package com.evnezo.android.remotix.FT.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The selection mark of a file row. Unlike a plain radio button a tap also unchecks it, and the
 * list sets its state with setCheckedSilent, which does not call the listener.
 */
public class FTRadioButton extends AppCompatRadioButton {
    private CompoundButton.OnCheckedChangeListener mListener;

    public FTRadioButton(Context context) {
        super(context);
    }

    public FTRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FTRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Remembered so that setCheckedSilent can put this same listener back after detaching it.
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void toggle() {
        // RadioButton's own toggle only ever checks; flipping here is what lets a second tap
        // uncheck.
        setChecked(!isChecked());
    }

    /**
     * Sets the checked state without telling the listener.
     */
    public void setCheckedSilent(boolean checked) {
        // Calls super directly so that mListener is not overwritten with null. Rebinding a row
        // this way keeps the listener from reporting a change the user did not make.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }
}
