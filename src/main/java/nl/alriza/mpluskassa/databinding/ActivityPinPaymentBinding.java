/*
 * Holds final references to the views of the activity_pin_payment layout that have an id:
 * cashierDisplay, a scroll view, the abort and exit buttons, and the layouts that hold the
 * confirmation and recovery buttons. Instances are made by the static inflate and bind methods,
 * which pass R.layout.activity_pin_payment to ViewDataBinding. The forms without a component
 * argument use DataBindingUtil's default component, and the forms that take one are marked
 * deprecated.
 */
package nl.alriza.mpluskassa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import nl.alriza.mpluskassa.R;

public abstract class ActivityPinPaymentBinding extends ViewDataBinding {
  @NonNull
  public final Button abort;

  @NonNull
  public final LinearLayout btnAbortLayout;

  @NonNull
  public final LinearLayout btnDoneLayout;

  @NonNull
  public final LinearLayout btnGetConfirmationLayout;

  @NonNull
  public final Button btnInputGetConfirmationNo;

  @NonNull
  public final Button btnInputGetConfirmationYes;

  @NonNull
  public final LinearLayout btnRecoveryLayout;

  @NonNull
  public final Button btnRecoveryNotPaid;

  @NonNull
  public final Button btnRecoveryPaid;

  @NonNull
  public final Button btnRecoveryReprint;

  @NonNull
  public final RelativeLayout btns;

  @NonNull
  public final TextView cashierDisplay;

  @NonNull
  public final Button exit;

  @NonNull
  public final TextView experimenteel;

  @NonNull
  public final ScrollView scroll;

  /**
   * Fields are filled in the same alphabetical order in which they are declared. Callers must keep
   * exactly this order, because neighbouring parameters such as btnInputGetConfirmationNo and
   * btnInputGetConfirmationYes share a type, and a swap would still compile.
   */
  protected ActivityPinPaymentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button abort, LinearLayout btnAbortLayout, LinearLayout btnDoneLayout,
      LinearLayout btnGetConfirmationLayout, Button btnInputGetConfirmationNo,
      Button btnInputGetConfirmationYes, LinearLayout btnRecoveryLayout, Button btnRecoveryNotPaid,
      Button btnRecoveryPaid, Button btnRecoveryReprint, RelativeLayout btns,
      TextView cashierDisplay, Button exit, TextView experimenteel, ScrollView scroll) {
    super(_bindingComponent, _root, _localFieldCount);
    this.abort = abort;
    this.btnAbortLayout = btnAbortLayout;
    this.btnDoneLayout = btnDoneLayout;
    this.btnGetConfirmationLayout = btnGetConfirmationLayout;
    this.btnInputGetConfirmationNo = btnInputGetConfirmationNo;
    this.btnInputGetConfirmationYes = btnInputGetConfirmationYes;
    this.btnRecoveryLayout = btnRecoveryLayout;
    this.btnRecoveryNotPaid = btnRecoveryNotPaid;
    this.btnRecoveryPaid = btnRecoveryPaid;
    this.btnRecoveryReprint = btnRecoveryReprint;
    this.btns = btns;
    this.cashierDisplay = cashierDisplay;
    this.exit = exit;
    this.experimenteel = experimenteel;
    this.scroll = scroll;
  }

  /**
   * attachToRoot decides whether the inflated tree is added to root or only takes its layout
   * params.
   */
  @NonNull
  public static ActivityPinPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPinPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPinPaymentBinding>inflateInternal(inflater, R.layout.activity_pin_payment, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPinPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPinPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the new views stay detached until the caller places
    // them in a parent.
    return ViewDataBinding.<ActivityPinPaymentBinding>inflateInternal(inflater, R.layout.activity_pin_payment, null, false, component);
  }

  /**
   * For a view tree already inflated from activity_pin_payment, using the default component.
   */
  public static ActivityPinPaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPinPaymentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding is created for the view, and the result is cast to this
    // class.
    return (ActivityPinPaymentBinding)bind(component, view, R.layout.activity_pin_payment);
  }
}
