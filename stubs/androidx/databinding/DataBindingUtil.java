// Stand-in for the androidx.databinding runtime (databinding-runtime), which no package registry
// here serves. It holds only what the project's data-binding classes call.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.databinding.GuardActivityBindingImpl;
import com.evnezo.android.remotix.databinding.GuardActivityBindingLargeImpl;
import com.evnezo.android.remotix.databinding.GuardActivityCoreBindingImpl;

/**
 * Sets or inflates data-binding layouts and builds their bindings. Which binding class serves a
 * layout is decided in bind, from the layout id and the android:tag of the inflated root.
 */
public class DataBindingUtil {

    private DataBindingUtil() {
    }

    /** No default component is set in this app, so this is always null. */
    @Nullable
    public static DataBindingComponent getDefaultComponent() {
        // This is a fixed null in this stub, unlike the library, where setDefaultComponent sets a
        // component that this method then returns.
        return null;
    }

    /** Sets the activity's content view to layoutId and returns the binding of its root. */
    @NonNull
    public static <T extends ViewDataBinding> T setContentView(@NonNull Activity activity,
            int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            throw new IllegalStateException("No content view after setContentView");
        }
        return bind(getDefaultComponent(), content.getChildAt(content.getChildCount() - 1),
                layoutId);
    }

    /**
     * Inflates layoutId, attaching it to parent when asked, and returns the binding of the
     * inflated root. Layouts with a merge root are not supported.
     */
    static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
            @Nullable ViewGroup parent, boolean attachToParent,
            @Nullable DataBindingComponent component) {
        if (parent != null && attachToParent) {
            int before = parent.getChildCount();
            inflater.inflate(layoutId, parent, true);
            if (parent.getChildCount() != before + 1) {
                throw new IllegalStateException("Layout 0x" + Integer.toHexString(layoutId)
                        + " did not add exactly one root view");
            }
            return bind(component, parent.getChildAt(parent.getChildCount() - 1), layoutId);
        }
        return bind(component, inflater.inflate(layoutId, parent, false), layoutId);
    }

    /**
     * Returns the binding of root, the root view of layoutId: the one already made for it, or a
     * new one of the class its android:tag names.
     */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(@Nullable DataBindingComponent component,
            @NonNull View root, int layoutId) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        Object tag = root.getTag();
        if (layoutId == R.layout.guard_activity) {
            if ("layout/guard_activity_0".equals(tag)) {
                return (T) new GuardActivityBindingImpl(component, root);
            }
            if ("layout-large/guard_activity_0".equals(tag)) {
                return (T) new GuardActivityBindingLargeImpl(component, root);
            }
        } else if (layoutId == R.layout.guard_activity_core) {
            if ("layout/guard_activity_core_0".equals(tag)) {
                return (T) new GuardActivityCoreBindingImpl(component, root);
            }
        }
        // A layout id this stub does not know ends here with an exception. In the library, the
        // mapper gives null for a layout it does not know, and bind returns that null.
        throw new IllegalArgumentException("No binding for layout 0x"
                + Integer.toHexString(layoutId) + " with root tag " + tag);
    }
}
