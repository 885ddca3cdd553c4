// Stand-in for the androidx.databinding runtime (databinding-runtime), which no package registry
// here serves. It holds only what the project's data-binding classes call.
package androidx.databinding;

/**
 * Carries instance binding adapters to the bindings. The project declares none, so it is empty;
 * the binding classes only pass it through, and it is null unless a caller supplies one.
 */
public interface DataBindingComponent {
}
