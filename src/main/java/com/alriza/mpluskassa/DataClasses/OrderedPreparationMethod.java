/*
 * Holds one preparation line of an order, either a preparation method picked from a group or a
 * line built from an ordered article, with its VAT-inclusive and VAT-exclusive unit and original
 * prices, quantity, discounts, course, turnover group and VAT data. Callers read prices through
 * selectors that take a VAT method and return either the inclusive or the exclusive field. Totals
 * for a given count apply the discount percentage and round to cents. The object crosses Android
 * component boundaries as a Parcelable, but only part of its state goes into the parcel. compareTo
 * orders lines by a long chain of keys, while equals and hashCode use a different set of fields
 * and match prices at float precision.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * Comparable is declared without a type argument, so compareTo receives an Object and casts it.
 */
public class OrderedPreparationMethod implements Parcelable, Serializable, Comparable
{
    /**
     * Prices stay null and quantity stays unset, which reads as one. The line therefore carries no
     * price until a setter supplies one.
     */
    public OrderedPreparationMethod()
    {
        this.setPreparationGroupIndex(0);
        this.setPreparationMethodId(0);
        this.setPreparationMethodUUID(null);
        this.setPreparationNote(new PreparationNote());
        this.setCourseNumber(0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and the two methods must be
     * changed together. Price excl, original price excl, quantity, article number, discount
     * percentage and discount amounts are not in the parcel, so they keep their field defaults:
     * null, one, zero or unset. If any read throws, the exception is logged and the object keeps
     * whatever fields were set before the failure.
     */
    public OrderedPreparationMethod(Parcel ParcelIn)
    {
        try
        {
            this.setPreparationGroupIndex(ParcelIn.readInt());
            this.setPreparationMethodId(ParcelIn.readInt());
            // The UUID is never written to the parcel, so an unparcelled line always has a null
            // UUID.
            this.setPreparationMethodUUID(null);
            this.setPreparationNote((PreparationNote)(ParcelIn.readParcelable(PreparationNote.class.getClassLoader())));
            // BigDecimal.valueOf(double) goes through the double's decimal string, so a written
            // 2.5 comes back as 2.5, not as a long binary expansion.
            this.setPriceIncl(BigDecimal.valueOf(ParcelIn.readDouble()));
            this.setOriginalPriceIncl(BigDecimal.valueOf(ParcelIn.readDouble()));
            this.setDiscountType(new DiscountType(ParcelIn.readString()));
            this.setLineType(new LineType(ParcelIn.readString()));
            this.setIncludeInPrice(ParcelIn.readInt() == 1);
            this.setLineId(ParcelIn.readString());
            this.setCourseNumber(ParcelIn.readInt());
            this.setTurnoverGroup(ParcelIn.readInt());
            this.setTurnoverGroupType(new TurnoverGroupType(ParcelIn.readString()));
            this.setVatCode(ParcelIn.readInt());
            // Reverses the hundredfold integer written by writeToParcel, for example 2100 / 100 =
            // 21 and 950 / 100 = 9.5.
            this.setVatPercentage(BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100)));
        }
        catch(Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    /**
     * Copies the article's description into a new note and takes the newly ordered count as the
     * quantity. Every price is taken in both VAT methods.
     */
    public OrderedPreparationMethod(ArticleOrdered articleOrdered)
    {
        // Group index and method id of -1 sort after every line with index 0 or higher, because
        // compareTo puts higher group indexes first.
        this.setPreparationGroupIndex(-1);
        this.setPreparationMethodId(-1);
        this.setPreparationMethodUUID(null);
        this.setArticleNumber(articleOrdered.getArticleNumber());
        this.setPreparationNote(new PreparationNote(articleOrdered.getDescription()));
        this.setQuantity(articleOrdered.getNewlyOrderedCount());
        this.setPriceIncl(articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE));
        this.setPriceExcl(articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE));
        this.setOriginalPriceIncl(articleOrdered.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE));
        this.setOriginalPriceExcl(articleOrdered.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE));
        this.setDiscountType(articleOrdered.getDiscountType());
        this.setDiscountPercentage(articleOrdered.getDiscountPercentage());
        this.setLineType(articleOrdered.getLineType());
        this.setLineId(articleOrdered.getLineId());
        this.setCourseNumber(articleOrdered.getCourseNumber());
        this.setTurnoverGroup(articleOrdered.getTurnoverGroup());
        this.setTurnoverGroupType(articleOrdered.getTurnoverGroupType());
        this.setVatCode(articleOrdered.getVatCode());
        this.setVatPercentage(articleOrdered.getVatPercentage());
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Before this runs, the price incl, original price incl, discount type, line type and turnover
     * group type must all be non-null, because a method is called on each of them. Prices travel
     * as doubles, so digits beyond double precision are lost.
     */
    public void writeToParcel(Parcel ParcelOut, int iFlags)
    {
        ParcelOut.writeInt(this.getPreparationGroupIndex());
        ParcelOut.writeInt(this.getPreparationMethodId());
        // Here the name resolves to the note field, not to the type of the same name.
        ParcelOut.writeParcelable(PreparationNote, iFlags);
        ParcelOut.writeDouble(this.getPriceIncl().doubleValue());
        ParcelOut.writeDouble(this.getOriginalPriceIncl().doubleValue());
        ParcelOut.writeString(this.getDiscountType().toString());
        ParcelOut.writeString(this.getLineType().toString());
        ParcelOut.writeInt((this.isIncludeInPrice()) ? (1) : (0));
        ParcelOut.writeString(this.getLineId());
        ParcelOut.writeInt(this.getCourseNumber());
        ParcelOut.writeInt(this.getTurnoverGroup());
        ParcelOut.writeString(this.getTurnoverGroupType().toString());
        ParcelOut.writeInt(this.getVatCode());
        // Stores the percentage as an int of hundredths. For example 21 becomes 2100, while 9.125
        // becomes 912 and so reads back as 9.12. The percentage must be non-null.
        ParcelOut.writeInt(this.getVatPercentage().multiply(BigDecimal.valueOf(100)).intValue());
    }

    /**
     * Android finds this field by name when it rebuilds the object from a parcel, and every call
     * goes through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public OrderedPreparationMethod createFromParcel(Parcel ParcelIn)
        {
            return new OrderedPreparationMethod(ParcelIn);
        }

        public OrderedPreparationMethod[] newArray(int size)
        {
            return new OrderedPreparationMethod[size];
        }
    };

    /**
     * Java serialization checks this value, so changing it makes streams written with the old
     * value unreadable.
     */
    private static final long serialVersionUID = -5035746940777103493L;

    /**
     * Starts as no discount. equals compares it by its string form.
     */
    private DiscountType dtDiscountType         = new DiscountType(DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE);
    /**
     * A null percentage reads as zero through its getter, so totals for a count apply no discount
     * until one is set.
     */
    private BigDecimal   bdDiscountPercentage   = null;

    private long    lArticleNumber              = 0;
    /**
     * The turnover group, VAT code and VAT percentage all start at -1. hashCode folds the -1
     * percentage in as -100.
     */
    private int     iTurnoverGroup              = -1;
    private TurnoverGroupType	tgtTurnoverGroupType    = new TurnoverGroupType(TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET);
    private int 	iVatCode                    = -1;
    /**
     * Must never be null, because hashCode, equals, compareTo and writeToParcel all call methods
     * on it.
     */
    private BigDecimal  bdVatPercentage             = BigDecimal.valueOf(-1);
    private LineType    oltLineType                 = new LineType(LineType.LineTypes.LINE_TYPE_PREPARATION);
    private boolean 	bIncludeInPrice		        = true;

    /**
     * A null line id matches any line id in equals.
     */
    private String strLineId;
    private long lEmployeeNumber;
    private BigDecimal bdPricePerQuantity;
    private String strSiUnit;
    /**
     * These are set only through their setters. They are never copied, never parcelled, and
     * compareTo treats a null as zero.
     */
    private BigDecimal bdDiscountAmountIncl;
    private BigDecimal bdDiscountAmountExcl;

    private int iPreparationGroupIndex		= 0;
    private int iPreparationMethodID   	= 0;
    private java.util.UUID PreparationMethodUUID	= null;
    /**
     * A null value reads as one through getQuantity.
     */
    private BigDecimal   		bdQuantity			= null;

    /**
     * A null price gives null totals and sorts after a non-null price in compareTo.
     */
    private BigDecimal   		bdPriceIncl			= null;
    private BigDecimal   		bdPriceExcl			= null;
    private BigDecimal			bdOriginalPriceIncl	        = null;
    private BigDecimal			bdOriginalPriceExcl         = null;

    /**
     * The field has the same name as its type. In expressions the simple name means this field,
     * while PreparationNote.class still refers to the type.
     */
    private PreparationNote PreparationNote		= null;

    /**
     * Zero means no course number has been set, both on a default or ArticleOrdered line and after
     * unparcelling.
     */
    private int 	                iCourseNumber       = 0;

    public int getPreparationMethodId()
    {
        return this.iPreparationMethodID;
    }

    public void setPreparationMethodId(int iPreparationMethodId)
    {
        this.iPreparationMethodID = iPreparationMethodId;
    }

    public int getPreparationGroupIndex()
    {
        return this.iPreparationGroupIndex;
    }

    public void setPreparationGroupIndex(int iPreparationGroupIndex)
    {
        this.iPreparationGroupIndex = iPreparationGroupIndex;
    }

    /**
     * Shallow copy: the note and the discount, line and turnover group type objects are shared
     * with the original. Changing the note object in place therefore shows in both. Discount
     * amounts, employee number, price per quantity and SI unit are
     * not copied and keep their defaults.
     */
    public OrderedPreparationMethod GetCopy()
    {
        OrderedPreparationMethod NewOPM = new OrderedPreparationMethod();

        NewOPM.setPreparationGroupIndex(this.getPreparationGroupIndex());
        NewOPM.setPreparationMethodId(this.getPreparationMethodId());
        NewOPM.setPreparationMethodUUID(this.getPreparationMethodUUID());
        NewOPM.setPriceIncl(this.getPriceIncl());
        NewOPM.setOriginalPriceIncl(this.getOriginalPriceIncl());
        NewOPM.setPriceExcl(this.getPriceExcl());
        NewOPM.setOriginalPriceExcl(this.getOriginalPriceExcl());
        // getQuantity turns an unset quantity into one, so the copy holds an explicit one rather
        // than null.
        NewOPM.setQuantity(this.getQuantity());
        NewOPM.setPreparationNote(this.getPreparationNote());
        NewOPM.setArticleNumber(this.getArticleNumber());
        NewOPM.setDiscountType(this.getDiscountType());
        // The getter turns a null percentage into zero, so the copy always holds a non-null
        // percentage.
        NewOPM.setDiscountPercentage(this.getDiscountPercentage());
        NewOPM.setLineType(this.getLineType());
        NewOPM.setLineId(this.getLineId());
        NewOPM.setCourseNumber(this.getCourseNumber());
        NewOPM.setTurnoverGroup(this.getTurnoverGroup());
        NewOPM.setTurnoverGroupType(this.getTurnoverGroupType());
        NewOPM.setVatCode(this.getVatCode());
        NewOPM.setVatPercentage(this.getVatPercentage());

        return NewOPM;
    }

    // Prices
    public BigDecimal getPrice(VatMethod.VatMethodTypes vmVatMethodType)
    {
        // Any value other than the inclusive method, including null, selects the exclusive price.
        return (vmVatMethodType == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? this.getPriceIncl() : this.getPriceExcl();
    }

    /**
     * These getters are private, so outside code reads prices only through the VAT-method
     * selectors.
     */
    private BigDecimal getPriceIncl()
    {
        return this.bdPriceIncl;
    }

    public void setPriceIncl(BigDecimal bdPriceIncl)
    {
        this.bdPriceIncl = bdPriceIncl;
    }

    private BigDecimal getPriceExcl()
    {
        return this.bdPriceExcl;
    }

    public void setPriceExcl(BigDecimal bdPriceExcl)
    {
        this.bdPriceExcl = bdPriceExcl;
    }



    // Original prices
    public BigDecimal getOriginalPrice(VatMethod.VatMethodTypes vmVatMethodType)
    {
        return (vmVatMethodType == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? this.getOriginalPriceIncl() : this.getOriginalPriceExcl();
    }

    private BigDecimal getOriginalPriceIncl()
    {
        return this.bdOriginalPriceIncl;
    }

    public void setOriginalPriceIncl(BigDecimal bdOriginalPriceIncl)
    {
        this.bdOriginalPriceIncl = bdOriginalPriceIncl;
    }

    private BigDecimal getOriginalPriceExcl()
    {
        return this.bdOriginalPriceExcl;
    }

    public void setOriginalPriceExcl(BigDecimal bdOriginalPriceExcl)
    {
        this.bdOriginalPriceExcl = bdOriginalPriceExcl;
    }

    /**
     * Gives unit price times quantity, without discount and without rounding. For example 2.50 × 3
     * = 7.50.
     */
    public BigDecimal getTotalPrice(VatMethod.VatMethodTypes vmVatMethodtype)
    {
        return (vmVatMethodtype == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? this.getTotalPriceIncl() : this.getTotalPriceExcl();
    }

    private BigDecimal getTotalPriceIncl()
    {
        // A null unit price gives a null total rather than throwing. Quantity is never null here
        // because getQuantity defaults it to one.
        return (this.getPriceIncl() != null) ? (this.getPriceIncl().multiply(this.getQuantity())) : (null);
    }

    private BigDecimal getTotalPriceExcl()
    {
        return (this.getPriceExcl() != null) ? (this.getPriceExcl().multiply(this.getQuantity())) : (null);
    }

    /**
     * Uses the count passed in instead of the stored quantity, subtracts the discount percentage
     * and rounds the result to two decimals.
     */
    public BigDecimal getTotalPriceForCount(BigDecimal bdCount, VatMethod.VatMethodTypes vmVatMethodType)
    {
        return (vmVatMethodType == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? this.getTotalPriceInclForCount(bdCount) : this.getTotalPriceExclForCount(bdCount);
    }

    private BigDecimal getTotalPriceInclForCount(BigDecimal bdCount)
    {
        BigDecimal bdResult = null;

        try
        {
            BigDecimal bdTotal = this.getPriceIncl();

            if(bdTotal != null)
            {
                bdTotal = bdTotal.multiply(bdCount);
                // Takes percent of the gross and subtracts it. For 1.99 × 1 at 15 %: 1.99 / 100 =
                // 0.0199, × 15 = 0.2985, and 1.99 − 0.2985 = 1.6915. Division by 100 always ends,
                // so this step cannot throw for lack of a MathContext.
                bdTotal = bdTotal.subtract(bdTotal.divide(BigDecimal.valueOf(100)).multiply(this.getDiscountPercentage()));
                // HALF_UP turns 1.6915 into 1.69 and 6.750 into 6.75.
                bdTotal = bdTotal.setScale(2, RoundingMode.HALF_UP);
                bdResult = bdTotal;
            }
        }
        catch(Exception E)
        {
            // A failure here, such as a null count, is logged and the method returns null instead
            // of throwing.
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return bdResult;
    }

    private BigDecimal getTotalPriceExclForCount(BigDecimal bdCount)
    {
        BigDecimal bdResult = null;

        try
        {
            BigDecimal bdTotal = this.getPriceExcl();

            if(bdTotal != null)
            {
                bdTotal = bdTotal.multiply(bdCount);
                bdTotal = bdTotal.subtract(bdTotal.divide(BigDecimal.valueOf(100)).multiply(this.getDiscountPercentage()));
                bdTotal = bdTotal.setScale(2, RoundingMode.HALF_UP);
                bdResult = bdTotal;
            }
        }
        catch(Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return bdResult;
    }

    /**
     * Orders lines by these keys in turn: group index, method id, four prices, course, turnover
     * group, turnover group type, VAT code, VAT percentage, quantity, two discount amounts,
     * discount percentage and finally the note. Some keys sort descending and others ascending, as
     * marked below.
     */
    @Override
    public int compareTo(Object another)
    {
        if(another == null)
        {
            // A null argument throws NullPointerException, and an object of another class throws
            // ClassCastException at the cast.
            throw new NullPointerException("another == null");
        }

        OrderedPreparationMethod POM = (OrderedPreparationMethod)another;

        if(this.getPreparationNote() == null)
        {
            // Only this line's note is checked. A null note on the other line throws only when the
            // final note comparison is reached.
            throw new NullPointerException("PreparationNote == null");
        }

        // A return of 1 when the other value is larger places higher group indexes, and then
        // higher method ids, first.
        if(POM.getPreparationGroupIndex() > this.iPreparationGroupIndex) return 1;
        else if(POM.getPreparationGroupIndex() < this.iPreparationGroupIndex) return -1;
        else
        {
            if(POM.getPreparationMethodId() > this.iPreparationMethodID) return 1;
            else if(POM.getPreparationMethodId() < this.iPreparationMethodID) return -1;
            else
            {
                // When both prices are set, higher prices sort first. When only one is set, the
                // line holding a price sorts before the one without. When both are null, the next
                // price is checked. The same rule holds for all four prices.
                if((POM.getPriceIncl() != null) && (this.bdPriceIncl != null))
                {
                    if(POM.getPriceIncl().compareTo(this.bdPriceIncl) > 0) return 1;
                    else if(POM.getPriceIncl().compareTo(this.bdPriceIncl) < 0) return -1;
                }
                else if((POM.getPriceIncl() == null) != (this.bdPriceIncl == null))
                {
                    return (POM.getPriceIncl() != null) ? 1 : -1;
                }
                if((POM.getPriceExcl() != null) && (this.bdPriceExcl != null))
                {
                    if(POM.getPriceExcl().compareTo(this.bdPriceExcl) > 0) return 1;
                    else if(POM.getPriceExcl().compareTo(this.bdPriceExcl) < 0) return -1;
                }
                else if((POM.getPriceExcl() == null) != (this.bdPriceExcl == null))
                {
                    return (POM.getPriceExcl() != null) ? 1 : -1;
                }
                if((POM.getOriginalPriceIncl() != null) && (this.bdOriginalPriceIncl != null))
                {
                    if(POM.getOriginalPriceIncl().compareTo(this.bdOriginalPriceIncl) > 0) return 1;
                    else if(POM.getOriginalPriceIncl().compareTo(this.bdOriginalPriceIncl) < 0) return -1;
                }
                else if((POM.getOriginalPriceIncl() == null) != (this.bdOriginalPriceIncl == null))
                {
                    return (POM.getOriginalPriceIncl() != null) ? 1 : -1;
                }
                if((POM.getOriginalPriceExcl() != null) && (this.bdOriginalPriceExcl != null))
                {
                    if(POM.getOriginalPriceExcl().compareTo(this.bdOriginalPriceExcl) > 0) return 1;
                    else if(POM.getOriginalPriceExcl().compareTo(this.bdOriginalPriceExcl) < 0) return -1;
                }
                else if((POM.getOriginalPriceExcl() == null) != (this.bdOriginalPriceExcl == null))
                {
                    return (POM.getOriginalPriceExcl() != null) ? 1 : -1;
                }

                // Course number
                if(POM.getCourseNumber() > this.iCourseNumber) return -1;
                else if(POM.getCourseNumber() < this.iCourseNumber) return 1;
                else
                {
                    // Omzetgroep
                    if(POM.getTurnoverGroup() > this.getTurnoverGroup()) return -1;
                    else if(POM.getTurnoverGroup() < this.getTurnoverGroup()) return 1;
                    else
                    {
                        // Omzetgroep type
                        if(POM.getTurnoverGroupType().toString().compareTo(this.getTurnoverGroupType().toString()) > 0) return 1;
                        else if(POM.getTurnoverGroupType().toString().compareTo(this.getTurnoverGroupType().toString()) < 0) return -1;
                        else
                        {
                            // Btw code
                            if(POM.getVatCode() > this.getVatCode()) return -1;
                            else if(POM.getVatCode() < this.getVatCode()) return 1;
                            else
                            {
                                // Btw code percentage
                                if(POM.getVatPercentage().compareTo(this.getVatPercentage()) > 0) return 1;
                                else if(POM.getVatPercentage().compareTo(this.getVatPercentage()) < 0) return -1;
                                else
                                {
                                    // Quantity
                                    int iResult = POM.getQuantity().compareTo(this.getQuantity());

                                    if(iResult == 0)
                                    {
                                        // Discount amount Incl
                                        if((POM.getDiscountAmountIncl() != null) && (this.getDiscountAmountIncl() != null))
                                        {
                                            iResult = POM.getDiscountAmountIncl().compareTo(this.getDiscountAmountIncl());
                                            if(iResult != 0) return iResult;
                                        }
                                        else if((POM.getDiscountAmountIncl() == null) && (this.getDiscountAmountIncl() != null))
                                        {
                                            return BigDecimal.ZERO.compareTo(this.getDiscountAmountIncl());
                                        }
                                        else if((POM.getDiscountAmountIncl() != null) && (this.getDiscountAmountIncl() == null))
                                        {
                                            return POM.getDiscountAmountIncl().compareTo(BigDecimal.ZERO);
                                        }

                                        // Discount amount Excl
                                        if((POM.getDiscountAmountExcl() != null) && (this.getDiscountAmountExcl() != null))
                                        {
                                            iResult = POM.getDiscountAmountExcl().compareTo(this.getDiscountAmountExcl());
                                            if(iResult != 0) return iResult;
                                        }
                                        else if((POM.getDiscountAmountExcl() == null) && (this.getDiscountAmountExcl() != null))
                                        {
                                            return BigDecimal.ZERO.compareTo(this.getDiscountAmountExcl());
                                        }
                                        else if((POM.getDiscountAmountExcl() != null) && (this.getDiscountAmountExcl() == null))
                                        {
                                            return POM.getDiscountAmountExcl().compareTo(BigDecimal.ZERO);
                                        }

                                        // Discount percentage
                                        if((POM.getDiscountPercentage() != null) && (this.getDiscountPercentage() != null))
                                        {
                                            iResult = POM.getDiscountPercentage().compareTo(this.getDiscountPercentage());
                                            if(iResult != 0) return iResult;
                                        }
                                        else if((POM.getDiscountPercentage() == null) && (this.getDiscountPercentage() != null))
                                        {
                                            return BigDecimal.ZERO.compareTo(this.getDiscountPercentage());
                                        }
                                        else if((POM.getDiscountPercentage() != null) && (this.getDiscountPercentage() == null))
                                        {
                                            return POM.getDiscountPercentage().compareTo(BigDecimal.ZERO);
                                        }

                                        // Note
                                        return POM.getPreparationNote().compareTo(this.PreparationNote);
                                    }
                                    else return iResult;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public PreparationNote getPreparationNote()
    {
        return this.PreparationNote;
    }

    public void setPreparationNote(PreparationNote preparationNote)
    {
        this.PreparationNote = preparationNote;
    }

    /**
     * Prices enter the hash as float bits, matching equals. This keeps values such as 2.5 and
     * 2.50, which BigDecimal.hashCode would tell apart, hashing alike. Every field used here is
     * also compared in equals.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;

        int result = 1;

        result = prime*result + ((PreparationMethodUUID == null) ? (0) : (PreparationMethodUUID.hashCode()));
        result = prime*result + ((PreparationNote == null) ? (0) : (PreparationNote.hashCode()));
        result = prime*result + ((this.bdPriceIncl == null) ? (0) : (Float.floatToIntBits(this.bdPriceIncl.floatValue())));
        result = prime*result + ((this.bdPriceExcl == null) ? (0) : (Float.floatToIntBits(this.bdPriceExcl.floatValue())));
        result = prime*result + ((this.bdOriginalPriceIncl == null) ? (0) : (Float.floatToIntBits(this.bdOriginalPriceIncl.floatValue())));
        result = prime*result + ((this.bdOriginalPriceExcl == null) ? (0) : (Float.floatToIntBits(this.bdOriginalPriceExcl.floatValue())));
        result = prime*result + this.iPreparationGroupIndex;
        result = prime*result + this.iPreparationMethodID;
        result = prime*result + this.iCourseNumber;
        result = prime*result + this.iTurnoverGroup;
        result = prime*result + this.iVatCode;
        // Equal percentages of different scale, such as 21 and 21.00, both give 2100, which fits
        // equals' scale-blind compareTo.
        result = prime*result + this.bdVatPercentage.multiply(BigDecimal.valueOf(100)).intValue();

        return result;
    }

    /**
     * Quantity, article number, discount percentage and discount amounts take no part in equality.
     * Two lines differing only in quantity are therefore equal here, even though compareTo orders
     * them apart.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj) return true;
        if(obj == null) return false;
        if(this.getClass() != obj.getClass()) return false;

        OrderedPreparationMethod other = (OrderedPreparationMethod) obj;

        if(this.PreparationMethodUUID == null)
        {
            if(other.PreparationMethodUUID != null) return false;
        }
        else if(!this.PreparationMethodUUID.equals(other.PreparationMethodUUID)) return false;

        if(this.PreparationNote == null)
        {
            if(other.PreparationNote != null) return false;
        }
        else if(!this.PreparationNote.equals(other.PreparationNote)) return false;

        if((this.bdPriceIncl != null) && (other.getPriceIncl() != null))
        {
            // Compares prices at float precision, so 2.5 and 2.50 are equal, and so are two values
            // that round to the same float. A null price equals only another null.
            if(Float.floatToIntBits(this.bdPriceIncl.floatValue()) != Float.floatToIntBits(other.getPriceIncl().floatValue())) return false;
        }
        else if((this.bdPriceIncl == null) != (other.getPriceIncl() == null)) return false;

        if((this.bdPriceExcl != null) && (other.getPriceExcl() != null))
        {
            if(Float.floatToIntBits(this.bdPriceExcl.floatValue()) != Float.floatToIntBits(other.getPriceExcl().floatValue())) return false;
        }
        else if((this.bdPriceExcl == null) != (other.getPriceExcl() == null)) return false;

        if((this.bdOriginalPriceIncl != null) && (other.getOriginalPriceIncl() != null))
        {
            if(Float.floatToIntBits(this.bdOriginalPriceIncl.floatValue()) != Float.floatToIntBits(other.getOriginalPriceIncl().floatValue())) return false;
        }
        else if(((this.bdOriginalPriceIncl != null) && (other.getOriginalPriceIncl() == null)) || ((this.bdOriginalPriceIncl == null) && (other.getOriginalPriceIncl() != null))) return false;

        if((this.bdOriginalPriceExcl != null) && (other.getOriginalPriceExcl() != null))
        {
            if(Float.floatToIntBits(this.bdOriginalPriceExcl.floatValue()) != Float.floatToIntBits(other.getOriginalPriceExcl().floatValue())) return false;
        }
        else if(((this.bdOriginalPriceExcl != null) && (other.getOriginalPriceExcl() == null)) || ((this.bdOriginalPriceExcl == null) && (other.getOriginalPriceExcl() != null))) return false;

        if(this.iPreparationGroupIndex != other.iPreparationGroupIndex) return false;
        if(this.iPreparationMethodID != other.iPreparationMethodID) return false;
        // The type objects are compared by their string form, not by reference, so a copy with a
        // separate but equal type object still matches.
        if(!this.dtDiscountType.toString().equals(other.getDiscountType().toString())) return false;
        if(!this.oltLineType.toString().equals(other.getLineType().toString())) return false;
        if(this.isIncludeInPrice() != other.isIncludeInPrice()) return false;
        // The line ids differ only when both are set and unequal. A null id on either side matches
        // anything.
        if(this.strLineId != null && other.strLineId != null && !this.strLineId.equals(other.strLineId)) return false;
        if(this.iCourseNumber != other.getCourseNumber()) return false;
        if(this.getTurnoverGroup() != other.getTurnoverGroup()) return false;
        if(!this.getTurnoverGroupType().toString().equals(other.getTurnoverGroupType().toString())) return false;
        if(this.getVatCode() != other.getVatCode()) return false;
        // compareTo ignores scale, so a VAT percentage of 21 equals one of 21.00.
        if(this.getVatPercentage().compareTo(other.getVatPercentage()) != 0) return false;

        return true;
    }

    public UUID getPreparationMethodUUID()
    {
        return PreparationMethodUUID;
    }

    public void setPreparationMethodUUID(UUID preparationMethodUUID)
    {
        this.PreparationMethodUUID = preparationMethodUUID;
    }

    public String getLineId()
    {
        return strLineId;
    }

    public void setLineId(String strLineId)
    {
        this.strLineId = strLineId;
    }

    public long getEmployeeNumber()
    {
        return lEmployeeNumber;
    }

    public void setEmployeeNumber(long lEmployeeNumber) { this.lEmployeeNumber = lEmployeeNumber; }

    /**
     * An unset price per quantity reads as zero rather than null.
     */
    public BigDecimal getPricePerQuantity()
    {
        return (bdPricePerQuantity == null) ? BigDecimal.valueOf(0) : bdPricePerQuantity;
    }

    public void setPricePerQuantity(BigDecimal bdPricePerQuantity)
    {
        this.bdPricePerQuantity = bdPricePerQuantity;
    }

    /**
     * An unset SI unit reads as an empty string rather than null.
     */
    public String getSiUnit()
    {
        return (strSiUnit == null) ? ("") : (strSiUnit);
    }

    public void setSiUnit(String strSiUnit)
    {
        this.strSiUnit = strSiUnit;
    }

    // Discount amounts
    public BigDecimal getDiscountAmount(VatMethod.VatMethodTypes vmVatMethodType)
    {
        return (vmVatMethodType == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? this.getDiscountAmountIncl() : this.getDiscountAmountExcl();
    }

    private BigDecimal getDiscountAmountIncl()
    {
        return this.bdDiscountAmountIncl;
    }

    public void setDiscountAmountIncl(BigDecimal bdDiscountAmountIncl)
    {
        this.bdDiscountAmountIncl = bdDiscountAmountIncl;
    }

    private BigDecimal getDiscountAmountExcl()
    {
        return this.bdDiscountAmountExcl;
    }

    public void setDiscountAmountExcl(BigDecimal bdDiscountAmountExcl)
    {
        this.bdDiscountAmountExcl = bdDiscountAmountExcl;
    }

    public long getArticleNumber()
    {
        return lArticleNumber;
    }

    public void setArticleNumber(long lArticleNumber)
    {
        this.lArticleNumber = lArticleNumber;
    }

    public int getCourseNumber()
    {
        return iCourseNumber;
    }

    public void setCourseNumber(int iCourseNumber)
    {
        this.iCourseNumber = iCourseNumber;
    }

    public int getTurnoverGroup()
    {
        return iTurnoverGroup;
    }

    public void setTurnoverGroup(int iTurnoverGroup)
    {
        this.iTurnoverGroup = iTurnoverGroup;
    }

    public TurnoverGroupType getTurnoverGroupType()
    {
        return tgtTurnoverGroupType;
    }

    public void setTurnoverGroupType(TurnoverGroupType tgtTurnoverGroupType)
    {
        this.tgtTurnoverGroupType = tgtTurnoverGroupType;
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

    public DiscountType getDiscountType()
    {
        return dtDiscountType;
    }

    public void setDiscountType(DiscountType dtDiscountType)
    {
        this.dtDiscountType = dtDiscountType;
    }

    public LineType getLineType()
    {
        return oltLineType;
    }

    public void setLineType(LineType oltLineType)
    {
        this.oltLineType = oltLineType;
    }

    /**
     * Defaulting to one makes an unset quantity price as a single unit in getTotalPrice and in
     * compareTo.
     */
    public BigDecimal getQuantity()
    {
        return (this.bdQuantity == null) ? BigDecimal.ONE : this.bdQuantity;
    }

    public void setQuantity(BigDecimal bdQuantity)
    {
        this.bdQuantity = bdQuantity;
    }

    /**
     * The zero default keeps the total-for-count arithmetic free of null checks.
     */
    public BigDecimal getDiscountPercentage()
    {
        return (bdDiscountPercentage == null) ? (BigDecimal.ZERO) : (bdDiscountPercentage);
    }

    public void setDiscountPercentage(BigDecimal bdDiscountPercentage)
    {
        this.bdDiscountPercentage = bdDiscountPercentage;
    }

    public boolean isIncludeInPrice()
    {
        return true;
    }

    public void setIncludeInPrice(boolean bIncludePrice)
    {
        this.bIncludeInPrice = bIncludePrice;
    }

}
