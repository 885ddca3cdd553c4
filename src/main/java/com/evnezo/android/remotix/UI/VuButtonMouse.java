package com.evnezo.android.remotix.UI;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button showing a mouse mode. Its icon, labels and checked state all come from the current
 * VuMouseMode.
 */
public class VuButtonMouse extends VuButton {

    /**
     * tuneUI runs inside the superclass constructor, before this initializer. The initializer then
     * resets the field to null, so currentState() supplies rightOFF lazily.
     */
    private VuMouseMode mCurrentState = null;

    public VuButtonMouse(Context context) {
        super(context);
    }

    public VuButtonMouse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VuButtonMouse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VuButtonMouse(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void tuneUI() {
        super.tuneUI();

        applyStateOnUI();
    }

    private void applyStateOnUI() {
        mImageView.setImageResource(currentState().imgRes);
        // Overwrites any labels set from XML attributes.
        mTextSmall = currentState().textSmall;
        mTextNormal = currentState().textNormal;
        mTextLarge = currentState().textLarge;
        updateTextLabel();
        // Checked state comes from the overridden isChecked, so the drawable state must be
        // refreshed here.
        refreshDrawableState();
    }

    public VuMouseMode currentState() {
        if (mCurrentState == null) mCurrentState = VuMouseMode.rightOFF;
        return mCurrentState;
    }

    public void restoreStateByID(int ID) {
        // An unknown ID yields null, which currentState() turns back into rightOFF.
        mCurrentState = VuMouseMode.findByID(ID);
        applyStateOnUI();
    }

    public boolean isChecked() {
        switch (currentState()) {
            case rightON:
            case middleON:
                return true;
            default:
                return false;
        }
    }

    public void notifyButtonSwitched() {
        mCurrentState = currentState().nxtStateAfterButtonClicked();
        applyStateOnUI();
    }

    public void notifyButtonUsed() {
        mCurrentState = currentState().nxtStateAfterMouseClicked();
        applyStateOnUI();
    }

}
