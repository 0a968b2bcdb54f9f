/*
 * Holds one sellable article: its number, PLU, description, turnover group, course, price
 * including VAT, optional component articles, a special-price object and preparation groups keyed
 * by group number. Callers read preparation groups by index or by ID, count them, or merge them
 * through getCombinedPreparationGroup into a single group. The price can be reported with or
 * without its components; the second form subtracts getComponentArticlesPrice. As a Parcelable,
 * only the number, PLU, description, turnover group, course and groups are written, and the parcel
 * constructor reads them back in that same order.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class MplusArticle implements Parcelable, Serializable {
	private static final long serialVersionUID = 0L;

	private long lArticleNumber = 0;
	private String strPluNumber = null;
	private String strDescription = null;
	private int iTurnoverGroup = 0;
	private ArrayList<ComponentArticle> componentArticles = null;
    private int iCourseNumber = 0;
	/**
	 * Starts as a normal-price object, so getArticleSpecialPrice returns non-null unless null is
	 * passed to the second constructor or to the setter.
	 */
	private ArticleSpecialPrice articleSpecialPrice = new ArticleSpecialPrice(ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_NORMAL);
	private boolean bIsMplusQ = false;
	private BigDecimal bdPriceIncl;
	/**
	 * Keyed by each group's own group number, so adding a group whose number is already present
	 * replaces the earlier one. SparseArray keeps its keys sorted, which fixes the index order
	 * used by the lookups below.
	 */
	private SparseArray<PreparationGroup> PreparationGroups;
	private boolean bShowPreparationMethodsDirectly;
	private boolean bShowPreparationMethodsPerGroup;

	/**
	 * Shows preparation methods directly and not per group. The PLU stays null and bIsMplusQ stays
	 * false.
	 */
	public MplusArticle(long lArticleNumber, String strMyArticleDescription, int iTurnoverGroup, int iCourseNumber, BigDecimal bdPriceIncl) {
        this.lArticleNumber = lArticleNumber;
        this.strDescription = strMyArticleDescription;
        this.iTurnoverGroup = iTurnoverGroup;
        setCourseNumber(iCourseNumber);
        this.bdPriceIncl = bdPriceIncl;
        this.PreparationGroups = new SparseArray<>();

        this.bShowPreparationMethodsDirectly = true;
        this.bShowPreparationMethodsPerGroup = false;
	}

	/**
	 * Takes the PLU, special price and both display flags from the caller and sets bIsMplusQ.
	 * Unlike the first constructor, it leaves the turnover group at 0.
	 */
	public MplusArticle(long lArticleNumber, String strPluNumber, String strMyArticleDescription, int iCourseNumber, BigDecimal bdPriceIncl, ArticleSpecialPrice articleSpecialPrice, boolean bShowPreparationMethodsDirectly, boolean bShowPreparationMethodsPerGroup) {
		this.lArticleNumber = lArticleNumber;
		this.strPluNumber = strPluNumber;
		this.strDescription = strMyArticleDescription;
		setCourseNumber(iCourseNumber);
		setArticleSpecialPrice(articleSpecialPrice);
		this.bdPriceIncl = bdPriceIncl;
		this.PreparationGroups = new SparseArray<>();

		this.bShowPreparationMethodsDirectly = bShowPreparationMethodsDirectly;
		this.bShowPreparationMethodsPerGroup = bShowPreparationMethodsPerGroup;

		this.bIsMplusQ = true;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them. Groups are stored under their
	 * group numbers. Any exception is logged and the object is
	 * left partly filled, with a null price.
	 */
	public MplusArticle(Parcel ParcelIn) {
    	try {
	    	lArticleNumber = ParcelIn.readLong();
	    	strPluNumber = ParcelIn.readString();
	    	strDescription = ParcelIn.readString();
	    	iTurnoverGroup = ParcelIn.readInt();
	    	setCourseNumber(ParcelIn.readInt());

	    	PreparationGroups = new SparseArray<>();
	    	int iPreparationGroupCount = ParcelIn.readInt();

	    	for (int iCount = 0; iCount < iPreparationGroupCount; iCount++) {
	    		PreparationGroup ThisPreparationGroup = ParcelIn.readParcelable(PreparationGroup.class.getClassLoader());
	    		// A group number that repeats in the parcel overwrites the earlier group, so fewer
	    		// groups than the count can remain.
	    		PreparationGroups.put(ThisPreparationGroup.getGroupNumber(), ThisPreparationGroup);
	    	}
    	}
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
	}  
	
	@Override
	public int describeContents() {
		return 0;
	}
	 
	@Override
	public void writeToParcel(Parcel ParcelOut, int iFlags) {
		ParcelOut.writeLong(lArticleNumber);
        ParcelOut.writeString(strPluNumber);
		ParcelOut.writeString(strDescription);
		ParcelOut.writeInt(iTurnoverGroup);
		ParcelOut.writeInt(getCourseNumber());

		// A SparseArray cannot be written directly: write the count followed by each group
		ParcelOut.writeInt(PreparationGroups.size());
		
		// Walks the groups in ascending group number, which is also the order the parcel
		// constructor stores them back under.
		for(int iCount = 0; iCount < PreparationGroups.size(); iCount++)
		{
		    ParcelOut.writeParcelable(PreparationGroups.valueAt(iCount), iFlags);  
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	    public MplusArticle createFromParcel(Parcel in) {
	        return new MplusArticle(in);
	    }
	 
	    public MplusArticle[] newArray(int size) {
	        return new MplusArticle[size];
	    }
	};	

	public int getTurnoverGroup() { return iTurnoverGroup; }

    /**
     * Writes the same field that getTurnoverGroup returns.
     */
    public void setGrossGroup(int iGrossGroup) { this.iTurnoverGroup = iGrossGroup; }
	
	public String getDescription() { return strDescription; }

    public void setDescription(String strDescription) { this.strDescription = strDescription; }

    public String getPluNumber() { return strPluNumber; }

    public void setPluNumber(String strPluNumber) { this.strPluNumber = strPluNumber; }
    
    public long getArticleNumber() { return lArticleNumber; }

    public void setArticleNumber(long lArticleNumber) { this.lArticleNumber = lArticleNumber; }
    
    /**
     * With bInclComponents false, the components' total is subtracted: a price of 10.00 with
     * components costing 2.50 and 1.00 gives 6.50. A null price gives null in both cases.
     */
    public BigDecimal getPriceIncl(boolean bInclComponents) {
		if (this.bdPriceIncl == null) {
			return null;
		}

		if (bInclComponents) {
			return this.bdPriceIncl;
		} else {
			return this.bdPriceIncl.subtract(getComponentArticlesPrice());
		}
	}

	public BigDecimal getPriceIncl() {
		return getPriceIncl(true);
	}

	public void setPriceIncl(BigDecimal bdPriceIncl) { this.bdPriceIncl = bdPriceIncl; }

	public PreparationGroup getPreparationGroupByIndex(int iIndex) {
    	// The index runs over groups sorted by group number, so with groups 5 and 2, index 0
    	// yields group 2. An index out of range gives null.
    	if (iIndex >= 0 && iIndex < PreparationGroups.size()) return PreparationGroups.get(PreparationGroups.keyAt(iIndex));
    	else return null;
    }
    
    public PreparationGroup getPreparationGroupById(int iId) {
    	// Returns null when no group has this number.
    	return PreparationGroups.get(iId);
    }
    
    public void addPreparationGroup(PreparationGroup grp) {
    	this.PreparationGroups.put(grp.getGroupNumber(), grp);
    }
    
    /**
     * Returns 0 when the map is null, which happens if the parcel constructor fails before
     * creating it.
     */
    public int getPreparationGroupsCount() {
    	if (PreparationGroups == null) return 0;
        else return PreparationGroups.size();
    }

	public int getPreparationMethodCount() {
		int count = 0;
		if (PreparationGroups != null) {
			for (int i=0; i<PreparationGroups.size(); i++) {
				// Sums per group, so a method ID present in two groups counts twice here, while
				// the merged group from getCombinedPreparationGroup holds it once.
				count += PreparationGroups.get(PreparationGroups.keyAt(i)).getPreparationSubMethodCount();
			}
		}
		return count;
	}

	/**
	 * Copies the methods of each non-empty group into one new group that keeps the default number
	 * -1. The new group is keyed by method ID, so for an ID in several groups the one from the
	 * highest group number wins. For example, groups 1 {10, 11} and 2 {11} give method 10 and
	 * group 2's 11. Returns null when no group holds a method.
	 */
	public PreparationGroup getCombinedPreparationGroup() {
		PreparationGroup grp = null;
		for (int i=0; i<PreparationGroups.size(); i++) {
			int k = PreparationGroups.keyAt(i);
			if (PreparationGroups.get(k).getPreparationSubMethodCount() > 0) {
				if (grp == null) {
					grp = new PreparationGroup();
				}
				for (int j=0; j<PreparationGroups.get(k).getPreparationSubMethodCount(); j++) {
					grp.addPreparationMethod(PreparationGroups.get(k).getPreparationMethodByIndex(j));
				}
			}
		}
		return grp;
	}

	public int getCourseNumber() { return iCourseNumber; }

	public void setCourseNumber(int iCourseNumber) { this.iCourseNumber = iCourseNumber; }

	public ArticleSpecialPrice getArticleSpecialPrice() { return articleSpecialPrice; }

	public void setArticleSpecialPrice(ArticleSpecialPrice articleSpecialPrice) { this.articleSpecialPrice = articleSpecialPrice; }

	public boolean isShowPreparationMethodsDirectly() { return bShowPreparationMethodsDirectly; }

	public void setShowPreparationMethodsDirectly(boolean bShowPreparationMethodsDirectly) { this.bShowPreparationMethodsDirectly = bShowPreparationMethodsDirectly; }

	public boolean isShowPreparationMethodsPerGroup() { return bShowPreparationMethodsPerGroup; }

	public void setShowPreparationMethodsPerGroup(boolean bShowPreparationMethodsPerGroup) { this.bShowPreparationMethodsPerGroup = bShowPreparationMethodsPerGroup; }

	/**
	 * A null list yields a fresh empty list that is not stored, so adding to it does not change
	 * the article. Use setComponentArticles to change the components.
	 */
	public ArrayList<ComponentArticle> getComponentArticles() {
		if (componentArticles == null) {
			return new ArrayList<>();
		} else {
			return componentArticles;
		}
	}

	public void setComponentArticles(ArrayList<ComponentArticle> componentArticles) { this.componentArticles = componentArticles; }

    public BigDecimal getComponentArticlesPrice() {
        BigDecimal price = BigDecimal.ZERO;
        for (ComponentArticle ca : getComponentArticles()) {
			// A component carrying the article's own number is left out of the sum, so it is never
			// subtracted from the article's price.
			if (ca.getArticleNumber() != getArticleNumber()) {
				price = price.add(ca.getTotalIncl());
			}
        }
        return price;
    }
}
