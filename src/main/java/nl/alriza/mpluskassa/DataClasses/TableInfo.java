/*
 * Holds one table's order as a serializable record: the table identity, the list of ordered
 * articles and the order header values such as branch, employee, relation, dates, totals, version
 * counters and delivery, cancel and complete states. Articles are appended with addOrderedArticle
 * and read back by index or as a copied list. copy() builds a new record through the getters and
 * setters, rebuilding only the article list. Totals are stored both inclusive and exclusive of
 * VAT, but callers can read them only through getTotalAmount, which picks one by VAT method.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import nl.alriza.mpluskassa.SoapObjects.CancelState;
import nl.alriza.mpluskassa.SoapObjects.CompleteState;
import nl.alriza.mpluskassa.SoapObjects.DeliveryState;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.tables.TableNumber;

public class TableInfo implements Serializable {
    private static final long serialVersionUID = 0L;
    private TableNumber tableNumber;
    private String strTableDescription = null;
    /**
     * Starts at -1 rather than 0 until setNumberOfGuests is called, and copy() carries that value
     * over unchanged.
     */
    private int iNumberOfGuests = -1;

    /**
     * Created empty so addOrderedArticle, the count and the index reader work on a new instance;
     * setArticleOrderedList replaces this list object with the caller's own.
     */
    private ArrayList<ArticleOrdered> articleOrderedList = new ArrayList<>();

    private String strOrderId;
    private int iEntryBranchNumber;
    private long lEmployeeNumber;
    private String strTableName;
    private Date dtEntryTimestamp;
    /**
     * Zero here makes hasRelation return false until a positive number is set.
     */
    private long relationNumber = 0;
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
     * The three states start at their NOTHING values rather than null, so their getters return an
     * object on a fresh instance.
     */
    private DeliveryState dsDeliveryState = new DeliveryState(DeliveryState.DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING);
    private CancelState csCancelState = new CancelState(CancelState.CancelStateTypes.ORDER_CANCEL_STATE_NOTHING);
    private CompleteState csCompleteState = new CompleteState(CompleteState.CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING);
    private int iOrderYear;
    private int iOrderNumber;

    /**
     * Copies field by field through the getters and setters. Only the article list is rebuilt,
     * with each article passed through ArticleOrdered.copy; the table number, dates, amounts and
     * state objects are the same references as in the original. Because getReference turns null
     * into an empty string, the copy of an instance without a reference holds "" rather than null.
     */
    public TableInfo copy(){
        TableInfo tableInfo = new TableInfo();
        tableInfo.setTableNr(getTableNumber());
        tableInfo.setTableName(getTableName());
        tableInfo.setTableDescription(getTableDescription());
        tableInfo.setNumberOfGuests(getNumberOfGuests());
        // false keeps each article's previously and newly ordered counts exactly as in the
        // original.
        tableInfo.setArticleOrderedList(copyArticleOrderedList(false));
        tableInfo.setOrderId(getOrderId());
        tableInfo.setEntryBranchNumber(getEntryBranchNumber());
        tableInfo.setEmployeeNumber(getEmployeeNumber());
        tableInfo.setEntryTimestamp(getEntryTimestamp());
        tableInfo.setRelationNumber(getRelationNumber());
        tableInfo.setRelationName(getRelationName());
        tableInfo.setFinancialDate(getFinancialDate());
        tableInfo.setFinancialBranchNumber(getFinancialBranchNumber());
        tableInfo.setReference(getReference());
        // The private total getters return the raw fields, so both totals are carried over even
        // though outside callers can read only one at a time.
        tableInfo.setTotalInclAmount(getTotalInclAmount());
        tableInfo.setTotalExclAmount(getTotalExclAmount());
        tableInfo.setVatMethod(getVatMethod());
        tableInfo.setChangeCounter(getChangeCounter());
        tableInfo.setVersionNumber(getVersionNumber());
        tableInfo.setPrepaidAmount(getPrepaidAmount());
        tableInfo.setDeliveryState(getDeliveryState());
        tableInfo.setCancelState(getCancelState());
        tableInfo.setCompleteState(getCompleteState());
        tableInfo.setOrderYear(getOrderYear());
        tableInfo.setOrderNumber(getOrderNumber());

        return tableInfo;
    }

    public void addOrderedArticle(ArticleOrdered articleOrdered){
        articleOrderedList.add(articleOrdered);
    }

    /**
     * Returns null for any index outside 0 to size-1 instead of throwing, so callers must check
     * the result; with 3 articles, index 3 or -1 gives null.
     */
    public ArticleOrdered getOrderedArticleByIndex(int index){
        if(index < 0 || index >= articleOrderedList.size())
            return null;

        return articleOrderedList.get(index);
    }

    /**
     * Builds a new list from ArticleOrdered.copy of each stored article, so adding to or removing
     * from the result leaves the stored list alone. With resetNewlyOnes true each copy's
     * previously ordered count is replaced by its newly ordered count and the newly count is set
     * to zero: previously 3, newly 2 becomes previously 2, newly 0. The stored articles keep their
     * counts either way.
     */
    public ArrayList<ArticleOrdered> copyArticleOrderedList(boolean resetNewlyOnes){
        ArrayList<ArticleOrdered> copy = new ArrayList<>();
        for(ArticleOrdered articleOrdered : articleOrderedList){
            ArticleOrdered copyArticle = articleOrdered.copy();
            if(resetNewlyOnes){
                copyArticle.setPreviouslyOrderedCount(copyArticle.getNewlyOrderedCount());
                copyArticle.setNewlyOrderedCount(BigDecimal.ZERO);
            }
            copy.add(copyArticle);
        }
        return copy;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up here;
     * passing null makes addOrderedArticle and getArticleOrderedCount throw NullPointerException.
     */
    public void setArticleOrderedList(ArrayList<ArticleOrdered> articleOrderedList) {
        this.articleOrderedList = articleOrderedList;
    }

    public TableNumber getTableNumber() {
        return tableNumber;
    }

    public void setTableNr(TableNumber tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getTableDescription() {
        return strTableDescription;
    }

    /**
     * For display use: null comes back as an empty string, while getTableDescription still returns
     * null.
     */
    public String getTableDescriptionNotNull() {
        return strTableDescription == null ? "" : strTableDescription;
    }

    public void setTableDescription(String tableDescription) {
        strTableDescription = tableDescription;
    }

    public int getNumberOfGuests() {
        return iNumberOfGuests;
    }

    public void setNumberOfGuests(int numberOfGuests) {
        iNumberOfGuests = numberOfGuests;
    }

    public int getArticleOrderedCount(){
        return articleOrderedList.size() ;
    }

    public String getTableName() {
        return strTableName;
    }

    public void setTableName(String tableName) {
        strTableName = tableName;
    }

    public String getOrderId() {
        return strOrderId;
    }

    public void setOrderId(String orderId) {
        strOrderId = orderId;
    }

    public int getEntryBranchNumber() {
        return iEntryBranchNumber;
    }

    public void setEntryBranchNumber(int entryBranchNumber) {
        iEntryBranchNumber = entryBranchNumber;
    }

    public long getEmployeeNumber() {
        return lEmployeeNumber;
    }

    public void setEmployeeNumber(long employeeNumber) {
        lEmployeeNumber = employeeNumber;
    }

    public Date getEntryTimestamp() {
        return dtEntryTimestamp;
    }

    public void setEntryTimestamp(Date entryTimestamp) {
        dtEntryTimestamp = entryTimestamp;
    }

    public long getRelationNumber() {
        return relationNumber;
    }

    public void setRelationNumber(long relationNumber) {
        this.relationNumber = relationNumber;
    }

    /**
     * True only for a positive relation number; both the default 0 and any negative value count as
     * no relation.
     */
    public boolean hasRelation(){
        return relationNumber > 0;
    }

    public String getRelationName() {
        return strRelationName;
    }

    public void setRelationName(String relationName) {
        strRelationName = relationName;
    }

    public Date getFinancialDate() {
        return dtFinancialDate;
    }

    public void setFinancialDate(Date financialDate) {
        dtFinancialDate = financialDate;
    }

    public int getFinancialBranchNumber() {
        return iFinancialBranchNumber;
    }

    public void setFinancialBranchNumber(int financialBranchNumber) {
        iFinancialBranchNumber = financialBranchNumber;
    }

    /**
     * Never returns null: a reference that was never set, or was set to null, comes back as "".
     */
    public String getReference() {
        return strReference == null ? "" : strReference;
    }

    public void setReference(String reference) {
        strReference = reference;
    }

    /**
     * Returns the inclusive total only for VAT_METHOD_INCLUSIVE; any other method, null included,
     * gives the exclusive total. The argument is independent of the stored vmVatMethod, so the
     * caller chooses which total it wants.
     */
    public BigDecimal getTotalAmount(VatMethod vatMethod){
        return vatMethod != VatMethod.VAT_METHOD_INCLUSIVE ? getTotalExclAmount() : getTotalInclAmount();
    }

    /**
     * Private, so outside code reads the totals only through getTotalAmount.
     */
    private BigDecimal getTotalInclAmount() {
        return bdTotalInclAmount;
    }

    public void setTotalInclAmount(BigDecimal totalInclAmount) {
        bdTotalInclAmount = totalInclAmount;
    }

    private BigDecimal getTotalExclAmount() {
        return bdTotalExclAmount;
    }

    public void setTotalExclAmount(BigDecimal totalExclAmount) {
        bdTotalExclAmount = totalExclAmount;
    }

    public VatMethod getVatMethod() {
        return vmVatMethod;
    }

    public void setVatMethod(VatMethod vatMethod) {
        vmVatMethod = vatMethod;
    }

    public int getChangeCounter() {
        return iChangeCounter;
    }

    public void setChangeCounter(int changeCounter) {
        iChangeCounter = changeCounter;
    }

    public int getVersionNumber() {
        return iVersionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        iVersionNumber = versionNumber;
    }

    public BigDecimal getPrepaidAmount() {
        return bdPrepaidAmount;
    }

    public void setPrepaidAmount(BigDecimal prepaidAmount) {
        bdPrepaidAmount = prepaidAmount;
    }

    public DeliveryState getDeliveryState() {
        return dsDeliveryState;
    }

    public void setDeliveryState(DeliveryState deliveryState) {
        dsDeliveryState = deliveryState;
    }

    public CancelState getCancelState() {
        return csCancelState;
    }

    public void setCancelState(CancelState cancelState) {
        csCancelState = cancelState;
    }

    public CompleteState getCompleteState() {
        return csCompleteState;
    }

    public void setCompleteState(CompleteState completeState) {
        this.csCompleteState = completeState;
    }

    public int getOrderYear() {
        return iOrderYear;
    }

    public void setOrderYear(int orderYear) {
        iOrderYear = orderYear;
    }

    public int getOrderNumber() {
        return iOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        iOrderNumber = orderNumber;
    }
}
