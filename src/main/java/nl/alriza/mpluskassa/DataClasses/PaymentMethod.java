/*
 * Holds one payment option as a serializable value: a method code, a description, a button label,
 * and two flags for negative amounts and an external payment webhook. Instances are filled once
 * through a constructor and only read afterwards, since the class has no setters.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class PaymentMethod implements Serializable
{
	private static final long serialVersionUID = 0L;
	
	private String strMethod;
	private String strDescription;
	private String strButtonText;
	
	private boolean bAllowNegativeAmount;
	private boolean bHasExternalPaymentWebhook;
	
	/**
	 * Defaults every text to the empty string and both flags to false.
	 */
	public PaymentMethod()
	{
		this.strMethod = "";
		this.strDescription = "";
		this.strButtonText = "";
		
		this.bAllowNegativeAmount = false;
		this.bHasExternalPaymentWebhook = false;
	}
	
	public PaymentMethod(String strMethod, String strDescription, String strButtonText, boolean bAllowNegativeAmount, boolean bHasExternalPaymentWebhook)
	{
		this.strMethod = strMethod;
		this.strDescription = strDescription;
		this.strButtonText = strButtonText;
		
		this.bAllowNegativeAmount = bAllowNegativeAmount;
		this.bHasExternalPaymentWebhook = bHasExternalPaymentWebhook;
	}
	
	public String getMethod()
	{
		// Maps a null code to the empty string, so callers can compare the result without a null
		// check.
		return strMethod == null ? "" : strMethod;
	}
	
	public String getDescription()
	{
		return strDescription;
	}
	
	public String getButtonText()
	{
		return strButtonText;
	}
	
	public boolean getAllowNegativeAmount()
	{
		return bAllowNegativeAmount;
	}
	
	public boolean getRequiresRelation()
	{
		return strMethod.equals("DEB_TEGOED");
	}
	
	public boolean hasExternalPaymentWebhook()
	{
		return bHasExternalPaymentWebhook;
	}
	
	public String toString()
	{
		return String.format("%s", strMethod);
	}
}
