package androidx.databinding;

/** What the data-binding compiler would generate: this app has no binding adapters needing a component. */
public interface DataBindingComponent {
}
