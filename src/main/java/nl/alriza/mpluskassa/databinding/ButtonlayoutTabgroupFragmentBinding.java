/*
 * Declares the typed view handles for the tab-group button-layout fragment and the static ways to
 * obtain them. The inflate overloads turn the buttonlayout_tabgroup_fragment layout into a
 * binding, and the bind overloads attach one to a view that is already inflated. Each overload
 * without a component argument forwards to the deprecated overload with the default data binding
 * component.
 */
package nl.alriza.mpluskassa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import nl.alriza.mpluskassa.R;

/**
 * Subclasses pass the resolved views to the constructor once; the fields are final, so callers
 * read them directly and never reassign them.
 */
public abstract class ButtonlayoutTabgroupFragmentBinding extends ViewDataBinding {
    @NonNull
    public final androidx.viewpager.widget.ViewPager buttonLayoutPager;
    @NonNull
    public final android.widget.ListView currentLine;
    @NonNull
    public final android.widget.LinearLayout layoutShowArticles;
    @NonNull
    public final android.widget.LinearLayout orderInformation;
    @NonNull
    public final android.widget.TextView orderRelation;
    @NonNull
    public final android.widget.TextView orderTotal;
    @NonNull
    public final androidx.viewpager.widget.PagerTabStrip pagertitle;
    /**
     * _localFieldCount is the number of observable fields the subclass tracks; it is handed to
     * ViewDataBinding unchanged.
     */
    protected ButtonlayoutTabgroupFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.viewpager.widget.ViewPager buttonLayoutPager, android.widget.ListView currentLine
        , android.widget.LinearLayout layoutShowArticles, android.widget.LinearLayout orderInformation
        , android.widget.TextView orderRelation, android.widget.TextView orderTotal
        , androidx.viewpager.widget.PagerTabStrip pagertitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonLayoutPager = buttonLayoutPager;
        this.currentLine = currentLine;
        this.layoutShowArticles = layoutShowArticles;
        this.orderInformation = orderInformation;
        this.orderRelation = orderRelation;
        this.orderTotal = orderTotal;
        this.pagertitle = pagertitle;
    }
    /**
     * Inflates into the given parent; attachToRoot decides whether the new view is added to that
     * parent or only uses its layout parameters.
     */
    @NonNull
    public static ButtonlayoutTabgroupFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ButtonlayoutTabgroupFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the fixed layout resource and returns the binding created for
        // it, cast to this type.
        return ViewDataBinding.<ButtonlayoutTabgroupFragmentBinding>inflateInternal(inflater, R.layout.buttonlayout_tabgroup_fragment, root, attachToRoot, component);
    }
    @NonNull
    public static ButtonlayoutTabgroupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ButtonlayoutTabgroupFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The null root and false attachToRoot make this the detached form of the four-argument
        // inflate.
        return ViewDataBinding.<ButtonlayoutTabgroupFragmentBinding>inflateInternal(inflater, R.layout.buttonlayout_tabgroup_fragment, null, false, component);
    }
    /**
     * Use this when the view tree already exists, for example when it came from a plain
     * LayoutInflater.
     */
    public static ButtonlayoutTabgroupFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ButtonlayoutTabgroupFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id passed here tells the binding lookup which binding class to build for the
        // view.
        return (ButtonlayoutTabgroupFragmentBinding)bind(component, view, R.layout.buttonlayout_tabgroup_fragment);
    }
}
