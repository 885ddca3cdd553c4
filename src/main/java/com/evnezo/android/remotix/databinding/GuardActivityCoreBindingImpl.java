package com.evnezo.android.remotix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * LinearLayout root with eight views found by id and no includes.
 */
public class GuardActivityCoreBindingImpl extends GuardActivityCoreBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Nine slots: 0 is the root and 1 to 8 are the views in registration order. The
        // constructor reads them back by these indices.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.title, 1);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.message, 2);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.passwordIL, 3);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.passwordET, 4);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.bioSpace, 5);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.bioImage, 6);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.buttonReset, 7);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.buttonLogin, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public GuardActivityCoreBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private GuardActivityCoreBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.Space) bindings[5]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag stops the root from being mapped again. setRootTag lets the binding be
        // found from its view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single flag requests a full rebind; with no variables there is nothing else to
                // track.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Flags start with every bit set, so this reports pending work until the first
     * executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The empty switch means no field is observed, so changes are never reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Only clears the flags, because there are no view expressions to apply.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
