/*
 * Describes one orderable preparation option tied to an article number: its texts, inclusive
 * price, VAT and turnover data, its group, and whether selecting it closes the selection. Values
 * arrive through the full constructor, through setters or from a Parcel. writeToParcel and the
 * Parcel constructor share one fixed field order, so any new field must be added at the same
 * position in both. getDescription picks the label shown to users from the button text, the
 * description, or a numbered fallback.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;

public class PreparationMethod implements Parcelable, Serializable
{
	private static final long serialVersionUID = 0L;
	
	private String strDescription;
	private BigDecimal bdPriceIncl;
	private String strButtonText;
	
	private int iPreparationGroup;
	
	private int iMethodID;
	private long lArticleNumber;
	
	private boolean bCloseAfterSelection;
	
	/**
	 * The value -1 marks the turnover group, VAT code and VAT percentage as not yet set.
	 */
	private int iTurnoverGroup = -1;
	private int iVatCode = -1;
	private BigDecimal bdVatPercentage = BigDecimal.valueOf(-1);
	
	private ArticleSpecialPrice articleSpecialPrice = new ArticleSpecialPrice(ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_NORMAL);
	
	private int iGroupNumber = -1;
	private String strGroupName = "";
	
	/**
	 * Sets each field through its setter. VAT code, VAT percentage and preparation group keep
	 * their defaults here.
	 */
	public PreparationMethod(int iMethodID, long lArticleNumber, String strDescription, String strButtonText, BigDecimal bdPriceIncl, boolean bCloseAfterSelection, int iGroupNumber, String strGroupName, int iTurnoverGroup, ArticleSpecialPrice articleSpecialPrice) 
	{
		setMethodID(iMethodID);
		setArticleNumber(lArticleNumber);
		setDescription(strDescription);
		setButtonText(strButtonText);
		setPriceIncl(bdPriceIncl);
		setCloseAfterSelection(bCloseAfterSelection);
		setGroupNumber(iGroupNumber);
		setGroupName(strGroupName);
		setTurnoverGroup(iTurnoverGroup);
		setArticleSpecialPrice(articleSpecialPrice);
	}
	
	public PreparationMethod(Parcel parcel)
	{
		try
		{
			setDescription(parcel.readString());
			setButtonText(parcel.readString());
			setPriceIncl(BigDecimal.valueOf(parcel.readDouble()));
			setTurnoverGroup(parcel.readInt());
			setVatCode(parcel.readInt());
			// The VAT percentage travels as an int in hundredths, so 2100 becomes 21.00.
			setVatPercentage(BigDecimal.valueOf(parcel.readInt(), 2));
			setPreparationGroup(parcel.readInt());
			setMethodID(parcel.readInt());
			setArticleNumber(parcel.readLong());
			// The flag travels as 1 for true and 0 for false.
			setCloseAfterSelection(parcel.readInt() == 1);
			setGroupNumber(parcel.readInt());
			setGroupName(parcel.readString());
		}
		catch(Exception e)
		{
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
		public PreparationMethod createFromParcel(Parcel in) 
		{
			return new PreparationMethod(in);
		}

		public PreparationMethod[] newArray(int size) 
		{
			return new PreparationMethod[size];
		}
	};
	
	public int describeContents() 
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) 
	{
		if(strDescription == null)
		{
			// Replaces a null description with a marker text before writing, which also changes
			// the stored field, because the Parcel constructor reads this slot as the description.
			strDescription = "strDescription == null";
		}
		
		dest.writeString(strDescription);
		dest.writeString(strButtonText);
		
		dest.writeDouble(bdPriceIncl.doubleValue());
		
		dest.writeInt(iTurnoverGroup);
		dest.writeInt(iVatCode);
		// Scales the percentage to hundredths and keeps the integer part, so 21.00 is written as
		// 2100 and any digits past two decimals are dropped.
		dest.writeInt(bdVatPercentage.multiply(BigDecimal.valueOf(100)).intValue());
		
		dest.writeInt(iPreparationGroup);
		dest.writeInt(iMethodID);
		dest.writeLong(lArticleNumber);
		
		dest.writeInt(bCloseAfterSelection ? 1 : 0);
		dest.writeInt(iGroupNumber);
		dest.writeString(strGroupName);
	}
	
	public long getArticleNumber()
	{
		return lArticleNumber;
	}
	
	public void setArticleNumber(long lArticleNumber)
	{
		this.lArticleNumber = lArticleNumber;
	}
	
	public BigDecimal getPrice(VatMethod vatMethod)
	{
		// Only the VAT-inclusive method has a stored price. Any other method gets null, so callers
		// must handle that case.
		if(vatMethod != VatMethod.VAT_METHOD_INCLUSIVE)
		{
			return null;
		}
		
		return getPriceIncl();
	}
	
	private BigDecimal getPriceIncl()
	{
		return bdPriceIncl;
	}
	
	public void setPriceIncl(BigDecimal bdPriceIncl)
	{
		this.bdPriceIncl = bdPriceIncl;
	}
	
	public int getTurnoverGroup()
	{
		return iTurnoverGroup;
	}
	
	public void setTurnoverGroup(int iTurnoverGroup)
	{
		this.iTurnoverGroup = iTurnoverGroup;
	}
	
	public ArticleSpecialPrice getArticleSpecialPrice()
	{
		return this.articleSpecialPrice;
	}
	
	public void setArticleSpecialPrice(ArticleSpecialPrice articleSpecialPrice)
	{
		this.articleSpecialPrice = articleSpecialPrice;
	}
	
	public int getVatCode()
	{
		return iVatCode;
	}
	
	public void setVatCode(int iVatCode)
	{
		this.iVatCode = iVatCode;
	}
	
	public BigDecimal getVatPercentage()
	{
		return bdVatPercentage;
	}
	
	public void setVatPercentage(BigDecimal bdVatPercentage)
	{
		this.bdVatPercentage = bdVatPercentage;
	}
	
	public String getDescription()
	{
		// Chooses the label in three steps. If both texts are empty, it formats the article
		// number, using the app's article_x string when a context exists and a fixed pattern
		// otherwise. A non-empty button text comes next, with line feeds turned into spaces and
		// carriage returns removed, so "Two\r\nlines" becomes "Two lines". Otherwise the plain
		// description is returned.
		if(strDescription.length() == 0 && strButtonText.length() == 0)
		{
			if(SettingsDatabase.INSTANCE.getApplicationContext() != null)
			{
				return String.format(SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.article_x), lArticleNumber);
			}
			else
			{
				return String.format("Artikel #%d", lArticleNumber);
			}
		}
		
		if(strButtonText.length() != 0)
		{
			return strButtonText.replace("\n", " ").replace("\r", "");
		}
		
		return strDescription;
	}
	
	public void setDescription(String strDescription)
	{
		this.strDescription = strDescription;
	}
	
	public void setButtonText(String strButtonText)
	{
		this.strButtonText = strButtonText;
	}
	
	public int getPreparationGroup()
	{
		return iPreparationGroup;
	}
	
	public void setPreparationGroup(int iPreparationGroup)
	{
		this.iPreparationGroup = iPreparationGroup;
	}
	
	/**
	 * This ID is the key under which PreparationGroup stores the method.
	 */
	public int getPreparationMethodId()
	{
		return iMethodID;
	}
	
	public void setMethodID(int iMethodID)
	{
		this.iMethodID = iMethodID;
	}
	
	public boolean getCloseAfterSelection()
	{
		return bCloseAfterSelection;
	}
	
	public void setCloseAfterSelection(boolean bCloseAfterSelection)
	{
		this.bCloseAfterSelection = bCloseAfterSelection;
	}
	
	public int getGroupNumber()
	{
		return iGroupNumber;
	}
	
	public void setGroupNumber(int iGroupNumber)
	{
		this.iGroupNumber = iGroupNumber;
	}
	
	public String getGroupName()
	{
		return strGroupName;
	}
	
	public void setGroupName(String strGroupName)
	{
		this.strGroupName = strGroupName;
	}
}
