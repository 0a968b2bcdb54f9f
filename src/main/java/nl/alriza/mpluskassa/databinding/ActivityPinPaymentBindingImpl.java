/*
 * Lays out the PIN payment screen for binding: a static table assigns each of 15 identified views
 * a slot, mapBindings fills a 16-slot array with slot 0 as the root RelativeLayout, and the
 * constructor passes the slots to the parent's typed fields. The layout has no variables or
 * observable fields, so a rebind only clears the dirty flag that invalidateAll sets.
 */
package nl.alriza.mpluskassa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import nl.alriza.mpluskassa.R;

public class ActivityPinPaymentBindingImpl extends ActivityPinPaymentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The slot numbers here must match the indexes the private constructor reads back; for
        // example, R.id.abort lands in slot 12 and is passed as the first Button argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.experimenteel, 1);
        sViewsWithIds.put(R.id.scroll, 2);
        sViewsWithIds.put(R.id.cashierDisplay, 3);
        sViewsWithIds.put(R.id.btns, 4);
        sViewsWithIds.put(R.id.btnDoneLayout, 5);
        sViewsWithIds.put(R.id.exit, 6);
        sViewsWithIds.put(R.id.btnRecoveryLayout, 7);
        sViewsWithIds.put(R.id.btnRecoveryReprint, 8);
        sViewsWithIds.put(R.id.btnRecoveryPaid, 9);
        sViewsWithIds.put(R.id.btnRecoveryNotPaid, 10);
        sViewsWithIds.put(R.id.btnAbortLayout, 11);
        sViewsWithIds.put(R.id.abort, 12);
        sViewsWithIds.put(R.id.btnGetConfirmationLayout, 13);
        sViewsWithIds.put(R.id.btnInputGetConfirmationNo, 14);
        sViewsWithIds.put(R.id.btnInputGetConfirmationYes, 15);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityPinPaymentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the array size: slot 0 for the root plus slots 1 to 15 from the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the order of the parent constructor's parameters, not the slot order,
     * so each view reaches the field for its own id.
     */
    private ActivityPinPaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[15]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[8]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ScrollView) bindings[2]
            );
        // Slot 0 is the root view; it has no id entry in the table, so it is kept here rather than
        // in the parent.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag so it no longer marks the view as holding a binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a first rebind as soon as construction ends.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because this layout has nothing to bind except the
                // initial pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and ignores the value, so callers always get true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, a rebind only clears the dirty flag, so
            // hasPendingBindings then returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
