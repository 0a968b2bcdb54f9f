/*
 * Maps the app's three data-bound layouts to their binding classes. A layout resource id is first
 * turned into a local constant from 1 to 3 through INTERNAL_LAYOUT_ID_LOOKUP, and the root view's
 * tag must then equal that layout's "layout/<name>_0" string. getLayoutId does the reverse lookup
 * from tag to resource id. Lookups for other layouts and libraries go through collectDependencies.
 */
package nl.alriza.mpluskassa;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alriza.mpluskassa.databinding.ActivityPayExtendedBindingImpl;
import nl.alriza.mpluskassa.databinding.ActivityPinPaymentBindingImpl;
import nl.alriza.mpluskassa.databinding.ButtonlayoutTabgroupFragmentBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYPAYEXTENDED = 1;

  private static final int LAYOUT_ACTIVITYPINPAYMENT = 2;

  private static final int LAYOUT_BUTTONLAYOUTTABGROUPFRAGMENT = 3;

  /**
   * SparseIntArray.get returns 0 for keys it does not hold, which is why the local constants start
   * at 1 and the callers test for > 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(nl.alriza.mpluskassa.R.layout.activity_pay_extended, LAYOUT_ACTIVITYPAYEXTENDED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(nl.alriza.mpluskassa.R.layout.activity_pin_payment, LAYOUT_ACTIVITYPINPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(nl.alriza.mpluskassa.R.layout.buttonlayout_tabgroup_fragment, LAYOUT_BUTTONLAYOUTTABGROUPFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layouts not in the table fall through and return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // A tag that does not match exactly, for example one with a suffix other than _0, throws
        // IllegalArgumentException rather than returning null.
        case  LAYOUT_ACTIVITYPAYEXTENDED: {
          if ("layout/activity_pay_extended_0".equals(tag)) {
            return new ActivityPayExtendedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_extended is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPINPAYMENT: {
          if ("layout/activity_pin_payment_0".equals(tag)) {
            return new ActivityPinPaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pin_payment is invalid. Received: " + tag);
        }
        case  LAYOUT_BUTTONLAYOUTTABGROUPFRAGMENT: {
          if ("layout/buttonlayout_tabgroup_fragment_0".equals(tag)) {
            return new ButtonlayoutTabgroupFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for buttonlayout_tabgroup_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here has a multi-view binding, so after the tag check this overload always
      // returns null; an untagged first view still throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Null and unknown tags both give 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is present; any other id gives null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Delegates to the base-adapters mapper from the data-binding library for layouts this class
    // does not know.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_pay_extended_0", nl.alriza.mpluskassa.R.layout.activity_pay_extended);
      sKeys.put("layout/activity_pin_payment_0", nl.alriza.mpluskassa.R.layout.activity_pin_payment);
      sKeys.put("layout/buttonlayout_tabgroup_fragment_0", nl.alriza.mpluskassa.R.layout.buttonlayout_tabgroup_fragment);
    }
  }
}
