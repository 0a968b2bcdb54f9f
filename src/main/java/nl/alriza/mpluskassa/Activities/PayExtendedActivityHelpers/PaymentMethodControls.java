/*
 * Holds one payment method together with the amount entered for it and the button and label that
 * show it. The amount starts at zero and changes only through setAmount; createControls builds the
 * views and updateLbl copies the current amount into the label as formatted money, so setAmount
 * must be followed by updateLbl before the screen shows the new value.
 */
package nl.alriza.mpluskassa.Activities.PayExtendedActivityHelpers;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.DataClasses.PaymentMethod;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

/**
 * This class keeps the button and amount label of a payment method.
 */
public class PaymentMethodControls {

    private final PaymentMethod paymentMethod;

    private BigDecimal amount;
    // The button
    private Button btn;
    // The label with the amount
    private TextView lbl;


    //region Properties
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Button getBtn() {
        return btn;
    }

    public void setBtn(Button btn) {
        this.btn = btn;
    }

    public TextView getLbl() {
        return lbl;
    }
    //endregion

    //          Init          //
    public PaymentMethodControls(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        amount = BigDecimal.ZERO;
    }

    /**
     * Builds a new button and label on each call, replacing any earlier ones; until the first call
     * getBtn and getLbl return null. The button tag holds the method string that isPaymentMethod
     * compares against.
     */
    public void createControls(Context context){
        btn = new Button(context);
        btn.setText(paymentMethod.getButtonText());
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.act_cmdlist);
        btn.setTag(paymentMethod.getMethod());
        // Standaard heeft een button een padding links en rechts voor zijn content. Stel deze op 0 in!
        btn.setPadding(0,0,0,0);

        lbl = new TextView(context);
        lbl.setTextColor(Color.WHITE);
        lbl.setTextSize(20);
    }

    /**
     * Does nothing before createControls has run.
     */
    public void updateLbl() {
        if (lbl != null) {
            lbl.setText(BigDecimalUtil.formatMoney(amount));
            lbl.invalidate();
        }
    }

    public boolean isPaymentMethod(String method) {
        return paymentMethod.getMethod().equals(method);
    }

    @Override
    public String toString() {
        return String.format("%s: %s", paymentMethod.toString(), amount.toString());
    }
}
