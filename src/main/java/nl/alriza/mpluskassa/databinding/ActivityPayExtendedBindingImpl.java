/*
 * Concrete binding for the extended pay screen: it locates the root and the 33 views with ids
 * once, hands them to the parent's fields and has no data expressions to evaluate. sViewsWithIds
 * gives each view id a slot in the bindings array, and mapBindings fills that array by walking the
 * view tree. The private constructor then casts each slot into the parent constructor's argument
 * list. The dirty flag still passes through invalidateAll, hasPendingBindings and executeBindings,
 * but a rebind only clears it.
 */
package nl.alriza.mpluskassa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alriza.mpluskassa.R;

public class ActivityPayExtendedBindingImpl extends ActivityPayExtendedBinding {

    /**
     * No other layouts are included, so mapBindings receives null for included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers must match the bindings indexes used in the constructor below. For example,
        // R.id.act_pay_payment_methods gets slot 12, and bindings[12] is passed as the first view,
        // actPayPaymentMethods. Slot 0 is kept for the root view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.paymentSelectionLayout, 1);
        sViewsWithIds.put(R.id.topbar, 2);
        sViewsWithIds.put(R.id.lblTotalTitle, 3);
        sViewsWithIds.put(R.id.lblTotal, 4);
        sViewsWithIds.put(R.id.linAanbetaald, 5);
        sViewsWithIds.put(R.id.lblAanbetaaldTitle, 6);
        sViewsWithIds.put(R.id.lblAanbetaald, 7);
        sViewsWithIds.put(R.id.lblRemainderTitle, 8);
        sViewsWithIds.put(R.id.lblRemainder, 9);
        sViewsWithIds.put(R.id.lblRoundingTitle, 10);
        sViewsWithIds.put(R.id.lblRounding, 11);
        sViewsWithIds.put(R.id.act_pay_payment_methods, 12);
        sViewsWithIds.put(R.id.txtInput, 13);
        sViewsWithIds.put(R.id.cmdSeven, 14);
        sViewsWithIds.put(R.id.cmdEight, 15);
        sViewsWithIds.put(R.id.cmdNine, 16);
        sViewsWithIds.put(R.id.cmdFour, 17);
        sViewsWithIds.put(R.id.cmdFive, 18);
        sViewsWithIds.put(R.id.cmdSix, 19);
        sViewsWithIds.put(R.id.cmdOne, 20);
        sViewsWithIds.put(R.id.cmdTwo, 21);
        sViewsWithIds.put(R.id.cmdThree, 22);
        sViewsWithIds.put(R.id.cmdBackspace, 23);
        sViewsWithIds.put(R.id.cmdZero, 24);
        sViewsWithIds.put(R.id.cmdComma, 25);
        sViewsWithIds.put(R.id.paymentButtons, 26);
        sViewsWithIds.put(R.id.cmdBack, 27);
        sViewsWithIds.put(R.id.cmdPay, 28);
        sViewsWithIds.put(R.id.paymentCompletionLayout, 29);
        sViewsWithIds.put(R.id.paymentResult, 30);
        sViewsWithIds.put(R.id.paycompl_buttonbar, 31);
        sViewsWithIds.put(R.id.savePaymentAbort, 32);
        sViewsWithIds.put(R.id.savePaymentRetry, 33);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityPayExtendedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 34 is the array size: slot 0 for the root plus slots 1 to 33 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private ActivityPayExtendedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields. The casts follow the parent's alphabetical parameter
        // order, so bindings[27] lands in cmdBack and bindings[13] in txtInput.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.Button) bindings[27]
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[25]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[18]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[24]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.Button) bindings[32]
            , (android.widget.Button) bindings[33]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[13]
            );
        // Slot 0 is the root LinearLayout. Its tag is cleared, and setRootTag marks root as
        // belonging to this binding.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag so that a first rebind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag in use; any nonzero value makes hasPendingBindings report
                // true until executeBindings clears it.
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
        // Returns true for every variableId without storing anything.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, executing the bindings only clears the flags.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
