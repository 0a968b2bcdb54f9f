// Stand-in for the androidx.databinding runtime interface of the same name (no members are used).
package androidx.databinding;

public interface DataBindingComponent {
}
