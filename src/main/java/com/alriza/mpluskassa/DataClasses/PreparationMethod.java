/*
 * Describes one preparation choice that can be added to an ordered article. It holds an article
 * number, a price including VAT, a description and button text, a turnover group, a VAT code and
 * percentage, a method ID, a group number and name, and whether the selection closes once this
 * method is picked. PreparationGroup stores these keyed by method ID. An instance is built from
 * fields, from an ordered article, or from a parcel written by writeToParcel in the same field
 * order, and GetCopy duplicates one. getDescription chooses the text shown to users from the
 * button text, the description or a numbered fallback.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.io.Serializable;
import java.math.BigDecimal;

public class PreparationMethod implements Parcelable, Serializable {
	private static final long serialVersionUID = 0L;
	
	private long lArticleNumber;
	private BigDecimal bdPriceIncl;
	private String strDescription;
	private String strButtonText;
    /**
     * -1 marks the turnover group, VAT code and VAT percentage as not set. Every constructor
     * except the parcel one leaves them that way.
     */
    private int iTurnoverGroup = -1;
    private int iVatCode = -1;
    private BigDecimal bdVatPercentage = BigDecimal.valueOf(-1);
	private int iPreparationGroup;
	private int iMethodID;
	private boolean bCloseAfterSelection;
	private int iGroupNumber = -1;
	private String strGroupName = "";
	
	public PreparationMethod() {}
	
	public PreparationMethod(int iMethodID, long lArticleNumber, String strName, String strButtonText, BigDecimal bdAdditionalCost, boolean bCloseAfterSelection, int iGroupNumber, String strGroupName) {
		setMethodID(iMethodID);
		setArticleNumber(lArticleNumber);
		setDescription(strName);
		setButtonText(strButtonText);
		setPriceIncl(bdAdditionalCost);
		setCloseAfterSelection(bCloseAfterSelection);
		setGroupNumber(iGroupNumber);
		setGroupName(strGroupName);
	}

	public PreparationMethod(Parcel ParcelIn) {
    	try {
	    	setDescription(ParcelIn.readString());
	    	setButtonText(ParcelIn.readString());
	    	// The price was written as a double, so it comes back in the double's decimal form: a
	    	// price of 2 reads back as 2.0.
	    	setPriceIncl(BigDecimal.valueOf(ParcelIn.readDouble()));
	    	setTurnoverGroup(ParcelIn.readInt());
	    	setVatCode(ParcelIn.readInt());
	    	// Percentages travel as hundredths: 21 is written as 2100 and read back as 21, and the
	    	// default -1 goes out as -100 and returns as -1.
	    	setVatPercentage(BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100)));
	    	setPreparationGroup(ParcelIn.readInt());
	    	setMethodID(ParcelIn.readInt());
	    	setArticleNumber(ParcelIn.readLong());
	    	// The flag is stored as 1 for true and 0 for false.
	    	setCloseAfterSelection(ParcelIn.readInt() == 1);
	    	setGroupNumber(ParcelIn.readInt());
	    	setGroupName(ParcelIn.readString());
    	}
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
	}
	
	/**
	 * Copies the number, the description and the inclusive price from the ordered article, and
	 * reuses the description as the button text. The method ID is 0, the group number stays -1,
	 * and the turnover and VAT data stay unset.
	 */
	public PreparationMethod(ArticleOrdered article) {
		setMethodID(0);
	    setArticleNumber(article.getArticleNumber());
		setDescription(article.getDescription());
		setButtonText(article.getDescription());
		setPriceIncl(article.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE));
	}
	
	/**
	 * Copies field by field. new String throws on a null description or button text; that
	 * exception is logged and null is returned, so callers must be ready for null.
	 */
	public PreparationMethod GetCopy() {
		PreparationMethod pm = null;
		try {
			pm = new PreparationMethod();
			pm.setArticleNumber(this.lArticleNumber);
			pm.setPriceIncl(this.bdPriceIncl);
			pm.setTurnoverGroup(this.getTurnoverGroup());
		    pm.setVatCode(this.getVatCode());
		    pm.setVatPercentage(this.getVatPercentage());
			pm.setPreparationGroup(this.iPreparationGroup);
			pm.setMethodID(this.iMethodID);
			pm.setDescription(new String(this.strDescription));
			pm.setButtonText(new String(this.strButtonText));
			pm.setCloseAfterSelection(this.bCloseAfterSelection);
			pm.setGroupNumber(this.iGroupNumber);
			pm.setGroupName(this.strGroupName);
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
			pm = null;
		}
		return pm;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	 
	@Override
	public void writeToParcel(Parcel ParcelOut, int iFlags) {
		// Replacing a null description with a fixed text also changes the stored field, so
		// getDescription shows that text afterwards.
		if (strDescription == null)  strDescription = new String("strDescription == null");
		ParcelOut.writeString(strDescription);
		ParcelOut.writeString(strButtonText);
		ParcelOut.writeDouble(bdPriceIncl.doubleValue());
		ParcelOut.writeInt(iTurnoverGroup);
        ParcelOut.writeInt(iVatCode);
        // intValue drops digits past the hundredths, so 9.555 becomes 955.5, is written as 955 and
        // reads back as 9.55.
        ParcelOut.writeInt(bdVatPercentage.multiply(BigDecimal.valueOf(100)).intValue());
		ParcelOut.writeInt(iPreparationGroup);
		ParcelOut.writeInt(iMethodID);
		ParcelOut.writeLong(lArticleNumber);
		ParcelOut.writeInt(bCloseAfterSelection ? 1 : 0);
		ParcelOut.writeInt(iGroupNumber);
		ParcelOut.writeString(strGroupName);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	    public PreparationMethod createFromParcel(Parcel in) {
	        return new PreparationMethod(in);
	    }
	 
	    public PreparationMethod[] newArray(int size) {
	        return new PreparationMethod[size];
	    }
	};	
	
	public long getArticleNumber() { return this.lArticleNumber; }

    public void setArticleNumber(long lArticleNumber) { this.lArticleNumber = lArticleNumber; }

    /**
     * Answers only the inclusive VAT method; every other type returns null.
     */
    public BigDecimal getPrice(VatMethod.VatMethodTypes vmVatMethodType) {
        if (vmVatMethodType == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) {
            return getPriceIncl();
        } else {
            return null;
        }
    }

    private BigDecimal getPriceIncl() {
        return this.bdPriceIncl;
    }

    public void setPriceIncl(BigDecimal bdAdditionalCost) {
		this.bdPriceIncl = bdAdditionalCost;
	}

    public int getTurnoverGroup() {
        return iTurnoverGroup;
    }

    public void setTurnoverGroup(int iTurnoverGroup) {
        this.iTurnoverGroup = iTurnoverGroup;
    }

    public int getVatCode() {
        return iVatCode;
    }

    public void setVatCode(int iVatCode) {
        this.iVatCode = iVatCode;
    }

    public BigDecimal getVatPercentage() {
        return bdVatPercentage;
    }

    public void setVatPercentage(BigDecimal bdVatPercentage) {
        this.bdVatPercentage = bdVatPercentage;
    }

    public String getDescription() {
        //Status: gebruiken als knoptekst. Als de knoptekst leeg is, wordt de beschrijving van het artikel genomen.

		if (strDescription.length() == 0 && strButtonText.length() == 0) {
			// With both texts empty, it fills the localized article_x string with the article
			// number. When no context is set it falls back to "Artikel #42" for article 42.
			return SettingsDatabase.INSTANCE.getContext() != null ? String.format(SettingsDatabase.INSTANCE.getContext().getString(R.string.article_x), lArticleNumber) : String.format("Artikel #%d", lArticleNumber);
		}

        if (strButtonText.length() != 0) {
            // Button text takes precedence over the description. "\n" becomes a space and "\r" is
            // removed, so "Extra\r\ncheese" shows as "Extra cheese".
            return strButtonText.replace("\n", " ").replace("\r", "");
        } else {
            return strDescription;
        }
	}

	public void setDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public void setButtonText(String strButtonText) {
		this.strButtonText = strButtonText;
	}

	public int getPreparationGroup() {
		return iPreparationGroup;
	}

	public void setPreparationGroup(int iPreparationGroup) {
		this.iPreparationGroup = iPreparationGroup;
	}
	
	public int getMethodID() {
		return iMethodID;
	}
	
	public void setMethodID(int iMethodID) {
		this.iMethodID = iMethodID;
	}
	
	public boolean getCloseAfterSelection() {
		return bCloseAfterSelection;
	}
	
	public void setCloseAfterSelection(boolean bCloseAfterSelection) {
		this.bCloseAfterSelection = bCloseAfterSelection;
	}

	public int getGroupNumber() {
		return iGroupNumber;
	}

	public void setGroupNumber(int iGroupNumber) {
		this.iGroupNumber = iGroupNumber;
	}

	public String getGroupName() {
		return strGroupName;
	}

	public void setGroupName(String strGroupName) {
		this.strGroupName = strGroupName;
	}
}
