/*
 * Describes one payment option: its code, description, button text and whether negative amounts
 * are allowed. It also holds the amount entered for the option and the button and label that show
 * it. The view references are transient, so Java serialization leaves them out and they come back
 * null. After that, updateLbl does nothing until setLbl is called again.
 */
package com.alriza.mpluskassa.DataClasses;

import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PaymentMethod implements Serializable {
	private static final long serialVersionUID = 0L;
	
	private String strMethod;
	private String strDescription;
	private String strButtonText;
	private boolean bAllowNegativeAmount;
	private BigDecimal bdAmount;
	private transient Button btn;
	private transient TextView lbl;

	public PaymentMethod() {
		setMethod("");
		setDescription("");
		setButtonText("");
		setAllowNegativeAmount(false);
		bdAmount = BigDecimal.ZERO;
	}

	public PaymentMethod(String strMethod, String strDescription, String strButtonText, boolean bAllowNegativeAmount) {
		setMethod(strMethod);
		setDescription(strDescription);
		setButtonText(strButtonText);
		setAllowNegativeAmount(bAllowNegativeAmount);
		bdAmount = BigDecimal.ZERO;
	}

	public String getMethod() {
	    // A null code reads as an empty string, so callers can compare the result without a null
	    // check.
	    if (strMethod == null) {
			return "";
		} else {
			return strMethod;
		}
	}

    public void setMethod(String strMethod) {
		this.strMethod = strMethod;
	}

	public String getDescription() {
		return strDescription;
	}

    public void setDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public String getButtonText() {
		return strButtonText;
	}

    public void setButtonText(String strButtonText) {
		this.strButtonText = strButtonText;
	}

    public boolean getAllowNegativeAmount() {
    	return bAllowNegativeAmount;
    }
    
    public void setAllowNegativeAmount(boolean bAllowNegativeAmount) {
    	this.bAllowNegativeAmount = bAllowNegativeAmount;
    }
    
	public BigDecimal getAmount() {
		return bdAmount;
	}
	
    public void setAmount(BigDecimal bdAmount) {
		this.bdAmount = bdAmount;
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

    public void setLbl(TextView lbl) {
        this.lbl = lbl;
    }

    /**
     * Formats with exactly two decimals in the default locale: 5 becomes 5.00, and 1234.5 becomes
     * 1,234.50 where the locale groups digits with commas. invalidate then asks the label to
     * redraw with the new text.
     */
    public void updateLbl() {
        if(lbl != null) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            lbl.setText(df.format(bdAmount));
            lbl.invalidate();
        }
    }
}
