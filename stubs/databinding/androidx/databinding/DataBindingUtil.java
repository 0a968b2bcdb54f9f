// Stand-in for the androidx.databinding runtime DataBindingUtil: only the default component is used.
package androidx.databinding;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        // No default component is ever set in this app.
        return null;
    }
}
