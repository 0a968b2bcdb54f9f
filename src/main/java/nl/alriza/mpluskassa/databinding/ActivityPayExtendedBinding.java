/*
 * Holds final references to each view of the activity_pay_extended layout that has an id. With
 * these, screen code can reach the keypad buttons, the total, lblAanbetaald, remainder and
 * rounding labels, the payment method area and the completion panel without looking views up.
 * Instances come from the static inflate and bind methods, which end in ViewDataBinding with
 * R.layout.activity_pay_extended, and ActivityPayExtendedBindingImpl supplies the views through
 * the constructor. The inflate and bind forms without a component argument pass DataBindingUtil's
 * default component to the deprecated forms that take one.
 */
package nl.alriza.mpluskassa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import nl.alriza.mpluskassa.R;

public abstract class ActivityPayExtendedBinding extends ViewDataBinding {
  /**
   * Fields are declared in alphabetical order, not in layout order; ActivityPayExtendedBindingImpl
   * maps each one to its position in the layout.
   */
  @NonNull
  public final LinearLayout actPayPaymentMethods;

  @NonNull
  public final Button cmdBack;

  @NonNull
  public final Button cmdBackspace;

  @NonNull
  public final Button cmdComma;

  @NonNull
  public final Button cmdEight;

  @NonNull
  public final Button cmdFive;

  @NonNull
  public final Button cmdFour;

  @NonNull
  public final Button cmdNine;

  @NonNull
  public final Button cmdOne;

  @NonNull
  public final Button cmdPay;

  @NonNull
  public final Button cmdSeven;

  @NonNull
  public final Button cmdSix;

  @NonNull
  public final Button cmdThree;

  @NonNull
  public final Button cmdTwo;

  @NonNull
  public final Button cmdZero;

  @NonNull
  public final TextView lblAanbetaald;

  @NonNull
  public final TextView lblAanbetaaldTitle;

  @NonNull
  public final TextView lblRemainder;

  @NonNull
  public final TextView lblRemainderTitle;

  @NonNull
  public final TextView lblRounding;

  @NonNull
  public final TextView lblRoundingTitle;

  @NonNull
  public final TextView lblTotal;

  @NonNull
  public final TextView lblTotalTitle;

  @NonNull
  public final LinearLayout linAanbetaald;

  @NonNull
  public final LinearLayout paycomplButtonbar;

  @NonNull
  public final LinearLayout paymentButtons;

  @NonNull
  public final LinearLayout paymentCompletionLayout;

  @NonNull
  public final TextView paymentResult;

  @NonNull
  public final LinearLayout paymentSelectionLayout;

  @NonNull
  public final Button savePaymentAbort;

  @NonNull
  public final Button savePaymentRetry;

  @NonNull
  public final LinearLayout topbar;

  @NonNull
  public final TextView txtInput;

  /**
   * The views arrive already located, and this constructor does no lookup or null check of its
   * own. Callers must pass them in exactly this parameter order, because many neighbouring
   * parameters share a type and a swap would still compile.
   */
  protected ActivityPayExtendedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout actPayPaymentMethods, Button cmdBack, Button cmdBackspace, Button cmdComma,
      Button cmdEight, Button cmdFive, Button cmdFour, Button cmdNine, Button cmdOne, Button cmdPay,
      Button cmdSeven, Button cmdSix, Button cmdThree, Button cmdTwo, Button cmdZero,
      TextView lblAanbetaald, TextView lblAanbetaaldTitle, TextView lblRemainder,
      TextView lblRemainderTitle, TextView lblRounding, TextView lblRoundingTitle,
      TextView lblTotal, TextView lblTotalTitle, LinearLayout linAanbetaald,
      LinearLayout paycomplButtonbar, LinearLayout paymentButtons,
      LinearLayout paymentCompletionLayout, TextView paymentResult,
      LinearLayout paymentSelectionLayout, Button savePaymentAbort, Button savePaymentRetry,
      LinearLayout topbar, TextView txtInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actPayPaymentMethods = actPayPaymentMethods;
    this.cmdBack = cmdBack;
    this.cmdBackspace = cmdBackspace;
    this.cmdComma = cmdComma;
    this.cmdEight = cmdEight;
    this.cmdFive = cmdFive;
    this.cmdFour = cmdFour;
    this.cmdNine = cmdNine;
    this.cmdOne = cmdOne;
    this.cmdPay = cmdPay;
    this.cmdSeven = cmdSeven;
    this.cmdSix = cmdSix;
    this.cmdThree = cmdThree;
    this.cmdTwo = cmdTwo;
    this.cmdZero = cmdZero;
    this.lblAanbetaald = lblAanbetaald;
    this.lblAanbetaaldTitle = lblAanbetaaldTitle;
    this.lblRemainder = lblRemainder;
    this.lblRemainderTitle = lblRemainderTitle;
    this.lblRounding = lblRounding;
    this.lblRoundingTitle = lblRoundingTitle;
    this.lblTotal = lblTotal;
    this.lblTotalTitle = lblTotalTitle;
    this.linAanbetaald = linAanbetaald;
    this.paycomplButtonbar = paycomplButtonbar;
    this.paymentButtons = paymentButtons;
    this.paymentCompletionLayout = paymentCompletionLayout;
    this.paymentResult = paymentResult;
    this.paymentSelectionLayout = paymentSelectionLayout;
    this.savePaymentAbort = savePaymentAbort;
    this.savePaymentRetry = savePaymentRetry;
    this.topbar = topbar;
    this.txtInput = txtInput;
  }

  /**
   * attachToRoot decides whether the inflated views are added to root or only take its layout
   * params.
   */
  @NonNull
  public static ActivityPayExtendedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component argument is handed on to inflateInternal, which builds the binding for
   * R.layout.activity_pay_extended.
   */
  @NonNull
  @Deprecated
  public static ActivityPayExtendedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPayExtendedBinding>inflateInternal(inflater, R.layout.activity_pay_extended, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, through the two-argument form below.
   */
  @NonNull
  public static ActivityPayExtendedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPayExtendedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPayExtendedBinding>inflateInternal(inflater, R.layout.activity_pay_extended, null, false, component);
  }

  /**
   * For a view tree already inflated from this layout, using the default component.
   */
  public static ActivityPayExtendedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPayExtendedBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding is created for the view, and the result is cast to this
    // class.
    return (ActivityPayExtendedBinding)bind(component, view, R.layout.activity_pay_extended);
  }
}
