package com.evnezo.android.remotix.UserInput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import com.evnezo.crashreporter.MemLog;

/**
 * EditText that passes IME commit and compose text to a listener set through setICListener.
 */
public class EditTextWithCB extends AppCompatEditText {

    private RXInputConnectionWrapper.Callbacks mCallbacks;

    public void setICListener(RXInputConnectionWrapper.Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public EditTextWithCB(Context context) {
        super(context);
    }

    public EditTextWithCB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithCB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every new input connection gets wrapped. mCallbacks is read on each event, so a listener set
     * after the connection exists still receives text. While it is null, events are not passed on.
     */
    @Override
    public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
        MemLog.d("EditTextWithCB", "onCreateInputConnection");
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        return new RXInputConnectionWrapper(ic, true, new RXInputConnectionWrapper.Callbacks() {
            @Override
            public void ICCommit(CharSequence text) {
                if (mCallbacks != null)
                    mCallbacks.ICCommit(text);
            }

            @Override
            public void ICCompose(CharSequence text) {
                if (mCallbacks != null)
                    mCallbacks.ICCompose(text);
            }
        });
    }

}
