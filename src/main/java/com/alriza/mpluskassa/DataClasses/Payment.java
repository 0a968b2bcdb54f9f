/*
 * Pairs a payment method code with an amount and carries the pair between components as a
 * Parcelable or through Java serialization.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;

public class Payment implements Parcelable, Serializable {
	private static final long serialVersionUID = 0L;
	private String strMethod;
	private BigDecimal bdAmount;

	public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
		public Payment createFromParcel(Parcel in) {
			return new Payment(in);
		}

		public Payment[] newArray(int size) {
			return new Payment[size];
		}
	};

	public Payment() {
		setMethod("");
		setAmount(BigDecimal.valueOf(0));
	}

	public Payment(String strMethod, BigDecimal bdAmount) {
		setMethod(strMethod);
		setAmount(bdAmount);
	}

	public Payment(Parcel ParcelIn) {
    	strMethod = ParcelIn.readString();
    	// The amount travels as whole hundredths: 12.50 is written as 1250 and read back as 1250 /
    	// 100 = 12.5.
    	bdAmount = BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100));
	}

	// write your object's data to the passed-in Parcel
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(strMethod);
	    // intValue drops any digit past the hundredths, so 3.999 becomes 399.9 and is written as
	    // 399.
	    dest.writeInt(bdAmount.multiply(BigDecimal.valueOf(100)).intValue());
	}

	public int describeContents() {
	    return 0;
	}

	public String getMethod() {
		return strMethod;
	}

    public void setMethod(String strMethod) {
		this.strMethod = strMethod;
	}

	public BigDecimal getAmount() {
		return bdAmount;
	}

    public void setAmount(BigDecimal bdAmount) {
		this.bdAmount = bdAmount;
	}
}
