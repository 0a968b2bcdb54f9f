/*
 * Builds the tab-group fragment binding by giving six identified views slots 1 to 6, collecting
 * them with mapBindings into a 7-slot array, and passing them to the parent's fields. Slot 0 is
 * the root and becomes layoutShowArticles. With no variables, a rebind only clears the flag that
 * invalidateAll sets.
 */
package nl.alriza.mpluskassa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import nl.alriza.mpluskassa.R;

public class ButtonlayoutTabgroupFragmentBindingImpl extends ButtonlayoutTabgroupFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each slot number must match the index the private constructor reads; for example,
        // buttonLayoutPager sits in slot 5 and is the first view argument.
        sViewsWithIds.put(R.id.orderInformation, 1);
        sViewsWithIds.put(R.id.orderRelation, 2);
        sViewsWithIds.put(R.id.orderTotal, 3);
        sViewsWithIds.put(R.id.currentLine, 4);
        sViewsWithIds.put(R.id.buttonLayoutPager, 5);
        sViewsWithIds.put(R.id.pagertitle, 6);
    }

    public ButtonlayoutTabgroupFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 covers the root in slot 0 plus the six ids from the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ButtonlayoutTabgroupFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.viewpager.widget.ViewPager) bindings[5]
            , (android.widget.ListView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (androidx.viewpager.widget.PagerTabStrip) bindings[6]
            );
        // The root holds the layoutShowArticles field, so its tag is cleared through that field.
        this.layoutShowArticles.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit stands for the single initial bind this layout needs.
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
        // No variables are declared for this layout, so any id is accepted, the value is ignored,
        // and true is returned.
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
            // Nothing to evaluate, so a rebind only resets the flag and hasPendingBindings then
            // reports false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
