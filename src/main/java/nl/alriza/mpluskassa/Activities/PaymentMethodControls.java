/*
 * Pairs one payment method with the amount entered for it and the Android button and label that
 * show it. createControls or setLbl must supply a label before updateLbl has any effect. The
 * button is tagged with the method code, the same value isPaymentMethod compares against.
 */
package nl.alriza.mpluskassa.Activities;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import nl.alriza.mpluskassa.DataClasses.PaymentMethod;
import nl.alriza.mpluskassa.R;

class PaymentMethodControls {
	private final PaymentMethod paymentMethod;
	/**
	 * Starts at zero, so a method with nothing entered shows 0.00 on its label.
	 */
	private BigDecimal bdAmount = BigDecimal.ZERO;
	private Button btn = null;
	private TextView lbl = null;
	  
	PaymentMethodControls(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public PaymentMethod getPaymentMethod() {
		return(paymentMethod);
	}
	public BigDecimal getAmount() {
		return(bdAmount);
	}
	public void setAmount(BigDecimal amount) {
		this.bdAmount = amount;
	}
	public Button getBtn() {
		return(btn);
	}
	public void setBtn(Button btn) {
		this.btn = btn;
	}
	public TextView getLbl() {
		return(lbl);
	}
	public void setLbl(TextView lbl) {
		this.lbl = lbl;
	}

	public void createControls(Context ctx) {
		btn = new Button(ctx);
		btn.setText(paymentMethod.getButtonText());
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundResource(R.drawable.act_cmdlist);
		btn.setTag(paymentMethod.getMethod());
		btn.setPadding(0,0,0, 0);

		lbl = new TextView(ctx);
		lbl.setTextColor(Color.WHITE);
		lbl.setTextSize(20);
	}
	
	/**
	 * Does nothing until createControls or setLbl has supplied a label.
	 */
	public void updateLbl() {
		if(lbl != null) {
			// Always two decimals, e.g. 3.5 shows as 3.50; grouping and separators follow the
			// default locale.
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			lbl.setText(df.format(bdAmount));
			lbl.invalidate();
		}
	}
	public boolean isPaymentMethod(String method) {
		return paymentMethod.getMethod().equals(method);
	}
	@Override
	public String toString() {
		// Uses the plain BigDecimal text, so 3.5 appears as 3.5 here, unlike on the label.
		return String.format("%s: %s", paymentMethod.toString(), bdAmount.toString());
	}
}
