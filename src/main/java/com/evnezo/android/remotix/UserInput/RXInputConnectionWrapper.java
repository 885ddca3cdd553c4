package com.evnezo.android.remotix.UserInput;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class RXInputConnectionWrapper extends InputConnectionWrapper {

    public interface Callbacks {
        void ICCommit(CharSequence text);
        void ICCompose(CharSequence text);
    }
    private Callbacks mCallbacks;

    public RXInputConnectionWrapper(InputConnection target, boolean mutable, Callbacks callbacks) {
        super(target, mutable);
        mCallbacks = callbacks;
    }

    /**
     * Callbacks see committed text before it reaches the wrapped connection; a null callback
     * object is allowed.
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (mCallbacks != null)
            mCallbacks.ICCommit(text);
        return super.commitText(text, newCursorPosition);
    }

    /**
     * The composing text is reported the same way before it is passed on.
     */
    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (mCallbacks != null)
            mCallbacks.ICCompose(text);
        return super.setComposingText(text, newCursorPosition);
    }
}
