/*
 * Holds one amount paid with a named payment method, plus optional card-terminal and external
 * payment details that are set separately. It can travel between Android components as a
 * Parcelable and be stored or sent through Java serialization.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;

import nl.alriza.mpluskassa.eft.EftTransaction;

public class Payment implements Parcelable, Serializable
{
	private static final long serialVersionUID = 0L;
	/**
	 * Used by Android to rebuild Payment objects from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>()
	{
		@Override
		public Payment createFromParcel(Parcel in )
		{
			return new Payment(in );
		}
	
		@Override
		public Payment[] newArray(int size )
		{
			return new Payment[size];
		}
	};

	private String strMethod;
	private BigDecimal bdAmount;
	private EftTransaction eftTransactie;
	private ExternalPayment externalPayment;
	
	public Payment(String strMethod, BigDecimal bdAmount )
	{
		setMethod(strMethod);
		setAmount(bdAmount);
	}
	
	/**
	 * Reads fields in the order writeToParcel wrote them; the card-terminal and external payment
	 * details are not parcelled and stay null.
	 */
	public Payment( Parcel source )
	{
		this.strMethod = source.readString();
		// The int holds hundredths, so 1250 becomes 12.5.
		this.bdAmount = BigDecimal.valueOf( source.readInt() ).divide( BigDecimal.valueOf( 100 ) );	// Converteer de INT waarde naar een decimal
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int arg1 )
	{
		dest.writeString( this.strMethod );
		// Sends whole hundredths; intValue drops any further fraction, so 12.345 is written as
		// 1234.
		dest.writeInt( this.bdAmount.multiply( BigDecimal.valueOf( 100 ) ).intValue() );	// Converteer de decimal waarde naar een integer waarde
	}

	public String getMethod()
	{
		return strMethod;
	}
	
	public void setMethod(String strMethod )
	{
		this.strMethod = strMethod;
	}
	
	public BigDecimal getAmount()
	{
		return bdAmount;
	}
	
	public void setAmount(BigDecimal bdAmount )
	{
		this.bdAmount = bdAmount;
	}

	public EftTransaction getEftTransactie()
	{
		return eftTransactie;
	}

	public void setEftTransactie( EftTransaction eftTransactie )
	{
		this.eftTransactie = eftTransactie;
	}

	public ExternalPayment getExternalPayment()
	{
		return externalPayment;
	}

	public void setExternalPayment( ExternalPayment externalPayment )
	{
		this.externalPayment = externalPayment;
	}

	@Override
	public String toString()
	{
		return String.format( "%s: %s", strMethod, bdAmount.toString() );
	}
}
