package com.evnezo.android.remotix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Variant with a FrameLayout root. Only core is mapped; dialogFakeFSBG and the four guidelines are
 * null.
 */
public class GuardActivityBindingImpl extends GuardActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Two slots: 0 is the root and 1 is the included core, which is placed inside slot 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"guard_activity_core"},
            new int[] {1},
            new int[] {com.evnezo.android.remotix.R.layout.guard_activity_core});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public GuardActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private GuardActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1, because the core binding is observed as field 0.
        super(bindingComponent, root, 1
            , (com.evnezo.android.remotix.databinding.GuardActivityCoreBinding) bindings[1]
            , null
            , null
            , null
            , null
            , null
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clearing the tag stops the root from being mapped again. setRootTag lets the binding be
        // found from its view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 requests a full rebind. Core is invalidated too because it tracks its own
                // flags.
                mDirtyFlags = 0x2L;
        }
        core.invalidateAll();
        requestRebind();
    }

    /**
     * Flags start with every bit set, so this reports pending work until the first
     * executeBindings. Pending work in core also counts here.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (core.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, yet every id is reported as accepted.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        core.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCore((com.evnezo.android.remotix.databinding.GuardActivityCoreBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCore(com.evnezo.android.remotix.databinding.GuardActivityCoreBinding Core, int fieldId) {
        // Only a field 0 change from core sets dirty flag 0.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock so a concurrent invalidate is not lost; then
        // core executes its own bindings.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(core);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): core
        flag 1 (0x2L): null
    flag mapping end*/
}
