// Stand-in for the androidx.databinding runtime (databinding-runtime), which no package registry
// here serves. It holds only what the project's data-binding classes call.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of the generated binding classes: keeps the root view, finds the bound views in the
 * inflated tree, and runs executeBindings on the main thread after a rebind is requested.
 */
public abstract class ViewDataBinding {

    private static final String BINDING_TAG_PREFIX = "binding_";

    /**
     * Root view to its binding, filled by setRootTag, so binding a view twice returns the first
     * binding. The value is weak because the binding holds the root, which is the key.
     */
    private static final Map<View, WeakReference<ViewDataBinding>> sBindingsByRoot =
            new WeakHashMap<>();

    private final View mRoot;

    /** The binding that includes this one, or null. Rebinds are left to it. */
    private ViewDataBinding mContainingBinding;

    /** Guarded by this. */
    private boolean mPendingRebind;

    /** Kept for the contract; these bindings observe no LiveData, so nothing reads it yet. */
    private LifecycleOwner mLifecycleOwner;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /**
     * @param bindingComponent passed on by the generated classes; mapBindings receives it again
     *                         for included layouts, so it is not kept here
     * @param localFieldCount  the number of observed fields; nothing is observed through this
     *                         stand-in, so it is unused
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    /** Marks everything dirty and requests a rebind. */
    public abstract void invalidateAll();

    /** True while some binding expression has not been applied to the views. */
    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, @Nullable Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Applies the dirty binding expressions to the views; always called on the main thread. */
    protected abstract void executeBindings();

    /** The outermost view of the layout this binding was made for. */
    @NonNull
    public View getRoot() {
        return mRoot;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    /** Makes this binding responsible for rebinding the binding of an included layout. */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.mContainingBinding = this;
        }
    }

    /** Records that this binding belongs to the root view, so the view can be bound only once. */
    protected void setRootTag(View view) {
        synchronized (sBindingsByRoot) {
            // The library keeps the binding as a tag on the root view under its own id. This stub
            // keeps it in a static weak map instead and leaves the view's tags untouched.
            sBindingsByRoot.put(view, new WeakReference<>(this));
        }
    }

    /** Binding recorded for a root view by setRootTag, or null. */
    @Nullable
    static ViewDataBinding getBinding(View root) {
        synchronized (sBindingsByRoot) {
            WeakReference<ViewDataBinding> ref = sBindingsByRoot.get(root);
            return ref == null ? null : ref.get();
        }
    }

    /**
     * Schedules executeBindings on the main thread. An included binding hands the request to the
     * binding that includes it, whose executeBindings runs the included one through
     * executeBindingsOn.
     */
    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // Unlike the library, this stub does not wait for a started lifecycle owner and does not
        // schedule through Choreographer. It posts straight to a main-looper Handler, so the
        // rebind runs the next time the main looper runs.
        new Handler(Looper.getMainLooper()).post(mRebindRunnable);
    }

    /**
     * This is private here and has no guard against being called while bindings are already
     * executing, unlike the library's public executePendingBindings.
     */
    private void executePendingBindings() {
        if (mContainingBinding != null) {
            mContainingBinding.executePendingBindings();
        } else {
            executeBindingsOn(this);
        }
    }

    /** Runs the bindings of other (an included binding) if it has pending work. */
    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other.hasPendingBindings()) {
            other.executeBindings();
        }
    }

    /** Inflates the layout and builds its binding; see DataBindingUtil.inflate. */
    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(
            @NonNull LayoutInflater inflater, int layoutId, @Nullable ViewGroup parent,
            boolean attachToParent, @Nullable Object bindingComponent) {
        return (T) DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    /** Builds the binding of layoutId for its inflated root view; see DataBindingUtil.bind. */
    protected static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, root, layoutId);
    }

    /**
     * Finds the views of one layout. Returns an array of numBindings where index 0 is root, a view
     * tagged "binding_N" is at N, a view whose id viewsWithIds maps to N is at N, and the binding
     * of an included layout is at the index given for it by includes. Included layouts are looked
     * for among the direct children of the view their setIncludes index names; such a child is
     * recognised by its root tag "layout.../NAME_N", where NAME is the included layout's name, and
     * its subtree belongs to its own binding and is not searched here.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view,
            Object[] bindings, IncludedLayouts includes, SparseIntArray viewsWithIds,
            boolean isRoot) {
        int index = -1;
        Object tag = view.getTag();
        if (isRoot) {
            index = 0;
        } else if (tag instanceof String && ((String) tag).startsWith(BINDING_TAG_PREFIX)) {
            index = Integer.parseInt(((String) tag).substring(BINDING_TAG_PREFIX.length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0) {
            if (index >= bindings.length) {
                throw new IllegalStateException("View " + view + " maps to index " + index
                        + " but the layout has only " + bindings.length + " bindings");
            }
            if (bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (index >= 0 && includes != null
                    && bindIncluded(bindingComponent, child, bindings, includes, index)) {
                continue;
            }
            mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
        }
    }

    /** Binds child if it is the root of a layout included into the view at parentIndex. */
    private static boolean bindIncluded(DataBindingComponent bindingComponent, View child,
            Object[] bindings, IncludedLayouts includes, int parentIndex) {
        if (parentIndex >= includes.layouts.length || includes.layouts[parentIndex] == null) {
            return false;
        }
        String name = includedLayoutName(child.getTag());
        if (name == null) {
            return false;
        }
        String[] layouts = includes.layouts[parentIndex];
        for (int j = 0; j < layouts.length; j++) {
            if (layouts[j].equals(name)) {
                int index = includes.indexes[parentIndex][j];
                if (bindings[index] == null) {
                    bindings[index] = DataBindingUtil.bind(bindingComponent, child,
                            includes.layoutIds[parentIndex][j]);
                }
                return true;
            }
        }
        return false;
    }

    /** "layout-large/guard_activity_core_0" gives "guard_activity_core"; other tags give null. */
    @Nullable
    private static String includedLayoutName(Object tag) {
        if (!(tag instanceof String) || !((String) tag).startsWith("layout")) {
            return null;
        }
        String s = (String) tag;
        int slash = s.indexOf('/');
        int underscore = s.lastIndexOf('_');
        return slash < 0 || underscore <= slash ? null : s.substring(slash + 1, underscore);
    }

    /** The layouts included into each bound view group of a layout, by that group's index. */
    public static class IncludedLayouts {
        private final String[][] layouts;
        private final int[][] indexes;
        private final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        /**
         * @param index     the index of the view group the layouts are included into
         * @param layouts   the included layout names
         * @param indexes   the index of each included binding
         * @param layoutIds the layout resource id of each included layout
         */
        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
