/*
 * Holds one ordered article line: how many units were ordered now and before, unit prices with and
 * without VAT, discounts, optional menu and BPE data, VAT and turnover fields, and a list of
 * OrderedPreparationMethod entries attached to the line. Totals multiply the unit price by the
 * total count, subtract the percentage discount, the fixed discount and the BPE amount, round to
 * cents, then add the total of each included preparation method for the scaled count. Many setters
 * and list mutations share the bHasChanged flag, which only ever moves from false to true. A line
 * crosses Android process boundaries through a Parcel, so writeToParcel and the Parcel constructor
 * must keep the same field order, and it can also be copied field by field, compared for equality
 * and sorted.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements the raw Comparable, so compareTo takes Object and must check the argument's type
 * itself.
 */
public class ArticleOrdered implements Parcelable, Serializable, Comparable {
    private long lArticleNumber;
    private int iPreparationID;
    private String strDescription;
    private String strLineId;
    private long lEmployeeNumber;
    private BigDecimal bdNewlyOrderedCount;
    private BigDecimal bdPreviouslyOrderedCount;
    /**
     * Only setChanged assigns this field, and setChanged never lowers it, so once a line is marked
     * changed it stays changed for the life of the object.
     */
    private boolean bHasChanged;
    private static final long serialVersionUID = -6352759999897967841L;
    /**
     * A non-null menu hash marks the line as part of a menu; a non-null menu amount on top of that
     * marks it as the primary menu item.
     */
    private String strMenuHash = null;
    private String strMenuDescription = null;
    private BigDecimal bdMenuAmount = null;
    private BigDecimal bdOriginalPriceIncl;
    private BigDecimal bdOriginalPriceExcl;
    private BigDecimal bdPriceIncl;
    private BigDecimal bdPriceExcl;
    private BigDecimal bdPricePerQuantity;
    private String strSiUnit;
    private BigDecimal bdDiscountPercentage;
    /**
     * Starts as NONE so equals, compareTo and writeToParcel can call toString on it without a null
     * check.
     */
    private DiscountType dtDiscountType = new DiscountType(DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE);
    private BigDecimal bdDiscountAmountIncl;
    private BigDecimal bdDiscountAmountExcl;
    /**
     * BPE data reduces the line total: the BPE amounts are subtracted in the total price methods.
     */
    private String strBpeId = null;
    private String strBpeDescription = null;
    private BigDecimal bdBpeAmount = null;
    private BigDecimal bdBpeAmountExcl = null;
    /**
     * When true, setNewlyOrderedCount recomputes both BPE amounts from the new total; only setBpe
     * assigns it.
     */
    private boolean bBpeAdjustToAmountChanges;
    private int iCourseNumber;
    private LineType oltLineType = new LineType(LineType.LineTypes.LINE_TYPE_NONE);
    /**
     * Defaults to true; read by equals and written to the Parcel, but not consulted by this
     * class's own total methods, which only check the flag on preparation methods.
     */
    private boolean bIncludeInPrice = true;
    private boolean bTextLine = false;
    /**
     * Starts at -1 until set; compareTo orders on this value.
     */
    private int iTurnoverGroup = -1;
    private TurnoverGroupType tgtTurnoverGroupType = new TurnoverGroupType(TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET);
    /**
     * Starts at -1 until set; compareTo orders on this value before the VAT percentage.
     */
    private int iVatCode = -1;
    /**
     * Starts at -1 rather than null, so compareTo and writeToParcel can call methods on it; -1
     * travels through the Parcel as -100 hundredths and reads back as -1.
     */
    private BigDecimal bdVatPercentage = BigDecimal.valueOf(-1);
    /**
     * Order in this list matters: index lookups, compareTo's element-by-element pass and list
     * equality in equals all depend on it.
     */
    private ArrayList<OrderedPreparationMethod> PreparationMethods;
    private ArticleSpecialPrice articleSpecialPrice;

    /**
     * Only the list is created; prices stay null and both counts read as zero through their
     * getters until set.
     */
    public ArticleOrdered(){
        PreparationMethods = new ArrayList<OrderedPreparationMethod>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field in one method without the other shifts every later read.
     */
    public ArticleOrdered(Parcel ParcelIn){
        this.lArticleNumber = ParcelIn.readLong();
        this.strDescription = ParcelIn.readString();
        this.iPreparationID = ParcelIn.readInt();
        // Counts travel as float. A nonzero value goes through BigDecimal.valueOf(double) after
        // widening, so 2 reads back as 2.0 with scale 1.
        float fNewlyOrderedCount = ParcelIn.readFloat();
        // Zero maps to BigDecimal.ZERO with scale 0 rather than 0.0, so the
        // equals(BigDecimal.ZERO) checks in equals and compareTo still see it as zero. The BPE id
        // is not read yet, so the BPE recompute in setNewlyOrderedCount does not run here.
        this.setNewlyOrderedCount(fNewlyOrderedCount == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(fNewlyOrderedCount));
        float fPreviouslyOrderedCount = ParcelIn.readFloat();
        this.setPreviouslyOrderedCount(fPreviouslyOrderedCount == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(fPreviouslyOrderedCount));
        this.setLineId(ParcelIn.readString());
        this.lEmployeeNumber = ParcelIn.readLong();
        this.strMenuHash = ParcelIn.readString();
        this.strMenuDescription = ParcelIn.readString();
        // Money amounts travel as whole hundredths in an int. Dividing by 100 always terminates,
        // so this exact divide cannot throw, and 1995 reads back as 19.95. A null menu amount was
        // written as -99999999 and reads back as null. A null discount or BPE amount was written
        // as 0 and reads back as 0, not null.
        int iMenuAmount = ParcelIn.readInt();
        this.bdMenuAmount = iMenuAmount != -99999999 ? BigDecimal.valueOf(iMenuAmount).divide(BigDecimal.valueOf(100)) : null;
        this.bdPricePerQuantity = BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100));
        this.strSiUnit = ParcelIn.readString();
        this.bdDiscountAmountIncl = BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100));
        this.bdDiscountAmountExcl = BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100));
        this.strBpeId = ParcelIn.readString();
        this.strBpeDescription = ParcelIn.readString();
        this.bdBpeAmount = BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100));
        this.bdBpeAmountExcl = BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100));
        // The same sentinel as the menu amount: when it comes back, setPriceIncl is skipped and
        // the price stays null, which the total methods treat as having no price.
        int iTemp = ParcelIn.readInt();
        if (iTemp != -99999999)
            this.setPriceIncl(BigDecimal.valueOf(iTemp).divide(BigDecimal.valueOf(100)));
        iTemp = ParcelIn.readInt();
        if (iTemp != -99999999)
            this.setPriceExcl(BigDecimal.valueOf(iTemp).divide(BigDecimal.valueOf(100)));
        iTemp = ParcelIn.readInt();
        if (iTemp != -99999999)
            this.bdOriginalPriceIncl = BigDecimal.valueOf(iTemp).divide(BigDecimal.valueOf(100));
        iTemp = ParcelIn.readInt();
        if (iTemp != -99999999)
            this.bdOriginalPriceExcl = BigDecimal.valueOf(iTemp).divide(BigDecimal.valueOf(100));
        // Rebuilt from the string that writeToParcel wrote with toString(); a null string means no
        // special price.
        String strSpecialPrice = ParcelIn.readString();
        this.setArticleSpecialPrice(strSpecialPrice != null ? new ArticleSpecialPrice(strSpecialPrice) : null);
        this.iCourseNumber = ParcelIn.readInt();
        this.iTurnoverGroup = ParcelIn.readInt();
        this.iVatCode = ParcelIn.readInt();
        // Uses the same hundredths encoding as the money amounts, so 21.00 percent travels as
        // 2100.
        this.bdVatPercentage = BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100));
        // Discount type, turnover group type and line type are rebuilt from the strings their
        // toString produced when written.
        this.dtDiscountType = new DiscountType(ParcelIn.readString());
        this.tgtTurnoverGroupType = new TurnoverGroupType(ParcelIn.readString());
        this.bdDiscountPercentage = BigDecimal.valueOf(ParcelIn.readInt()).divide(BigDecimal.valueOf(100));
        this.oltLineType = new LineType(ParcelIn.readString());
        // Booleans travel as 1 or 0. On this fresh object the changed flag is still false, so
        // setChanged takes the parcelled value as it is.
        this.setIncludeInPrice(ParcelIn.readInt() == 1);
        this.setChanged(ParcelIn.readInt() == 1);
        this.bTextLine = ParcelIn.readInt() == 1;
        // The method count comes first so the loop knows how many parcelables follow; each is read
        // with PreparationMethod's class loader and cast to OrderedPreparationMethod.
        int iMethodCount = ParcelIn.readInt();
        this.PreparationMethods = new ArrayList<>();
        for (int iCount = 0; iCount < iMethodCount; iCount++){
            this.PreparationMethods.add((OrderedPreparationMethod)ParcelIn.readParcelable(PreparationMethod.class.getClassLoader()));
        }
    }

    /**
     * Same as copy(true): the copy keeps the line id.
     */
    public ArticleOrdered copy(){
        return copy(true);
    }

    /**
     * Builds a new line through the setters, copying each preparation method with its GetCopy.
     * Passing false for bInclLineId leaves the copy without a line id, which equals then ignores
     * when comparing line ids. On any exception it logs and returns null, so callers must check
     * the result.
     */
    public ArticleOrdered copy(boolean bInclLineId){
        ArticleOrdered AO = null;

        try {
            AO = new ArticleOrdered();

            AO.setArticleNumber(getArticleNumber());
            AO.setDescription(getDescription());
            AO.setCourseNumber(getCourseNumber());
            AO.setPreparationID(getPreparationID());
            // The count is set before the BPE data, so on this fresh object hasBpe is still false
            // and no BPE recompute runs.
            AO.setNewlyOrderedCount(getNewlyOrderedCount());
            AO.setPreviouslyOrderedCount(getPreviouslyOrderedCount());
            AO.setLineId((bInclLineId?getLineId():null));
            AO.setEmployeeNumber(getEmployeeNumber());
            // Copies the raw fields rather than getMenuAmount, which would return null whenever
            // the hash is null; setMenu clears all three anyway when the hash is null.
            AO.setMenu(strMenuHash, strMenuDescription, bdMenuAmount);
            AO.setPricePerQuantity(getPricePerQuantity());
            AO.setSiUnit(getSiUnit());
            AO.setDiscountAmountIncl(getDiscountAmountIncl());
            AO.setDiscountAmountExcl(getDiscountAmountExcl());
            // The four-argument setBpe stores the amounts as they are and sets the adjust flag to
            // false, so the copy's BPE amounts stay fixed when its count changes later.
            AO.setBpe(strBpeId, strBpeDescription, bdBpeAmount, bdBpeAmountExcl);
            AO.setPriceIncl(getPriceIncl());
            AO.setPriceExcl(getPriceExcl());
            AO.setOriginalPriceIncl(getOriginalPriceIncl());
            AO.setOriginalPriceExcl(getOriginalPriceExcl());
            // Assigns the same ArticleSpecialPrice reference, so source and copy share one object.
            AO.setArticleSpecialPrice(getArticleSpecialPrice());
            AO.setDiscountType(getDiscountType());
            // setDiscountPercentage marks the copy changed whenever the value differs from the
            // copy's current zero, so copying a line with, for example, 10 percent discount gives
            // a changed copy even when the source was unchanged; the next line cannot lower the
            // flag again.
            AO.setDiscountPercentage(getDiscountPercentage());
            AO.setChanged(this.hasChanged());
            AO.setIncludeInPrice(isIncludeInPrice());
            AO.setLineType(getLineType());
            AO.setTextLine(isTextLine());
            AO.setTurnoverGroup(getTurnoverGroup());
            AO.setTurnoverGroupType(getTurnoverGroupType());
            AO.setVatCode(getVatCode());
            AO.setVatPercentage(getVatPercentage());

            // Passes false so adding methods does not mark the copy changed. A method equal to one
            // already in the copy is skipped by addPreparationMethod, so equal entries in the
            // source collapse into one.
            for (int iCount = 0; iCount < PreparationMethods.size(); iCount++){
                AO.addPreparationMethod(PreparationMethods.get(iCount).GetCopy(), false);
            }
        } catch (Exception E){
           SettingsDatabase.INSTANCE.logStacktrace(E);
            AO = null;
        }

        return AO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Money amounts are written as hundredths with intValue, which drops digits past the second
     * decimal: 19.955 becomes 1995.5 and is written as 1995, reading back as 19.95.
     */
    @Override
    public void writeToParcel(Parcel ParcelOut, int iFlags) {
        ParcelOut.writeLong(this.lArticleNumber);
        ParcelOut.writeString(this.strDescription);
        ParcelOut.writeInt(this.iPreparationID);
        // Counts are written as float, matching the readFloat calls in the Parcel constructor.
        ParcelOut.writeFloat(this.getNewlyOrderedCount().floatValue());
        ParcelOut.writeFloat(this.getPreviouslyOrderedCount().floatValue());
        ParcelOut.writeString(this.strLineId);
        ParcelOut.writeLong(this.lEmployeeNumber);
        ParcelOut.writeString(strMenuHash);
        ParcelOut.writeString(strMenuDescription);
        // Null is written as the sentinel the Parcel constructor checks for, so a missing menu
        // amount survives the round trip as null.
        ParcelOut.writeInt(bdMenuAmount != null ? bdMenuAmount.multiply(BigDecimal.valueOf(100)).intValue() : -99999999);
        ParcelOut.writeInt(getPricePerQuantity().multiply(BigDecimal.valueOf(100)).intValue());
        ParcelOut.writeString(strSiUnit);
        ParcelOut.writeInt(bdDiscountAmountIncl != null ? bdDiscountAmountIncl.multiply(BigDecimal.valueOf(100)).intValue() : 0);
        ParcelOut.writeInt(bdDiscountAmountExcl != null ? bdDiscountAmountExcl.multiply(BigDecimal.valueOf(100)).intValue() : 0);
        ParcelOut.writeString(strBpeId);
        ParcelOut.writeString(strBpeDescription);
        ParcelOut.writeInt(bdBpeAmount != null ? bdBpeAmount.multiply(BigDecimal.valueOf(100)).intValue() : 0);
        ParcelOut.writeInt(bdBpeAmountExcl != null ? bdBpeAmountExcl.multiply(BigDecimal.valueOf(100)).intValue() : 0);
        // Prices and original prices use the same sentinel for null, so a line without a price
        // reads back without one.
        ParcelOut.writeInt(getPriceIncl() != null ? getPriceIncl().multiply(BigDecimal.valueOf(100)).intValue() : -99999999);
        ParcelOut.writeInt(getPriceExcl() != null ? getPriceExcl().multiply(BigDecimal.valueOf(100)).intValue() : -99999999);
        ParcelOut.writeInt(bdOriginalPriceIncl != null ? bdOriginalPriceIncl.multiply(BigDecimal.valueOf(100)).intValue() : -99999999);
        ParcelOut.writeInt(bdOriginalPriceExcl != null ? bdOriginalPriceExcl.multiply(BigDecimal.valueOf(100)).intValue() : -99999999);
        // The special price travels as its toString form and is rebuilt with the
        // ArticleSpecialPrice string constructor; null stays null.
        ParcelOut.writeString(this.getArticleSpecialPrice() != null ? this.getArticleSpecialPrice().toString() : null);
        ParcelOut.writeInt(iCourseNumber);
        ParcelOut.writeInt(iTurnoverGroup);
        ParcelOut.writeInt(iVatCode);
        // No null check here: the field starts at -1, but setVatPercentage(null) would make this
        // line throw.
        ParcelOut.writeInt(bdVatPercentage.multiply(BigDecimal.valueOf(100)).intValue());
        // Type objects travel as their toString form, which their string constructors turn back
        // into objects on read.
        ParcelOut.writeString(dtDiscountType.toString());
        ParcelOut.writeString(tgtTurnoverGroupType.toString());
        ParcelOut.writeInt(getDiscountPercentage().multiply(BigDecimal.valueOf(100)).intValue());
        ParcelOut.writeString(oltLineType.toString());
        ParcelOut.writeInt(isIncludeInPrice()?1:0);
        ParcelOut.writeInt(bHasChanged?1:0);
        ParcelOut.writeInt(bTextLine?1:0);

        // The count goes first, matching the read loop in the Parcel constructor.
        ParcelOut.writeInt(PreparationMethods.size());

        for (int iCount = 0; iCount < PreparationMethods.size(); iCount++){
            ParcelOut.writeParcelable(PreparationMethods.get(iCount), iFlags);
        }
    }

    /**
     * Android builds Parcelable objects through this static CREATOR; createFromParcel hands the
     * Parcel to the constructor that reads it.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public ArticleOrdered createFromParcel(Parcel in)
        {
            return new ArticleOrdered(in);
        }

        @Override
        public ArticleOrdered[] newArray(int size)
        {
            return new ArticleOrdered[size];
        }
    };

    /**
     * Returns null for any index outside the list instead of throwing.
     */
    public OrderedPreparationMethod getPreparationMethodByIndex(int iIndex){
        return ((iIndex >= 0) && (iIndex < PreparationMethods.size())) ? PreparationMethods.get(iIndex) : null;
    }

    /**
     * Picks the iMethodIndex-th entry, counted from 0, among the entries of one group, skipping
     * entries of other groups. With group indices [1, 2, 1, 1], asking for group 1 and method 1
     * returns the third entry. Returns null when the group has too few entries or on an exception.
     */
    public OrderedPreparationMethod GetPreparationMethodByIndex(int iGroupIndex, int iMethodIndex){
        OrderedPreparationMethod Result = null;
        int iCount = -1;
        try {
            for (OrderedPreparationMethod A: PreparationMethods){
                if (A.getPreparationGroupIndex() == iGroupIndex){
                    if (++iCount == iMethodIndex){
                        Result = A;
                        break;
                    }
                }
            }
        } catch (Exception E){
           SettingsDatabase.INSTANCE.logStacktrace(E);
            Result = null;
        }
        return Result;
    }

    public void addPreparationMethod(OrderedPreparationMethod prepMethod){
        this.addPreparationMethod(prepMethod, true);
    }

    /**
     * Adds only when no equal entry is present, so a duplicate neither enters the list nor touches
     * the changed flag; the flag is raised only when bHasChanged is true.
     */
    public void addPreparationMethod(OrderedPreparationMethod prepMethod, boolean bHasChanged){
        boolean bCheck = PreparationMethods.contains(prepMethod);

        if (bCheck == false){
            PreparationMethods.add(prepMethod);
            setChanged(bHasChanged);
        }
    }

    /**
     * Turns an article into a preparation method that carries the article's prices, VAT and
     * turnover fields, with the description as its note. Its quantity is not set here.
     */
    public void addPreparationMethod(ArticleOrdered prepMethodAsArticle){
        OrderedPreparationMethod prepMethod = new OrderedPreparationMethod();

        prepMethod.setArticleNumber(prepMethodAsArticle.getArticleNumber());
        prepMethod.setPriceIncl(prepMethodAsArticle.getPriceIncl());
        prepMethod.setPriceExcl(prepMethodAsArticle.getPriceExcl());
        prepMethod.setOriginalPriceIncl(prepMethodAsArticle.getOriginalPriceIncl());
        prepMethod.setOriginalPriceExcl(prepMethodAsArticle.getOriginalPriceExcl());
        // Group index and method id of -1 place the entry outside the numbered groups;
        // removeAllPreparationMethodsWithGroupNrFrom removes it only when called with -1 or lower.
        prepMethod.setPreparationGroupIndex(-1);
        prepMethod.setPreparationMethodId(-1);
        // Each call assigns a new random UUID to the entry.
        prepMethod.setPreparationMethodUUID(UUID.randomUUID());
        prepMethod.setTurnoverGroup(prepMethodAsArticle.getTurnoverGroup());
        prepMethod.setVatCode(prepMethodAsArticle.getVatCode());
        prepMethod.setVatPercentage(prepMethodAsArticle.getVatPercentage());

        PreparationNote prepNote = new PreparationNote();

        prepNote.setPreparationNote(prepMethodAsArticle.getDescription());
        prepMethod.setPreparationNote(prepNote);

        boolean bCheck = PreparationMethods.contains(prepMethod);

        if (bCheck == false){
            PreparationMethods.add(prepMethod);
            setChanged(true);
        }
    }

    /**
     * Turns a component article into a preparation method of line type COMPONENT, keeping its
     * quantity and using its description as the note.
     */
    public void addPreparationMethod(ComponentArticle componentArticle){
        OrderedPreparationMethod preparationMethod = new OrderedPreparationMethod();

        preparationMethod.setArticleNumber(componentArticle.getArticleNumber());
        preparationMethod.setQuantity(componentArticle.getQuantity());

        // With the terminal setting on, the component keeps its prices; otherwise both prices are
        // zero. The original prices always keep the component's prices.
        if (SettingsDatabase.INSTANCE.getTerminalSettings().addSubarticlePricesToCombinedArticles()) {
            preparationMethod.setPriceIncl(componentArticle.getPriceIncl());
            preparationMethod.setPriceExcl(componentArticle.getPriceExcl());
        } else {
            preparationMethod.setPriceIncl(BigDecimal.ZERO);
            preparationMethod.setPriceExcl(BigDecimal.ZERO);
        }
        preparationMethod.setOriginalPriceIncl(componentArticle.getPriceIncl());
        preparationMethod.setOriginalPriceExcl(componentArticle.getPriceExcl());

        PreparationNote prepNote = new PreparationNote();

        prepNote.setPreparationNote(componentArticle.getDescription());
        preparationMethod.setPreparationNote(prepNote);

        preparationMethod.setLineType(new LineType(LineType.LineTypes.LINE_TYPE_COMPONENT));
        // With include-in-price false, the total methods and getPricePlusPrepMethods skip this
        // entry whatever price the setting gave it.
        preparationMethod.setIncludeInPrice(false);

        boolean bCheck = PreparationMethods.contains(preparationMethod);

        if (bCheck == false){
            PreparationMethods.add(preparationMethod);
            setChanged(true);
        }
    }

    /**
     * Only raises the flag: when it is already true, passing false leaves it true, and when it is
     * false, the argument is taken.
     */
    public void setChanged(boolean bHasChanged){
        if (!this.bHasChanged){
            this.bHasChanged = bHasChanged;
        }
    }

    public boolean hasChanged(){
        return this.bHasChanged;
    }

    /**
     * A null count reads as zero, so callers and the total methods never see null here.
     */
    public BigDecimal getNewlyOrderedCount(){
        return bdNewlyOrderedCount == null ? BigDecimal.ZERO : bdNewlyOrderedCount;
    }

    /**
     * When the line has a BPE that follows amount changes, both BPE amounts are set to zero before
     * the totals are computed, so the old BPE is not subtracted and the new BPE equals the full
     * line total. With price 2.50, count 2 and no discount, the BPE becomes 5.00 and the line
     * total then comes to 0.00. A null price leaves the BPE amounts null.
     */
    public void setNewlyOrderedCount(BigDecimal bdNewlyOrderedCount){
        this.bdNewlyOrderedCount = bdNewlyOrderedCount;

        if (this.hasBpe() && bBpeAdjustToAmountChanges){
            bdBpeAmount = BigDecimal.ZERO;
            bdBpeAmount = getTotalPriceIncl();
            bdBpeAmountExcl = BigDecimal.ZERO;
            bdBpeAmountExcl = getTotalPriceExcl();
        }
    }

    /**
     * Builds a decimal from an integer with a given number of decimal places: 1250 with 2 places
     * becomes 12.50. Dividing by a power of ten always terminates, so the exact divide cannot
     * throw, but a negative iDecimalPlaces makes pow throw ArithmeticException.
     */
    public void setNewlyOrderedCount(int iQuantity, int iDecimalPlaces){
        BigDecimal Temp = new BigDecimal(iQuantity);

        if (iDecimalPlaces != 0){
            Temp = Temp.divide(BigDecimal.valueOf(10).pow(iDecimalPlaces));
        }

        this.setNewlyOrderedCount(Temp);
    }

    /**
     * Returns -1 and leaves the count alone for a negative amount; otherwise adds it through
     * setNewlyOrderedCount, so any BPE recompute runs, and returns 0.
     */
    public int addToNewlyOrderedCount(BigDecimal bdAmount){
        int iResult = 0;

        if (bdAmount.compareTo(BigDecimal.ZERO) < 0){
            iResult = -1;
        } else {
            setNewlyOrderedCount(getNewlyOrderedCount().add(bdAmount));
        }
        return iResult;
    }

    /**
     * Totals use this sum, so previously ordered units are priced again together with the new
     * ones.
     */
    public BigDecimal getTotalOrderedCount(){
        return getNewlyOrderedCount().add(getPreviouslyOrderedCount());
    }

    /**
     * Returns -1 only when reading the size throws, as it does for a null list.
     */
    public int getPreparationMethodCount(){
        int iResult = -1;
        try {
            iResult = PreparationMethods.size();
        } catch (Exception E){
           SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return iResult;
    }

    /**
     * Only the argument is checked, not the result: a newly ordered count of 1 minus 3 gives -2.
     * Goes through setNewlyOrderedCount, so any BPE recompute runs.
     */
    public int subtractOrderedCount(BigDecimal bdAmount){
        int iResult = 0;

        if (bdAmount.compareTo(BigDecimal.ZERO) < 0){
            iResult = -1;
        } else {
            setNewlyOrderedCount(getNewlyOrderedCount().subtract(bdAmount));
        }
        return iResult;
    }

    public int getPreparationID() {
        return iPreparationID;
    }

    public void setPreparationID(int iPreparationID) {
        this.iPreparationID = iPreparationID;
    }

    public long getArticleNumber() {
        return lArticleNumber;
    }

    /**
     * Article number 0 marks the line as a text line; setting a nonzero number later does not
     * clear that mark.
     */
    public void setArticleNumber(long lArticleNumber) {
        this.lArticleNumber = lArticleNumber;

        if (lArticleNumber == 0){
            this.setTextLine(true);
        }
    }

    public BigDecimal getPreviouslyOrderedCount() {
        return bdPreviouslyOrderedCount == null ? BigDecimal.ZERO : bdPreviouslyOrderedCount;
    }

    public void setPreviouslyOrderedCount(BigDecimal bdPreviousOrderCount) {
        this.bdPreviouslyOrderedCount = bdPreviousOrderCount;
    }

    /**
     * Any VAT method other than INCLUSIVE, null included, selects the excluding-VAT value; the
     * other methods that take a VatMethodTypes choose the same way.
     */
    public BigDecimal getPrice(VatMethod.VatMethodTypes vmVatMethodType) {
        return (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? getPriceExcl() : getPriceIncl();
    }

    /**
     * Kept private so callers reach the price through getPrice with a VAT method.
     */
    private BigDecimal getPriceIncl(){
        return bdPriceIncl;
    }

    public void setPriceIncl(BigDecimal bdPriceIncl){
        this.bdPriceIncl = bdPriceIncl;
    }

    private BigDecimal getPriceExcl(){
        return bdPriceExcl;
    }

    public void setPriceExcl(BigDecimal bdPriceExcl){
        this.bdPriceExcl = bdPriceExcl;
    }

    public BigDecimal getOriginalPrice(VatMethod.VatMethodTypes vmVatMethodType) {
        return vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE ? getOriginalPriceExcl() : getOriginalPriceIncl();
    }

    private BigDecimal getOriginalPriceIncl(){
        return bdOriginalPriceIncl;
    }

    public void setOriginalPriceIncl(BigDecimal bdPriceIncl){
        this.bdOriginalPriceIncl = bdPriceIncl;
    }

    private BigDecimal getOriginalPriceExcl(){
        return bdOriginalPriceExcl;
    }

    public void setOriginalPriceExcl(BigDecimal bdPriceExcl){
        this.bdOriginalPriceExcl = bdPriceExcl;
    }

    /**
     * Uses only fields that equals also compares, and converts amounts to float just as equals
     * does, so lines that are equal get the same hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((PreparationMethods == null) ? 0 : PreparationMethods.hashCode());
        result = prime * result + Float.floatToIntBits((getPriceIncl() != null) ? getPriceIncl().floatValue() : 0);
        result = prime * result + Float.floatToIntBits((getPriceExcl() != null) ? getPriceExcl().floatValue() : 0);
        result = prime * result + Float.floatToIntBits((bdOriginalPriceIncl != null) ? bdOriginalPriceIncl.floatValue() : 0);
        result = prime * result + Float.floatToIntBits((bdOriginalPriceExcl != null) ? bdOriginalPriceExcl.floatValue() : 0);
        result = prime * result + Float.floatToIntBits(getDiscountPercentage().floatValue());
        // The cast keeps only the low 32 bits of the article number.
        result = prime * result + (int) lArticleNumber;
        result = prime * result + iCourseNumber;
        result = prime * result + iPreparationID;
        result = prime * result + Float.floatToIntBits(getPreviouslyOrderedCount().floatValue());
        result = prime * result + ((strDescription != null) ? strDescription
                .hashCode() : 0);
        return result;
    }

    /**
     * Amounts are compared as float bit patterns, so 2.5 and 2.50 match even though
     * BigDecimal.equals would not. The newly ordered count, employee number, menu, BPE data,
     * discount amounts, VAT fields and turnover group number are not compared.
     */
    @Override
    public boolean equals(Object obj){
        boolean blnResult = true;

        if (this == obj) {
            blnResult = true;
        } else if (obj == null) {
            blnResult = false;
        } else if (getClass() != obj.getClass()) {
            blnResult = false;
        } else {
            ArticleOrdered other = (ArticleOrdered) obj;
            // List equality compares preparation methods in order, so the same methods in a
            // different order make the lines unequal.
            if (this.PreparationMethods == null) {
                if (other.PreparationMethods != null) {
                    return false;
                }
            } else if (!this.PreparationMethods.equals(other.PreparationMethods)) {
                return false;
            }

            if (getPriceIncl() != null && other.getPriceIncl() != null) {
                if (Float.floatToIntBits(getPriceIncl().floatValue()) != Float.floatToIntBits(other.getPriceIncl().floatValue())) {
                    return false;
                }
            } else if (getPriceIncl() != null
                    && other.getPriceIncl() == null) {
                return false;
            } else if (getPriceIncl() == null
                    && other.getPriceIncl() != null) {
                return false;
            }

            if (getPriceExcl() != null && other.getPriceExcl() != null) {
                if (Float.floatToIntBits(getPriceExcl().floatValue()) != Float.floatToIntBits(other.getPriceExcl().floatValue())) {
                    return false;
                }
            } else if (getPriceExcl() != null
                    && other.getPriceExcl() == null) {
                return false;
            } else if (getPriceExcl() == null
                    && other.getPriceExcl() != null) {
                return false;
            }

            if (bdOriginalPriceIncl != null && other.getOriginalPriceIncl() != null) {
                if (Float.floatToIntBits(bdOriginalPriceIncl.floatValue()) != Float.floatToIntBits(other.getOriginalPriceIncl().floatValue())) {
                    return false;
                }
            } else if (bdOriginalPriceIncl != null
                    && other.getOriginalPriceIncl() == null) {
                return false;
            } else if (bdOriginalPriceIncl == null
                    && other.getOriginalPriceIncl() != null) {
                return false;
            }

            if (bdOriginalPriceExcl != null && other.getOriginalPriceExcl() != null) {
                if (Float.floatToIntBits(bdOriginalPriceExcl.floatValue()) != Float.floatToIntBits(other.getOriginalPriceExcl().floatValue())) {
                    return false;
                }
            } else if (bdOriginalPriceExcl != null
                    && other.getOriginalPriceExcl() == null) {
                return false;
            } else if (bdOriginalPriceExcl == null
                    && other.getOriginalPriceExcl() != null) {
                return false;
            }

            // Type objects are compared through their toString forms.
            if (!this.dtDiscountType.toString().equals(other.getDiscountType().toString())){
                return false;
            }
            if (!this.tgtTurnoverGroupType.toString().equals(other.getTurnoverGroupType().toString())){
                return false;
            }

            if (this.bdDiscountPercentage != null && other.bdDiscountPercentage != null){
                if (Float.floatToIntBits(this.bdDiscountPercentage.floatValue()) !=  Float.floatToIntBits(other.bdDiscountPercentage.floatValue())){
                    return false;
                }
            } else if (this.bdDiscountPercentage != null && other.bdDiscountPercentage == null){
                return false;
            } else if (this.bdDiscountPercentage == null && other.bdDiscountPercentage != null){
                return false;
            }

            if (this.getArticleNumber() != other.getArticleNumber()) {
                return false;
            } else if (this.getCourseNumber() != other.getCourseNumber()) {
                return false;
            } else if (!this.getPreviouslyOrderedCount().equals(BigDecimal.ZERO) && other.getPreviouslyOrderedCount().equals(BigDecimal.ZERO)) {
                return false;
            } else if (this.getPreviouslyOrderedCount().equals(BigDecimal.ZERO) && !other.getPreviouslyOrderedCount().equals(BigDecimal.ZERO)) {
                return false;
            } else if (this.iPreparationID != other.iPreparationID) {
                return false;
            } else if (this.getPreviouslyOrderedCount().compareTo(other.getPreviouslyOrderedCount()) != 0) {
                return false;
            }

            if (this.strDescription == null) {
                if (other.strDescription != null) {
                    return false;
                }
            } else if (!this.strDescription.equals(other.strDescription)) {
                return false;
            }

            // From here on the result is stored rather than returned, so the first failing check
            // decides and the rest are skipped.
            if (!this.oltLineType.toString().equals(other.getLineType().toString())){
                blnResult = false;
            } else if (this.isIncludeInPrice() != other.isIncludeInPrice()){
                blnResult = false;
            } else if (this.articleSpecialPrice == null && other.getArticleSpecialPrice() != null){
                blnResult = false;
            } else if (this.articleSpecialPrice != null && other.getArticleSpecialPrice() != null
                    && !this.articleSpecialPrice.equals(other.getArticleSpecialPrice())){
                blnResult = false;
            } else if (strLineId != null && other.strLineId != null && !strLineId.equals(other.strLineId)) {
                blnResult = false;
            }
        }

        return blnResult;
    }

    /**
     * Compares the other line against this one, so a larger value in the other line gives 1 and
     * lists sort in descending order: this line with article 5 against one with article 7 returns
     * 1 and sorts after it. Keys, in order: article number, prices, course, turnover group, VAT
     * code and percentage, method count, each method, description for text lines, then whether
     * anything was ordered before.
     */
    @Override
    public int compareTo(Object arg0) {
        if (arg0 == null){
            throw new NullPointerException("arg0 == null");
        } else if (!(arg0 instanceof ArticleOrdered)){
            throw new ClassCastException("!(arg0 instanceof ArticleOrdered)");
        }

        ArticleOrdered AO = (ArticleOrdered)arg0;

        int iVal;

        // A null list here would make the count checks below fail, so it is rejected up front with
        // its own message.
        if (PreparationMethods == null){
            throw new NullPointerException("this.PreparationMethods == null");
        }

        if (AO.getArticleNumber() > lArticleNumber){
            return 1;
        } else if (AO.getArticleNumber() < lArticleNumber){
            return -1;
        }

        if (AO.getPriceIncl() != null && this.getPriceIncl() != null){
            if ((iVal = AO.getPriceIncl().compareTo(this.getPriceIncl())) != 0){
                return iVal;
            }
        } else if (AO.getPriceIncl() != null && this.getPriceIncl() == null){
            return 1;
        } else if (AO.getPriceIncl() == null && this.getPriceIncl() != null){
            return -1;
        }

        if (AO.getPriceExcl() != null && this.getPriceExcl() != null){
            if ((iVal = AO.getPriceExcl().compareTo(this.getPriceExcl())) != 0){
                return iVal;
            }
        } else if (AO.getPriceExcl() != null && this.getPriceExcl() == null){
            return 1;
        } else if (AO.getPriceExcl() == null && this.getPriceExcl() != null){
            return -1;
        }

        if (AO.getCourseNumber() > this.getCourseNumber()){
            return 1;
        } else if (AO.getCourseNumber() < this.getCourseNumber()){
            return -1;
        } else if (AO.getTurnoverGroup() > this.getTurnoverGroup()){
            return 1;
        } else if (AO.getTurnoverGroup() < this.getTurnoverGroup()){
            return -1;
        } else if (AO.getVatCode() > this.getVatCode()){
            return 1;
        } else if (AO.getVatCode() < this.getVatCode()){
            return -1;
        } else if (AO.getVatPercentage().compareTo(this.getVatPercentage()) > 0){
            return 1;
        } else if (AO.getVatPercentage().compareTo(this.getVatPercentage()) < 0){
            // Method counts are equal past this point, so getPreparationMethodByIndex in the loop
            // never returns null.
            return -1;
        } else if (AO.getPreparationMethodCount() > PreparationMethods.size()){
            return 1;
        } else if (AO.getPreparationMethodCount() < PreparationMethods.size()){
            return -1;
        }

        for (int iCount = 0; iCount < PreparationMethods.size(); iCount++){
            // Relies on OrderedPreparationMethod's compareTo and reduces any nonzero result to 1
            // or -1.
            if ((iVal = AO.getPreparationMethodByIndex(iCount).compareTo(PreparationMethods.get(iCount))) > 0){
                return 1;
            } else if (iVal < 0){
                return -1;
            }
        }

        // Descriptions decide only when both lines have article number 0, since for such lines the
        // article number carries no ordering.
        if ((AO.getArticleNumber() == 0) && (lArticleNumber == 0)){
            if ((iVal = AO.getDescription().compareTo(this.getDescription())) != 0){
                return iVal;
            }
        }

        // A line with a previously ordered count sorts before one with none; this uses the same
        // scale-0 zero test as equals.
        if (!AO.getPreviouslyOrderedCount().equals(BigDecimal.ZERO) && this.getPreviouslyOrderedCount().equals(BigDecimal.ZERO)){
            return 1;
        } else if (AO.getPreviouslyOrderedCount().equals(BigDecimal.ZERO) && !this.getPreviouslyOrderedCount().equals(BigDecimal.ZERO)){
            return -1;
        }

        // Zero means no ordering key differs; it does not mean equals would return true, since
        // equals compares fields this method skips.
        return 0;
    }

    /**
     * Removes the first entry whose group index and method id both match; iMethodIndex is checked
     * against the method id, not a position. With no match, remove(-1) throws, the exception is
     * logged, -1 is returned and the changed flag stays as it was.
     */
    public int removePreparationMethod(int iGroupIndex, int iMethodIndex){
        int iResult = 0;
        try {
            int iCount = 0;
            int iIndexToRemove=-1;

            while((iCount < PreparationMethods.size()) && (iIndexToRemove == -1)){
                if ((PreparationMethods.get(iCount).getPreparationGroupIndex() == iGroupIndex) && (PreparationMethods.get(iCount).getPreparationMethodId() == iMethodIndex)){
                    iIndexToRemove = iCount;
                }
                iCount++;
            }
            PreparationMethods.remove(iIndexToRemove);
            setChanged(true);
        } catch (Exception E){
           SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }

        return iResult;
    }

    /**
     * An index outside the list throws inside the try, so it returns -1 and leaves the flag
     * untouched.
     */
    public int removePreparationMethod(int iIndex){
        int iResult = 0;
        try {
            PreparationMethods.remove(iIndex);
            setChanged(true);
        } catch (Exception E){
           SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }

        return iResult;
    }

    /**
     * Removes every entry whose group index is at or above iPrepGroupNr. With group indices [0, 1,
     * 2, 1] and number 1, indices 3, 2 and 1 are collected and only the first entry remains. The
     * line is marked changed even when nothing was removed.
     */
    public int removeAllPreparationMethodsWithGroupNrFrom(int iPrepGroupNr){
        int iResult = 0;
        try {
            ArrayList<Integer> IndicesToBeRemoved = new ArrayList<Integer>();

            // Collected from high to low, so removing by index keeps the remaining indices valid
            for (int iCount = PreparationMethods.size() - 1; iCount >= 0; iCount--){
                if (PreparationMethods.get(iCount).getPreparationGroupIndex() >= iPrepGroupNr){
                    IndicesToBeRemoved.add(iCount);
                }
            }

            // intValue makes this call remove(int), by position; passing the Integer object would
            // call remove(Object) and look for an equal element instead.
            for(Integer i : IndicesToBeRemoved){
                PreparationMethods.remove(i.intValue());
            }

            IndicesToBeRemoved.clear();
            this.setChanged(true);
        } catch (Exception E){
           SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }
        return iResult;
    }

    /**
     * Counts entries whose group index equals the number exactly; returns -1 on an exception.
     */
    public int getPreparationMethodCountByGroup(int iPrepGroupNr){
        int iResult = 0;

        try {
            for (OrderedPreparationMethod A: PreparationMethods){
                if (A.getPreparationGroupIndex() == iPrepGroupNr){
                    iResult++;
                }
            }
        } catch (Exception E){
           SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }
        return iResult;
    }

    /**
     * Unit price plus each included preparation method, without the line's count or discounts.
     */
    public BigDecimal getPricePlusPrepMethods(VatMethod.VatMethodTypes vmVatMethodType) {
        return (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? getPriceExclPlusPrepMethods() : getPriceInclPlusPrepMethods();
    }

    /**
     * A method with quantity 1 adds its unit price; any other quantity adds its total price. The
     * equals check on BigDecimal.ONE depends on scale, so a quantity of 1.0 takes the total-price
     * branch.
     */
    private BigDecimal getPriceInclPlusPrepMethods() {
        BigDecimal bdResult = getPriceIncl();

        if (bdResult == null) {
            // A line without a price yields null and no method amounts are added.
            bdResult = null;
        } else {
            for (OrderedPreparationMethod prepMethod : PreparationMethods) {
                if (prepMethod.isIncludeInPrice()) {
                    if (!prepMethod.getQuantity().equals(BigDecimal.ONE)) {
                        bdResult = bdResult.add(prepMethod.getTotalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE));
                    } else {
                        bdResult = bdResult.add(prepMethod.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE));
                    }
                }
            }
        }

        return bdResult;
    }

    private BigDecimal getPriceExclPlusPrepMethods() {
        BigDecimal bdResult = getPriceExcl();

        if (bdResult == null) {
            bdResult = null;
        } else {
            for (OrderedPreparationMethod prepMethod : PreparationMethods) {
                if (prepMethod.isIncludeInPrice()) {
                    if (!prepMethod.getQuantity().equals(BigDecimal.ONE)) {
                        bdResult = bdResult.add(prepMethod.getTotalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE));
                    } else {
                        bdResult = bdResult.add(prepMethod.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE));
                    }
                }
            }
        }

        return bdResult;
    }

    /**
     * Uses the total of new and previous counts; getTotalPriceForCount takes any other count.
     */
    public BigDecimal getTotalPrice(VatMethod.VatMethodTypes vmVatMethodType) {
        return (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? getTotalPriceExcl() : getTotalPriceIncl();
    }

    private BigDecimal getTotalPriceIncl(){
        return getTotalPriceInclForCount(getTotalOrderedCount());
    }

    private BigDecimal getTotalPriceExcl(){
        return getTotalPriceExclForCount(getTotalOrderedCount());
    }

    public BigDecimal getTotalPriceForCount(BigDecimal bdCount, VatMethod.VatMethodTypes vmVatMethodType) {
        return (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? getTotalPriceExclForCount(bdCount) : getTotalPriceInclForCount(bdCount);
    }

    /**
     * For price 10.00, count 3 and 10 percent: 30.00 minus 30.00 / 100 × 10 gives 27.00, a 1.00
     * discount amount leaves 26.00, then any BPE is subtracted and the result rounded half-up to
     * cents. Dividing by 100 always terminates, so the exact divide cannot throw. Rounding happens
     * before the preparation methods are added, so their totals join at their own scale. Returns
     * null for a null price or on any exception.
     */
    private BigDecimal getTotalPriceInclForCount(BigDecimal bdCount){
        BigDecimal bdResult = null;

        try {
            BigDecimal bdTotal = getPriceIncl();
            BigDecimal bdSubTotal;

            if (bdTotal != null){
                bdTotal = bdTotal.multiply(bdCount);
                bdTotal = bdTotal.subtract(
                        bdTotal.divide(BigDecimal.valueOf(100)).multiply(getDiscountPercentage())
                );
                if (getDiscountAmountIncl() != null){
                    bdTotal = bdTotal.subtract(getDiscountAmountIncl());
                }
                if (getBpeAmountIncl() != null){
                    bdTotal = bdTotal.subtract(getBpeAmountIncl());
                }

                bdTotal = bdTotal.setScale(2, RoundingMode.HALF_UP);

                OrderedPreparationMethod opm;
                for (int i = 0; i < PreparationMethods.size(); i++){
                    opm = PreparationMethods.get(i);

                    if (opm.isIncludeInPrice()) {
                        // Each method is priced for the line count times its own quantity: count 2
                        // and method quantity 3 price the method for 6.
                        bdSubTotal = opm.getTotalPriceForCount(bdCount.multiply(opm.getQuantity()), VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);

                        if (bdSubTotal != null) {
                            bdTotal = bdTotal.add(bdSubTotal);
                        }
                    }
                }

                bdResult = bdTotal;
            }
        } catch (Exception E){
           SettingsDatabase.INSTANCE.logStacktrace(E);
            bdResult = null;
        }

        return bdResult;
    }

    /**
     * Same steps as the including-VAT version, using the excluding-VAT price, discount amount and
     * BPE amount and asking the methods for their excluding-VAT totals.
     */
    private BigDecimal getTotalPriceExclForCount(BigDecimal bdCount){
        BigDecimal bdResult = null;

        try {
            BigDecimal bdTotal = getPriceExcl();
            BigDecimal bdSubTotal;

            if (bdTotal != null){
                bdTotal = bdTotal.multiply(bdCount);
                bdTotal = bdTotal.subtract(
                        bdTotal.divide(BigDecimal.valueOf(100)).multiply(getDiscountPercentage())
                );
                if (getDiscountAmountExcl() != null){
                    bdTotal = bdTotal.subtract(getDiscountAmountExcl());
                }
                if (getBpeAmountExcl() != null){
                    bdTotal = bdTotal.subtract(getBpeAmountExcl());
                }

                bdTotal = bdTotal.setScale(2, RoundingMode.HALF_UP);

                OrderedPreparationMethod opm;
                for (int i = 0; i < PreparationMethods.size(); i++){
                    opm = PreparationMethods.get(i);

                    if (opm.isIncludeInPrice()) {
                        bdSubTotal = opm.getTotalPriceForCount(bdCount.multiply(opm.getQuantity()), VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);

                        if (bdSubTotal != null) {
                            bdTotal = bdTotal.add(bdSubTotal);
                        }
                    }
                }
                bdResult = bdTotal;
            }
        } catch (Exception E){
            SettingsDatabase.INSTANCE.logStacktrace(E);
            bdResult = null;
        }

        return bdResult;
    }

    public String getDescription(){
        return strDescription;
    }

    public void setDescription(String strDescription){
        this.strDescription = strDescription;
    }

    /**
     * A null percentage reads as zero, so the total methods can always multiply by it.
     */
    public BigDecimal getDiscountPercentage(){
        return bdDiscountPercentage == null ? BigDecimal.valueOf(0) : bdDiscountPercentage;
    }

    /**
     * Clamps the value to 0..100: 120 becomes 100 and -5 becomes 0. The field and the changed flag
     * are updated only when the clamped value differs from the current one by BigDecimal.equals,
     * which also compares scale, so 10 and 10.0 count as different. A null argument throws at the
     * first comparison.
     */
    public void setDiscountPercentage(BigDecimal bdDiscountPercentage){
        if (bdDiscountPercentage.compareTo(BigDecimal.valueOf(100)) > 0) {
            bdDiscountPercentage = BigDecimal.valueOf(100);
        }
        if (bdDiscountPercentage.compareTo(BigDecimal.ZERO) < 0)
            bdDiscountPercentage = BigDecimal.ZERO;

        if (!this.getDiscountPercentage().equals(bdDiscountPercentage)){
            this.bdDiscountPercentage = bdDiscountPercentage;
            this.setChanged(true);
        }
    }

    public String getLineId(){
        return strLineId;
    }

    public void setLineId(String strLineId){
        this.strLineId = strLineId;
    }

    public long getEmployeeNumber() {
        return lEmployeeNumber;
    }

    public void setEmployeeNumber(long lEmployeeNumber){
        this.lEmployeeNumber = lEmployeeNumber;
    }

    public boolean isPartOfMenu(){
        return strMenuHash != null;
    }

    /**
     * A primary menu item needs both the menu hash and a menu amount; other items of the same menu
     * carry only the hash.
     */
    public boolean isPrimaryMenuItem(){
        return isPartOfMenu() && (bdMenuAmount != null);
    }

    public String getMenuHash(){
        return strMenuHash;
    }

    public String getMenuDescription(){
        return strMenuDescription;
    }

    public BigDecimal getMenuAmount(){
        // Hides the amount when the line is not part of a menu.
        return strMenuHash == null ? null : bdMenuAmount;
    }

    public void clearMenu() {
        strMenuHash = null;
        strMenuDescription = null;
        bdMenuAmount = null;
    }

    /**
     * A null hash clears all three fields whatever else is passed, so description and amount never
     * exist without a hash.
     */
    public void setMenu(String strMenuHash, String strMenuDescription, BigDecimal bdMenuAmount) {
        if (strMenuHash != null){
            this.strMenuHash = strMenuHash;
            this.strMenuDescription = strMenuDescription;
            this.bdMenuAmount = bdMenuAmount;
        } else {
            this.strMenuHash = null;
            this.strMenuDescription = null;
            this.bdMenuAmount = null;
        }
    }

    /**
     * A null value reads as zero, which writeToParcel relies on when it multiplies this value.
     */
    public BigDecimal getPricePerQuantity() {
        return bdPricePerQuantity == null ? BigDecimal.valueOf(0) : bdPricePerQuantity;
    }

    public void setPricePerQuantity(BigDecimal bdPricePerQuantity) {
        this.bdPricePerQuantity = bdPricePerQuantity;
    }

    public String getSiUnit() {
        return strSiUnit;
    }

    public void setSiUnit(String strSiUnit) {
        this.strSiUnit = strSiUnit;
    }

    public DiscountType getDiscountType() {
        return dtDiscountType;
    }

    public void setDiscountType(DiscountType dtDiscountType) {
        this.dtDiscountType = dtDiscountType;
    }

    public TurnoverGroupType getTurnoverGroupType() {
        return tgtTurnoverGroupType;
    }

    public void setTurnoverGroupType(TurnoverGroupType tgtTurnoverGroupType) {
        this.tgtTurnoverGroupType = tgtTurnoverGroupType;
    }

    public BigDecimal getDiscountAmount(VatMethod.VatMethodTypes vmVatMethodType) {
        return (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? getDiscountAmountExcl() : getDiscountAmountIncl();
    }

    private BigDecimal getDiscountAmountIncl() {
        return bdDiscountAmountIncl;
    }

    public void setDiscountAmountIncl(BigDecimal bdDiscountAmountIncl) {
        this.bdDiscountAmountIncl = bdDiscountAmountIncl;
    }

    private BigDecimal getDiscountAmountExcl() {
        return bdDiscountAmountExcl;
    }

    public void setDiscountAmountExcl(BigDecimal bdDiscountAmountExcl) {
        this.bdDiscountAmountExcl = bdDiscountAmountExcl;
    }

    /**
     * True when any of the three discount fields is set to something other than BigDecimal.ZERO by
     * equals.
     */
    public boolean hasDiscount(){
        return (bdDiscountAmountIncl != null && !bdDiscountAmountIncl.equals(BigDecimal.ZERO))
                || (bdDiscountAmountExcl != null && !bdDiscountAmountExcl.equals(BigDecimal.ZERO))
                || (bdDiscountPercentage != null && !bdDiscountPercentage.equals(BigDecimal.ZERO));
    }

    /**
     * A null or empty id clears the BPE and marks the line changed. Otherwise both BPE amounts are
     * nulled first so the totals below are not reduced by an old BPE; the new BPE then equals the
     * full line total, its description comes from the settings database, and later count changes
     * keep it in step.
     */
    public void setBpe(String strBpeId){
        if ((strBpeId == null) || (strBpeId.length() == 0)){
            setBpe(null, null, null, null, true, true);
        } else {
            bdBpeAmount = null;
            bdBpeAmountExcl = null;
            setBpe(strBpeId, SettingsDatabase.INSTANCE.getBpeDescription(strBpeId), getTotalPriceIncl(), getTotalPriceExcl(), true, true);
        }
    }

    /**
     * Stores the given amounts as they are, does not follow later count changes and leaves the
     * changed flag alone.
     */
    public void setBpe(String strBpeId, String strBpeDescription, BigDecimal bdBpeAmount, BigDecimal bdBpeAmountExcl) {
        setBpe(strBpeId, strBpeDescription, bdBpeAmount, bdBpeAmountExcl, false, false);
    }

    /**
     * A null id clears id, description and both amounts; a null description falls back to the id.
     * The adjust flag is assigned in both cases and the changed flag is raised only when
     * bHasChanged is true.
     */
    public void setBpe(String strBpeId, String strBpeDescription, BigDecimal bdBpeAmount, BigDecimal bdBpeAmountExcl, boolean bBpeAdjustToAmountChanges, boolean bHasChanged) {
        if (strBpeId != null) {
            this.strBpeId = strBpeId;
            this.strBpeDescription = strBpeDescription != null ? strBpeDescription : strBpeId;
            this.bdBpeAmount = bdBpeAmount;
            this.bdBpeAmountExcl = bdBpeAmountExcl;
        } else {
            this.strBpeId = null;
            this.strBpeDescription = null;
            this.bdBpeAmount = null;
            this.bdBpeAmountExcl = null;
        }

        this.bBpeAdjustToAmountChanges = bBpeAdjustToAmountChanges;
        this.setChanged(bHasChanged);
    }

    public boolean hasBpe() {
        return strBpeId != null;
    }

    public String getBpeId() {
        return strBpeId;
    }

    public String getBpeDescription() {
        return strBpeDescription;
    }

    public BigDecimal getBpeAmount(VatMethod.VatMethodTypes vmVatMethodType) {
        return (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) ? getBpeAmountExcl() : getBpeAmountIncl();
    }

    private BigDecimal getBpeAmountIncl() {
        return bdBpeAmount;
    }

    private BigDecimal getBpeAmountExcl() {
        return bdBpeAmountExcl;
    }

    /**
     * Returns the live list: changes made through it bypass the duplicate check and the changed
     * flag.
     */
    public ArrayList<OrderedPreparationMethod> getPreparationMethods() {
        return PreparationMethods;
    }

    /**
     * Replaces the list reference itself; with a null list compareTo throws and
     * getPreparationMethodCount returns -1.
     */
    public void setPreparationMethods(ArrayList<OrderedPreparationMethod> preparationMethods) {
        PreparationMethods = preparationMethods;
    }

    public int getCourseNumber() {
        return iCourseNumber;
    }

    /**
     * Changes the course without marking the line changed.
     */
    public void setCourseNumber(int iCourseNumber) {
        setCourseNumber(iCourseNumber, false);
    }

    /**
     * The flag can only be raised here, never lowered.
     */
    public void setCourseNumber(int iCourseNumber, boolean bHasChanged){
        this.iCourseNumber = iCourseNumber;
        this.setChanged(bHasChanged);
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

    public ArticleSpecialPrice getArticleSpecialPrice() {
        return articleSpecialPrice;
    }

    public void setArticleSpecialPrice(ArticleSpecialPrice articleSpecialPrice) {
        this.articleSpecialPrice = articleSpecialPrice;
    }

    public LineType getLineType(){
        return oltLineType;
    }

    public void setLineType(LineType oltLineType){
        this.oltLineType = oltLineType;
    }

    public boolean isTextLine() {
        return this.bTextLine;
    }

    public void setTextLine(boolean bTextLine) {
        this.bTextLine = bTextLine;
    }

    /**
     * True when any preparation method has line type COMPONENT, which
     * addPreparationMethod(ComponentArticle) sets.
     */
    public boolean hasComponentArticles(){
        boolean blnResult = false;

        for (int i = 0; i < PreparationMethods.size(); i++){
            if (PreparationMethods.get(i).getLineType().GetLineType() == LineType.LineTypes.LINE_TYPE_COMPONENT) {
                blnResult = true;
                break;
            }
        }

        return blnResult;
    }

    public boolean isIncludeInPrice() {
        return bIncludeInPrice;
    }

    /**
     * Covers this line only; preparation methods carry their own include-in-price flag, which the
     * total methods read.
     */
    public void setIncludeInPrice(boolean bIncludeInPrice) {
        this.bIncludeInPrice = bIncludeInPrice;
    }
}
