package com.evnezo.android.remotix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Variant whose ConstraintLayout root is dialogFakeFSBG and which carries the four guidelines.
 * Core is included as in the FrameLayout variant.
 */
public class GuardActivityBindingLargeImpl extends GuardActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 the included core, and 2 to 5 the guidelines in the order
        // registered below.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"guard_activity_core"},
            new int[] {1},
            new int[] {com.evnezo.android.remotix.R.layout.guard_activity_core});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.glVL, 2);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.glVR, 3);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.glHT, 4);
        sViewsWithIds.put(com.evnezo.android.remotix.R.id.glHB, 5);
    }

    public GuardActivityBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private GuardActivityBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Guideline arguments follow the base constructor order (HB, HT, VL, VR), which reads
        // slots 5, 4, 2, 3.
        super(bindingComponent, root, 1
            , (com.evnezo.android.remotix.databinding.GuardActivityCoreBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            );
        // Clearing the tag stops the root from being mapped again. setRootTag lets the binding be
        // found from its view.
        this.dialogFakeFSBG.setTag(null);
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
     * executeBindings. Pending core work also counts.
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
        // Flags are cleared under the lock; then core executes its own bindings.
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
