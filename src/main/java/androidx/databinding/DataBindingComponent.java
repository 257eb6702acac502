package androidx.databinding;

/**
 * The binding component that the data-binding compiler generates for an app. This app's bindings
 * use no adapter instances, so it has no members.
 */
public interface DataBindingComponent {
}
