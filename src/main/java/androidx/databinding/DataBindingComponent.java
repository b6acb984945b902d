package androidx.databinding;

/**
 * The component passed to bindings; this app declares no binding adapters that need one.
 */
public interface DataBindingComponent {
}
