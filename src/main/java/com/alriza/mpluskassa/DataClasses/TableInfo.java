/*
 * Holds one table's open order for the till: the table number, name and description, guest count,
 * the list of ordered articles, and order header data such as branch, employee, dates, reference,
 * VAT method, stored totals, prepaid amount and delivery, cancel and complete states. Articles are
 * appended with addOrderedArticle, read by index and summed by getTotalPriceOrderedArticles, which
 * prices every article through the VAT method stored on this object. So once any article is
 * present, setVatMethod has to be called first, or the sum comes back null. copy builds a separate
 * instance with its own article list, while the other reference fields are shared.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.SoapObjects.CancelState;
import com.alriza.mpluskassa.SoapObjects.CompleteState;
import com.alriza.mpluskassa.SoapObjects.DeliveryState;
import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class TableInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 0;

    private int iTableNr;
    private String strTableName;
    private String strTableDescription = null;
    /**
     * Starts at -1 until setNumberOfGuests is called; copy carries whatever value is set,
     * including -1.
     */
    private int iNumberOfGuests = -1;
    /**
     * Article list owned by this table; setTableInfoOrderedArticles stores the caller's list
     * itself, so later adds and clear act on that same list.
     */
    private ArrayList<ArticleOrdered> TableInfoOrderedArticles = new ArrayList<ArticleOrdered>();
    private String strOrderId;
    private int iEntryBranchNumber;
    private long lEmployeeNumber;
    private Date dtEntryTimestamp;
    private int iRelationNumber;
    private String strRelationName;
    private Date dtFinancialDate;
    private int iFinancialBranchNumber;
    private String strReference;
    private BigDecimal bdTotalInclAmount;
    private BigDecimal bdTotalExclAmount;
    private VatMethod vmVatMethod;
    private int iChangeCounter;
    private int iVersionNumber;
    private BigDecimal bdPrepaidAmount;
    /**
     * The three states start at their NOTHING values, so a fresh instance returns non-null state
     * objects until a setter replaces them.
     */
    private DeliveryState dsDeliveryState = new DeliveryState(DeliveryState.DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING);
    private CancelState csCancelState = new CancelState(CancelState.CancelStateTypes.ORDER_CANCEL_STATE_NOTHING);
    private CompleteState csCompleteState = new CompleteState(CompleteState.CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING);
    private int iOrderYear;
    private int iOrderNumber;


    public TableInfo() {
    }

    public TableInfo(Parcel in) {
    }

    /**
     * Empties only the article list; header fields, states and stored totals stay as they were. An
     * exception is logged and 0 is still returned, so the result carries no status.
     */
    public int clear() {
        try {
            TableInfoOrderedArticles.clear();
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    /**
     * Field-by-field copy through the getters and setters, so any special handling in a getter
     * also reaches the copy.
     */
    public TableInfo copy() {
        TableInfo newTableInfo = new TableInfo();
        newTableInfo.setTableNr(this.getTableNr());
        newTableInfo.setTableName(this.getTableName());
        newTableInfo.setTableDescription(this.getTableDescription());
        newTableInfo.setNumberOfGuests(this.getNumberOfGuests());
        // Articles are duplicated through each article's copy(), so adding to or removing from the
        // new list does not touch this table's list.
        newTableInfo.setTableInfoOrderedArticles(this.copyTableInfoOrderedArticles());
        newTableInfo.setOrderId(this.getOrderId());
        newTableInfo.setEntryBranchNumber(this.getEntryBranchNumber());
        newTableInfo.setEmployeeNumber(this.getEmployeeNumber());
        newTableInfo.setEntryTimestamp(this.getEntryTimestamp());
        newTableInfo.setRelationNumber(this.getRelationNumber());
        newTableInfo.setRelationName(this.getRelationName());
        newTableInfo.setFinancialDate(this.getFinancialDate());
        newTableInfo.setFinancialBranchNumber(this.getFinancialBranchNumber());
        // getReference turns a null reference into an empty string, so the copy holds an empty
        // reference where the source held null.
        newTableInfo.setReference(this.getReference());
        newTableInfo.setTotalInclAmount(this.getTotalInclAmount());
        newTableInfo.setTotalExclAmount(this.getTotalExclAmount());
        newTableInfo.setVatMethod(this.getVatMethod());
        newTableInfo.setChangeCounter(this.getChangeCounter());
        newTableInfo.setVersionNumber(this.getVersionNumber());
        newTableInfo.setPrepaidAmount(this.getPrepaidAmount());
        // States, dates, VAT method and BigDecimal amounts are handed over as the same references,
        // so mutating a state object through the copy also changes it here.
        newTableInfo.setDeliveryState(this.getDeliveryState());
        newTableInfo.setCancelState(this.getCancelState());
        newTableInfo.setCompleteState(this.getCompleteState());
        newTableInfo.setOrderYear(this.getOrderYear());
        newTableInfo.setOrderNumber(this.getOrderNumber());
        return newTableInfo;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TableInfo createFromParcel(Parcel in) {
            return new TableInfo(in);
        }

        public TableInfo[] newArray(int size) {
            return new TableInfo[size];
        }
    };

    /**
     * No null or duplicate check; the same article object can be added twice and is then counted
     * twice in the total.
     */
    public void addOrderedArticle(ArticleOrdered articleOrdered) {
        TableInfoOrderedArticles.add(articleOrdered);
    }

    /**
     * Returns null instead of throwing for a negative or too-large index, e.g. index 3 on a list
     * of three articles.
     */
    public ArticleOrdered getOrderedArticleByIndex(int iIndex) {
        if (iIndex >= 0 && iIndex < TableInfoOrderedArticles.size()) {
            return TableInfoOrderedArticles.get(iIndex);
        } else {
            return null;
        }
    }

    /**
     * New list in the same order, one copy per article; an empty list yields an empty list.
     */
    public ArrayList<ArticleOrdered> copyTableInfoOrderedArticles() {
        ArrayList<ArticleOrdered> newTableInfoOrderedArticles = new ArrayList<ArticleOrdered>();
        for (ArticleOrdered ao : this.TableInfoOrderedArticles) {
            newTableInfoOrderedArticles.add(ao.copy());
        }
        return newTableInfoOrderedArticles;
    }

    public void setTableInfoOrderedArticles(ArrayList<ArticleOrdered> tableInfoOrderedArticles) {
        TableInfoOrderedArticles = tableInfoOrderedArticles;
    }

    // Tischnummer ///////////////////////////////////////////////////////////////

    public int getTableNr() {
        return iTableNr;
    }

    public void setTableNr(int iTableNr) {
        this.iTableNr = iTableNr;
    }

    // Tischname /////////////////////////////////////////////////////////////////

    public String getTableDescription() {
        return strTableDescription;
    }

    public String getTableDescriptionNotNull() {
        return strTableDescription == null ? "" : strTableDescription;
    }

    public void setTableDescription(String strTableDescription) {
        this.strTableDescription = strTableDescription;
    }

    // Anzahl der Gäste //////////////////////////////////////////////////////////

    public int getNumberOfGuests() {
        return iNumberOfGuests;
    }

    public void setNumberOfGuests(int iNumberOfGuests) {
        this.iNumberOfGuests = iNumberOfGuests;
    }

    // Anzahl Positionen auf Tisch ///////////////////////////////////////////////

    public int getOrderedItemsCount() {
        // Counts list entries, not quantities: one article ordered five times is one entry.
        return TableInfoOrderedArticles.size();
    }

    // Gesamtbetrag ermitteln ////////////////////////////////////////////////////

    public BigDecimal getTotalPriceOrderedArticles() {

        // Starts at zero, so an empty article list gives 0 rather than null.
        BigDecimal bdTotal = BigDecimal.valueOf(0);

        try {
            for (int iCount = 0; iCount < TableInfoOrderedArticles.size(); iCount++) {
                // Referenz für mehr Lesbarkeit
                ArticleOrdered OrderedArticle = TableInfoOrderedArticles.get(iCount);
                OrderedArticle.getArticleNumber();
                // Anzahl
                BigDecimal bdQuantity = OrderedArticle.getNewlyOrderedCount();
                // Artikelpreis
                BigDecimal bdPrice = OrderedArticle.getPrice(getVatMethod().getVatMethodType());

                // Zubereitungsarten dazurechnen
                for (int iPrepMethodCount = 0; iPrepMethodCount < OrderedArticle.getPreparationMethodCount(); iPrepMethodCount++) {
                    OrderedPreparationMethod PrepMethod = OrderedArticle.getPreparationMethodByIndex(iPrepMethodCount);
                    // Preparation prices add to the unit price before the quantity is applied:
                    // 4.00 plus a 0.50 preparation gives 4.50, and with quantity 2 the line starts
                    // at 9.00.
                    bdPrice = bdPrice.add(PrepMethod.getPrice(getVatMethod().getVatMethodType()));
                }

                // Lines whose unit price plus preparations is zero or negative add nothing, so
                // their discounts and BPE amounts are ignored too.
                if (bdPrice.compareTo(BigDecimal.valueOf(0)) > 0) {
                    BigDecimal bdPriceBeforeDiscount = bdPrice.multiply(bdQuantity);
                    BigDecimal bdPriceAfterDiscount = bdPriceBeforeDiscount;

                    // Rabatt in Prozent abziehen
                    if (OrderedArticle.getDiscountPercentage() != null) {
                        // The percentage applies to price times quantity: 9.00 / 100 = 0.09, times
                        // 10 percent = 0.90, leaving 8.10. Dividing by 100 always gives a finite
                        // decimal, so divide needs no rounding mode.
                        bdPriceAfterDiscount = bdPriceAfterDiscount.subtract(bdPriceAfterDiscount.divide(BigDecimal.valueOf(100)).multiply(OrderedArticle.getDiscountPercentage()));
                    }

                    // Rabatt-Betrag abziehen
                    if (OrderedArticle.getDiscountAmount(getVatMethod().getVatMethodType()) != null) {
                        // The discount amount is taken off once per line, not per unit: 8.10 minus
                        // 1.00 gives 7.10.
                        bdPriceAfterDiscount = bdPriceAfterDiscount.subtract(OrderedArticle.getDiscountAmount(getVatMethod().getVatMethodType()));
                    }

                    // BPE-Betrag abziehen
                    if (OrderedArticle.getBpeAmount(getVatMethod().getVatMethodType()) != null) {
                        // The BPE amount is also subtracted once per line; nothing stops the line
                        // from turning negative, and a negative line lowers the sum.
                        bdPriceAfterDiscount = bdPriceAfterDiscount.subtract(OrderedArticle.getBpeAmount(getVatMethod().getVatMethodType()));
                    }

                    // Betrag nach Abzug eines eventuellen Rabatts
                    bdTotal = bdTotal.add(bdPriceAfterDiscount);
                }
            }
        } catch (Exception E) {
            // Any exception, such as a missing VAT method or a null quantity, is logged and the
            // whole sum becomes null rather than a partial total, so callers must handle null.
            SettingsDatabase.INSTANCE.logStacktrace(E);
            bdTotal = null;
        }
        return bdTotal;
    }

    public String getTableName() {
        return strTableName;
    }

    public void setTableName(String strTableName) {
        this.strTableName = strTableName;
    }

    public String getOrderId() {
        return strOrderId;
    }

    public void setOrderId(String strOrderId) {
        this.strOrderId = strOrderId;
    }

    public int getEntryBranchNumber() {
        return iEntryBranchNumber;
    }

    public void setEntryBranchNumber(int iEntryBranchNumber) {
        this.iEntryBranchNumber = iEntryBranchNumber;
    }

    public long getEmployeeNumber() {
        return lEmployeeNumber;
    }

    public void setEmployeeNumber(long lEmployeeNumber) {
        this.lEmployeeNumber = lEmployeeNumber;
    }

    public Date getEntryTimestamp() {
        return dtEntryTimestamp;
    }

    public void setEntryTimestamp(Date dtEntryTimestamp) {
        this.dtEntryTimestamp = dtEntryTimestamp;
    }

    public int getRelationNumber() {
        return iRelationNumber;
    }

    public void setRelationNumber(int iRelationNumber) {
        this.iRelationNumber = iRelationNumber;
    }

    public String getRelationName() {
        return strRelationName;
    }

    public void setRelationName(String strRelationName) {
        this.strRelationName = strRelationName;
    }

    public Date getFinancialDate() {
        return dtFinancialDate;
    }

    public void setFinancialDate(Date dtFinancialDate) {
        this.dtFinancialDate = dtFinancialDate;
    }

    public int getFinancialBranchNumber() {
        return iFinancialBranchNumber;
    }

    public void setFinancialBranchNumber(int iFinancialBranchNumber) {
        this.iFinancialBranchNumber = iFinancialBranchNumber;
    }

    public String getReference() {
        // Never returns null: an unset reference reads as an empty string.
        return strReference == null ? "" : strReference;
    }

    public void setReference(String strReference) {
        this.strReference = strReference;
    }

    /**
     * Only VAT_METHOD_INCLUSIVE selects the inclusive total; every other type, and null, gets the
     * exclusive total.
     */
    public BigDecimal getTotalAmount(VatMethod.VatMethodTypes vmVatMethodType) {
        if (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) {
            return getTotalExclAmount();
        } else {
            return getTotalInclAmount();
        }
    }

    /**
     * Private, so from outside the stored totals are read only through getTotalAmount with a VAT
     * method type.
     */
    private BigDecimal getTotalInclAmount() {
        return bdTotalInclAmount;
    }

    public void setTotalInclAmount(BigDecimal bdTotalInclAmount) {
        this.bdTotalInclAmount = bdTotalInclAmount;
    }

    private BigDecimal getTotalExclAmount() {
        return bdTotalExclAmount;
    }

    public void setTotalExclAmount(BigDecimal bdTotalExclAmount) {
        this.bdTotalExclAmount = bdTotalExclAmount;
    }

    public VatMethod getVatMethod() {
        return vmVatMethod;
    }

    public void setVatMethod(VatMethod vmVatMethod) {
        this.vmVatMethod = vmVatMethod;
    }

    public int getChangeCounter() {
        return iChangeCounter;
    }

    public void setChangeCounter(int iChangeCounter) {
        this.iChangeCounter = iChangeCounter;
    }

    public int getVersionNumber() {
        return iVersionNumber;
    }

    public void setVersionNumber(int iVersionNumber) {
        this.iVersionNumber = iVersionNumber;
    }

    public BigDecimal getPrepaidAmount() {
        return bdPrepaidAmount;
    }

    public void setPrepaidAmount(BigDecimal bdPrepaidAmount) {
        this.bdPrepaidAmount = bdPrepaidAmount;
    }

    public DeliveryState getDeliveryState() {
        return dsDeliveryState;
    }

    public void setDeliveryState(DeliveryState dsDeliveryState) {
        this.dsDeliveryState = dsDeliveryState;
    }

    public CancelState getCancelState() {
        return csCancelState;
    }

    public void setCancelState(CancelState csCancelState) {
        this.csCancelState = csCancelState;
    }

    public CompleteState getCompleteState() {
        return csCompleteState;
    }

    public void setCompleteState(CompleteState csCompleteState) {
        this.csCompleteState = csCompleteState;
    }

    public int getOrderYear() {
        return iOrderYear;
    }

    public void setOrderYear(int iOrderYear) {
        this.iOrderYear = iOrderYear;
    }

    public int getOrderNumber() {
        return iOrderNumber;
    }

    public void setOrderNumber(int iOrderNumber) {
        this.iOrderNumber = iOrderNumber;
    }
}
