/*
 * Holds one table's order while it is edited on the terminal: the list of ordered article lines,
 * one pending article waiting to be committed, the payments with an optional down payment, and
 * local overrides for the table description and guest count. Articles enter through addItemOrdered
 * into the pending slot and reach the list only on the next add or on commit, where the terminal's
 * condense setting may fold them into an equal existing line. Most order header values are read
 * from the attached TableInfo and fall back to fixed defaults when none is attached. The
 * SettingsDatabase singleton supplies terminal settings, payment methods, stack-trace logging and
 * the next toast message.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.CancelState;
import com.alriza.mpluskassa.SoapObjects.CompleteState;
import com.alriza.mpluskassa.SoapObjects.DeliveryState;
import com.alriza.mpluskassa.SoapObjects.TerminalSettings;
import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The Parcelable and Serializable forms differ: default Java serialization covers every non-static
 * field here, while the parcel constructor below restores only the table number, the two
 * overrides, the last ordered index and the article lines.
 */
public class OrderBuffer implements Parcelable, Serializable {
    private static final long serialVersionUID = -725270609639482940L;
    // Member variables

    // the tableinfo (special class detailing orders for a specific table, set by server)
    private TableInfo tiTableInfo;

    // Member objects
    private ArrayList<ArticleOrdered> lstArticlesOrdered;
    /**
     * Index of the line most recently added or merged by commit; deleting or removing lines does
     * not move it.
     */
    private int iLastOrderedArtIdx;
    /**
     * Can become -1 when deleteArticleOrdered empties the list, which makes
     * getOverviewSelectedArticleOrdered return null.
     */
    private int iSelectedIdx;       // The order that is selected
    private int iChangeCounter;
    private int iTableNr;           // Table number
    /**
     * Pending slot holding at most one article; it is null whenever nothing is waiting, and
     * addItemOrdered commits it before taking a new one.
     */
    private ArticleOrdered articleOrderedBuffer;  // the ordered article.
    /**
     * Payment lines rebuilt by setPayments or edited by setPayment; their sum is what
     * PaymentAmountMatchesTotalAmount compares with the order total.
     */
    private ArrayList<Payment> lstPayments;
    private boolean bIsDownPayment = false;             // Payments apply as downpayment
    /**
     * Only meaningful while bIsDownPayment is true; getDownPaymentAmount reports zero otherwise.
     */
    private BigDecimal bdDownPaymentAmount = BigDecimal.ZERO;

    /**
     * null means no local override, so getTableDescription falls back to the table info's
     * description.
     */
    private String strNewTableDescription = null;        // The new table description
    /**
     * -1 means no local override; any value of 0 or more replaces the guest count from the table
     * info.
     */
    private int iNewNumberOfGuests = -1;             // The new number of guests

    /**
     * Starts with empty article and payment lists and no table info, so every header getter
     * returns its default until setTableInfo is called.
     */
    public OrderBuffer(int iNewTableNr) {
        lstArticlesOrdered = new ArrayList<>();
        lstPayments = new ArrayList<>();
        bIsDownPayment = false;
        bdDownPaymentAmount = BigDecimal.ZERO;
        iTableNr = iNewTableNr;
        strNewTableDescription = null;
        iNewNumberOfGuests = -1;
    }

    /**
     * Each article is re-added and committed one at a time, without condensing or the retour
     * check, so the copy keeps every line of the original.
     */
    public OrderBuffer copy() {
        // The copy starts with no payments, no down payment and no description or guest overrides,
        // because only the table number and a copy of the table info are carried over.
        OrderBuffer newOrderBuffer = new OrderBuffer(iTableNr);
        newOrderBuffer.setTableInfo(tiTableInfo != null ? tiTableInfo.copy() : null);

        // The article objects are passed on as they are, so each line in the copy is the same
        // ArticleOrdered instance as in this buffer, and setPreparationMethods also runs on that
        // shared instance.
        for (int i = 0; i < getArticleOrderedCount(); i++) {
            ArticleOrdered art = getArticleOrdered(i);
            ArrayList<OrderedPreparationMethod> prepMethods = new ArrayList<>();
            for (int j = 0; j < getArticleOrdered(i).getPreparationMethodCount(); j++) {
                prepMethods.add(getArticleOrdered(i).getPreparationMethodByIndex(j));
            }
            art.setPreparationMethods(prepMethods);
            newOrderBuffer.addItemOrdered(art, false);
            // Committing right after each add keeps the pending slot empty, so the next
            // addItemOrdered call has nothing left to flush.
            newOrderBuffer.commit(false);
        }
        return newOrderBuffer;
    }

    public void clearArticlesOrdered() {
        lstArticlesOrdered.clear();
    }

    public int addItemOrdered(ArticleOrdered articleOrdered) {
        return addItemOrdered(articleOrdered, true);
    }

    /**
     * Returns 0 when the article is placed in the pending slot, -2 when a retour order refuses it,
     * and -1 when an exception occurs; on -2 and -1 a toast message is queued instead. With
     * bExtensiveCheck false, both the retour check and condensing in the flushing commit are
     * skipped.
     */
    public int addItemOrdered(ArticleOrdered articleOrdered, boolean bExtensiveCheck) {
        int result = 0;
        try {
            // If there is still a new article ordered, then commit this first.
            if (articleOrderedBuffer != null)
                commit(bExtensiveCheck);

            // When in retour-mode you can add retour-articles, but no new articles.
            {
                // Sums the newly ordered counts of the existing lines that compare equal to the
                // new article, so the check below looks at the combined quantity for that article.
                BigDecimal condensedNewlyOrderedCount = getCondensedNewlyOrderedCount(articleOrdered);

                // Example: the order has a line for this article with newly ordered count -2;
                // adding +3 gives -2 + 3 = 1, which is above zero and is refused, while adding +1
                // gives -1 and is accepted. The check runs only when the terminal always creates
                // counter lines and some line already has a negative newly ordered count.
                if (bExtensiveCheck &&
                        SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine()
                        && isRetourOrder()
                        && condensedNewlyOrderedCount.add(articleOrdered.getNewlyOrderedCount()).compareTo(BigDecimal.ZERO) > 0
                        ) {
                    result = -2;
                    // Without a context the translated resource cannot be read, so a fixed message
                    // string is used instead.
                    if (SettingsDatabase.INSTANCE.getContext() != null)
                        SettingsDatabase.INSTANCE.setNextToastMessage(SettingsDatabase.INSTANCE.getContext().getString(R.string.you_cannot_add_in_a_retour_order));
                    else
                        SettingsDatabase.INSTANCE.setNextToastMessage("Er kan niet bijbesteld worden in een retourbestelling.");

                } else
                    articleOrderedBuffer = articleOrdered;
            }

        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            result = -1;

            if (SettingsDatabase.INSTANCE.getContext() != null)
                SettingsDatabase.INSTANCE.setNextToastMessage(SettingsDatabase.INSTANCE.getContext().getString(R.string.failure_while_adding_item_to_order));
            else
                SettingsDatabase.INSTANCE.setNextToastMessage("Fout opgetreden bij toevoegen item aan bestelling.");
        }
        return result;
    }

    // Commits current itemordered to the list of article ordered.
    public int commit() {
        return commit(true);
    }

    public int commit(boolean bExtensiveCheck) {
        // Stays -1 when the pending slot is empty, so callers can tell that nothing was committed.
        int result = -1;

        try {
            if (articleOrderedBuffer != null) {
                // commit the article-ordered to my array-list or merge it
                // with an existing one in the list
                if (bExtensiveCheck &&
                        SettingsDatabase.INSTANCE.getTerminalSettings().getCondenseLines() != TerminalSettings.CondenseLinesType.CONDENSE_LINES_OFF)
                    for (int idx = lstArticlesOrdered.size() - 1; idx >= 0; idx--) {   // backwards
                        ArticleOrdered articleOrdered = lstArticlesOrdered.get(idx);
                        // Uses equals to decide whether the two lines are the same, unlike the
                        // getCondensed methods below, which use compareTo.
                        if (articleOrdered.equals(articleOrderedBuffer)) {
                            // the new article ordered is identical to the indexed article ordered.
                            // you should add the itemcount to te list with the item that is already there
                            // first set the selected id
                            setSelectedIdx(idx);
                            iLastOrderedArtIdx = idx;
                            // merge adds the pending counts into this line and clears the slot, so
                            // nothing is appended to the list.
                            merge(idx);
                            // for this method we must return here to prevent execution
                            // of the instructions below this if-statement.
                            return 0;
                        }
                        if (SettingsDatabase.INSTANCE.getTerminalSettings().getCondenseLines() == TerminalSettings.CondenseLinesType.CONDENSE_LINES_LAST_LINE)
                            break;
                    }
                // regular add article to list, there's no identical article in the list yet
                lstArticlesOrdered.add(articleOrderedBuffer);
                // The new line becomes both the selected line and the last ordered line.
                setSelectedIdx(lstArticlesOrdered.size() - 1);
                iLastOrderedArtIdx = lstArticlesOrdered.size() - 1;
                articleOrderedBuffer = null;    // reset buffer
                result = 0;
            }
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            result = -1;
        }
        return result;
    }

    public boolean deleteArticleOrdered(ArticleOrdered articleOrdered) {
        boolean result = false;
        try {
            // ArrayList.remove(Object) drops the first element that equals the argument, which can
            // be an earlier line that is equal to it rather than the same instance.
            result = lstArticlesOrdered.remove(articleOrdered);
            // Pulls the selection back onto the last line when it pointed past the end; for
            // example, with 3 lines and index 2 selected, removing one leaves index 1.
            if (iSelectedIdx >= lstArticlesOrdered.size())
                iSelectedIdx = lstArticlesOrdered.size() - 1;
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            result = false;
        }
        return result;
    }

    public ArticleOrdered getArticleOrderedBuffer() {
        try {
            return articleOrderedBuffer;
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return null;

    }

    // This private function merges two articles ordered by increasing their itemcount
    private int merge(int iIndex) {
        // Must only be called while the pending slot is filled; if it is empty, the exception is
        // caught, logged, and -1 is returned.
        int iResult = -1;

        BigDecimal bdTotal1 = BigDecimal.ZERO;
        BigDecimal bdTotal2 = BigDecimal.ZERO;
        try {
            // fetch the merger's itemcount plus the current item count
            bdTotal1 = articleOrderedBuffer.getNewlyOrderedCount().add(
                    lstArticlesOrdered.get(iIndex).getNewlyOrderedCount());
            // store total order count in my array list
            lstArticlesOrdered.get(iIndex).setNewlyOrderedCount(bdTotal1);

            // fetch the merger's itemcount plus the current item count
            bdTotal2 = articleOrderedBuffer.getPreviouslyOrderedCount().add(
                    lstArticlesOrdered.get(iIndex).getPreviouslyOrderedCount());
            // store total order count in my array list
            lstArticlesOrdered.get(iIndex).setPreviouslyOrderedCount(bdTotal2);

            // clear buffer
            articleOrderedBuffer = null;

            iResult = 0;
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            iResult = -1;
        }
        return iResult;
    }

    /**
     * Discards the pending article without committing it; it always returns 0.
     */
    public int clearBuffer() {
        int iResult = -1;
        try {
            // clear buffer
            articleOrderedBuffer = null;

            iResult = 0;
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            iResult = -1;
        }
        return iResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel ParcelOut, int iFlags) {
        // The write order here must match the read order in the Parcel constructor field by field,
        // or every later value is read from the wrong position.
        ParcelOut.writeInt(iTableNr);
        ParcelOut.writeString(strNewTableDescription);
        ParcelOut.writeInt(iNewNumberOfGuests);
        ParcelOut.writeInt(iLastOrderedArtIdx);
        // first write the nr. of ArticlesOrdered in the array list
        ParcelOut.writeInt(lstArticlesOrdered.size());
        // Each article line is preceded by its count, so the reader knows how many readParcelable
        // calls to make.
        for (int iCount = 0; iCount < lstArticlesOrdered.size(); iCount++)
            ParcelOut.writeParcelable(lstArticlesOrdered.get(iCount), iFlags);

        // Now write the payments
        ParcelOut.writeInt(lstPayments.size());
        for (int i = 0; i < lstPayments.size(); i++)
            ParcelOut.writeParcelable(lstPayments.get(i), iFlags);

        ParcelOut.writeInt(bIsDownPayment ? 1 : 0);
        // Stored as a double, so the amount passes through binary floating point on its way into
        // the parcel.
        ParcelOut.writeDouble(bdDownPaymentAmount.doubleValue());
    }

    /**
     * Table info and the selected index are not in the parcel, so after reading, the header
     * getters return their defaults and getTableNumber falls back to the table number read here.
     * With a null parcel the lists stay null and getArticleOrderedCount reports -1.
     */
    public OrderBuffer(Parcel ParcelIn) {
        if (ParcelIn != null) {
            iTableNr = ParcelIn.readInt();
            strNewTableDescription = ParcelIn.readString();
            iNewNumberOfGuests = ParcelIn.readInt();
            iLastOrderedArtIdx = ParcelIn.readInt();
            // read the nr. of ArticlesOrdered
            int iArticlesOrderedTotal = ParcelIn.readInt();
            // Create article ordered array list
            lstArticlesOrdered = new ArrayList<>();

            // Now import the articles ordered
            for (int iCount = 0; iCount < iArticlesOrderedTotal; iCount++) {
                ArticleOrdered ThisOrderedArticle;
                ThisOrderedArticle = ParcelIn.readParcelable(ArticleOrdered.class.getClassLoader());
                lstArticlesOrdered.add(ThisOrderedArticle);
            }

            // Skip the payments and down payment written by writeToParcel.
            int iPaymentsTotal = ParcelIn.readInt();
            // The payment entries still have to be read so that the parcel position moves past
            // them, even though their values are thrown away.
            for (int i = 0; i < iPaymentsTotal; i++)
                ParcelIn.readParcelable(Payment.class.getClassLoader());
            // Reads past the down payment flag and amount written last by writeToParcel; both are
            // reset just below.
            ParcelIn.readInt();
            ParcelIn.readDouble();

            lstPayments = new ArrayList<>();    // Payments zijn niet getransfered.

            bIsDownPayment = false;             // Payments apply as downpayment
            bdDownPaymentAmount = BigDecimal.ZERO;
        }
    }

    // for parcelable, this is mandatory
    @SuppressWarnings("rawtypes")
    public static final Creator CREATOR = new Creator() {
        @Override
        public OrderBuffer createFromParcel(Parcel in) {
            return new OrderBuffer(in);
        }

        @Override
        public OrderBuffer[] newArray(int size) {
            return new OrderBuffer[size];
        }
    };

    // Method to increase the ordered count of an article ordered in the list
    public int increaseItemOrdered(int iIndex, BigDecimal bdMyOrderedCount) {
        int iResult = -1;
        if (iIndex >= 0 && iIndex < lstArticlesOrdered.size()) {
            lstArticlesOrdered.get(iIndex).setNewlyOrderedCount(lstArticlesOrdered.get(iIndex).getNewlyOrderedCount().add(bdMyOrderedCount));
            iResult = 0;
        }
        return iResult;
    }

    /**
     * Resets the buffer to an empty order for table 0 while keeping the same list objects; the
     * selected index is not touched, and it always returns 0.
     */
    public int clearOrderBuff() {
        try {
            iTableNr = 0;
            strNewTableDescription = null;
            iNewNumberOfGuests = -1;
            iLastOrderedArtIdx = 0;
            articleOrderedBuffer = null;
            lstArticlesOrdered.clear();
            lstPayments.clear();

            bIsDownPayment = false;
            bdDownPaymentAmount = BigDecimal.ZERO;
            tiTableInfo = null;
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return 0;
    }

    /**
     * Keeps only the lines the server already knew about: a line whose previously ordered count is
     * zero or less is removed, and every other line has its newly ordered count set back to zero.
     * It always returns 0.
     */
    public int removeRecentlyOrderedItemsFromOrderBuff() {
        try {
            // Get the ArrayList of indices to be removed
            ArrayList<Integer> IndicesToBeRemoved = new ArrayList<Integer>();
            for (int iCount = 0; iCount < lstArticlesOrdered.size(); iCount++)
                if (lstArticlesOrdered.get(iCount).getPreviouslyOrderedCount().compareTo(BigDecimal.ZERO) <= 0)
                    IndicesToBeRemoved.add(iCount);
                else
                    lstArticlesOrdered.get(iCount).setNewlyOrderedCount(BigDecimal.ZERO);

            // Removing from the highest index down keeps the lower indices still to be removed
            // valid. Example: indices [0, 2] become [2, 0], so index 2 is removed before index 0
            // shifts the list.
            Collections.sort(IndicesToBeRemoved, Collections.reverseOrder());

            // Delete the indices from the big list
            for (int iCount = 0; iCount < IndicesToBeRemoved.size(); iCount++) {
                // Unboxing to a primitive int makes the next call pick remove(int index); an
                // Integer argument would select remove(Object) and search for an equal element
                // instead.
                int i = IndicesToBeRemoved.get(iCount);
                lstArticlesOrdered.remove(i);
            }

            // The pending article counts as recently ordered too, so it is discarded along with
            // the removed lines.
            clearBuffer();
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return 0;
    }

    public void setTableNr(int iTableNr) {
        this.iTableNr = iTableNr;
    }

    public int getArticleOrderedCount() {
        // Reports -1 only when the list is missing, which happens after the Parcel constructor
        // receives a null parcel.
        return lstArticlesOrdered == null ? -1 : lstArticlesOrdered.size();
    }

    public boolean hasChanged() {
        // The order counts as changed when a local description or guest count differs from the
        // table info (or is set while there is no table info), or when getNewlyOrderedArticleCount
        // is not zero, including its -1 error result. Only after that does each line get asked for
        // its own changes.
        if (getTableInfo() == null && getTableDescription() != null ||
                getTableInfo() != null && !getTableInfo().getTableDescriptionNotNull().equals(getTableDescriptionNotNull()) ||
                getTableInfo() == null && getNumberOfGuests() >= 0 ||
                getTableInfo() != null && getTableInfo().getNumberOfGuests() != getNumberOfGuests() ||
                getNewlyOrderedArticleCount() != 0)

            return true;

        for (ArticleOrdered art : lstArticlesOrdered) {
            if (art.hasChanged())
                return true;
        }
        return false;
    }

    /**
     * Counts lines, not quantities: two lines with newly ordered counts 3 and -1 give 2, and a
     * line with 0 is not counted.
     */
    public int getNewlyOrderedArticleCount() {
        int iCount = -1;
        try {
            iCount = 0;
            for (ArticleOrdered A : lstArticlesOrdered)
                if (A.getNewlyOrderedCount().compareTo(BigDecimal.ZERO) != 0)
                    iCount++;
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            iCount = -1;
        }
        return iCount;
    }

    public int getLastOrderedArtIndex() {
        return iLastOrderedArtIdx;
    }

    /**
     * Returns null rather than throwing for an index outside the list, including -1.
     */
    public ArticleOrdered getArticleOrdered(int iArticleOrderedIndex) {
        // index negative or larger than largest index in list
        if (iArticleOrderedIndex < 0 || iArticleOrderedIndex >= lstArticlesOrdered.size())
            return null;

        return lstArticlesOrdered.get(iArticleOrderedIndex);
    }

    public ArticleOrdered getOverviewSelectedArticleOrdered() {
        return getArticleOrdered(getSelectedIdx());
    }

    public TableInfo getTableInfo() {
        return tiTableInfo;
    }

    public void setTableInfo(TableInfo tiTableInfo) {
        this.tiTableInfo = tiTableInfo;
    }

    /**
     * Returns a new list, so adding or removing entries in it does not affect this buffer, but the
     * elements are the buffer's own line objects.
     */
    public ArrayList<ArticleOrdered> getArticlesOrdered() {
        ArrayList<ArticleOrdered> list = new ArrayList<ArticleOrdered>();
        for (int i = 0; i < getArticleOrderedCount(); i++)
            list.add(getArticleOrdered(i));
        return list;
    }

    public String getOrderId() {
        return tiTableInfo != null ? tiTableInfo.getOrderId() : "";
    }

    public int getEntryBranchNumber() {
        return tiTableInfo != null ? tiTableInfo.getEntryBranchNumber() : 0;
    }

    public long getEmployeeNumber() {
        return tiTableInfo != null ? tiTableInfo.getEmployeeNumber() : 0;
    }

    public Date getEntryTimestamp() {
        // Without table info, a fresh Date with the current time is built on each call, so two
        // calls can return different times.
        return tiTableInfo != null ? tiTableInfo.getEntryTimestamp() : new Date();
    }

    public int getRelationNumber() {
        return tiTableInfo != null ? tiTableInfo.getRelationNumber() : 0;
    }

    public Date getFinancialDate() {
        return tiTableInfo != null ? tiTableInfo.getFinancialDate() : new Date();
    }

    public int getFinancialBranchNumber() {
        return tiTableInfo != null ? tiTableInfo.getFinancialBranchNumber() : 0;
    }

    public String getReference() {
        return tiTableInfo != null ? tiTableInfo.getReference() : "";
    }

    /**
     * Any method type other than VAT_METHOD_INCLUSIVE, including null, selects the exclusive
     * total.
     */
    public BigDecimal getTotalAmount(VatMethod.VatMethodTypes vmVatMethodType) {
        return (vmVatMethodType == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE ?
                getTotalInclAmount() : getTotalExclAmount());
    }

    /**
     * Returns zero for an empty list but null when no line returns a subtotal. Example: lines with
     * subtotals null, 2.50 and 1.00 give 3.50, while lines that are all null give null.
     */
    private BigDecimal getTotalInclAmount() {
        ArrayList<ArticleOrdered> articlesOrdered = getArticlesOrdered();

        if (articlesOrdered.isEmpty())
            return BigDecimal.ZERO;

        // It is possible that total is indeed zero.
        // Use null as indicator that there is no summation of items
        BigDecimal total = null;
        for (ArticleOrdered a : articlesOrdered) {
            BigDecimal subtotal = a.getTotalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
            if (subtotal != null)
                if (total == null)
                    total = subtotal;
                else
                    total = total.add(subtotal);
        }

        return total;
    }

    /**
     * Follows the same rules as the inclusive total, but asks each line for its price excluding
     * VAT.
     */
    private BigDecimal getTotalExclAmount() {
        ArrayList<ArticleOrdered> articlesOrdered = getArticlesOrdered();

        if (articlesOrdered.isEmpty())
            return BigDecimal.ZERO;

        // It is possible that total is indeed zero.
        // Use null as indicator that there is no summation of items
        BigDecimal total = null;
        for (ArticleOrdered a : articlesOrdered) {
            BigDecimal subtotal = a.getTotalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
            if (subtotal != null)
                if (total == null)
                    total = subtotal;
                else
                    total = total.add(subtotal);
        }
        return total;
    }

    public VatMethod getVatMethod() {
        return tiTableInfo != null ? tiTableInfo.getVatMethod() : new VatMethod(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
    }

    public int getChangeCounter() {
        return tiTableInfo != null ? tiTableInfo.getChangeCounter() : 0;
    }

    public int getVersionNumber() {
        return tiTableInfo != null ? tiTableInfo.getVersionNumber() : 0;
    }

    public BigDecimal getPrepaidAmount() {
        return tiTableInfo != null ? tiTableInfo.getPrepaidAmount() : BigDecimal.valueOf(0);
    }

    public void setPrepaidAmount(BigDecimal bdPrepaidAmount) {
        if (tiTableInfo != null)
            tiTableInfo.setPrepaidAmount(bdPrepaidAmount);
    }

    public DeliveryState getDeliveryState() {
        return tiTableInfo != null ? tiTableInfo.getDeliveryState() : new DeliveryState(DeliveryState.DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING);
    }

    public CancelState getCancelState() {
        return tiTableInfo != null ? tiTableInfo.getCancelState() : new CancelState(CancelState.CancelStateTypes.ORDER_CANCEL_STATE_NOTHING);
    }

    public CompleteState getCompleteState() {
        return tiTableInfo != null ? tiTableInfo.getCompleteState() : new CompleteState(CompleteState.CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING);
    }

    public int getTableNumber() {
        return tiTableInfo != null ? tiTableInfo.getTableNr() : iTableNr;
    }

    public int getOrderYear() {
        return tiTableInfo != null ? tiTableInfo.getOrderYear() : 0;
    }

    public int getOrderNumber() {
        return tiTableInfo != null ? tiTableInfo.getOrderNumber() : 0;
    }

    public ArrayList<Payment> getPayments() {
        return lstPayments;
    }

    /**
     * Rebuilds the payment lines from the given methods, skipping those with a zero amount, and
     * then sets every method's amount to zero, so the caller's list is changed as well.
     */
    public void setPayments(ArrayList<PaymentMethod> lstPaymentMethods, boolean bIsDownPayment, BigDecimal bdDownPaymentAmount) {
        lstPayments.clear();

        this.bIsDownPayment = bIsDownPayment;
        this.bdDownPaymentAmount = bdDownPaymentAmount;

        for (PaymentMethod pm : lstPaymentMethods) {
            if (pm.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                if (bIsDownPayment && pm.getMethod().equals("CONTANT")) {
                    // Indien Methode contant en betaald is meer dan (groter) het voorschot, dan moet
                    // er eerst een betalingsregel gemaakt worden voor het voorschot (bepaald bedrag)
                    // en een betalingsregel voor de wisselgeld (negatieve waarde)

                    if (pm.getAmount().compareTo(bdDownPaymentAmount) > 0) {
                        Payment p = new Payment(pm.getMethod(), pm.getAmount());
                        lstPayments.add(p);
                        p = new Payment(pm.getMethod(), pm.getAmount().subtract(bdDownPaymentAmount).multiply(BigDecimal.valueOf(-1)));
                        lstPayments.add(p);
                    }
                    else {
                        Payment p = new Payment(pm.getMethod(), pm.getAmount());
                        lstPayments.add(p);
                    }
                } else {
                    Payment p = new Payment(pm.getMethod(), pm.getAmount());
                    lstPayments.add(p);
                }
            }
            pm.setAmount(BigDecimal.ZERO);
        }
    }

    public boolean isDownPayment() {
        return bIsDownPayment;
    }

    public BigDecimal getDownPaymentAmount() {
        return isDownPayment() ? bdDownPaymentAmount : BigDecimal.ZERO;
    }

    /**
     * Looks for the first configured payment method that equals strMethod, then either overwrites
     * the amount of the payment already matching that method or appends a new one. It returns
     * false only when no configured method matches, and in that case the payments are left
     * unchanged.
     */
    public boolean setPayment(String strMethod, BigDecimal bdAmount) {
        boolean success = true;

        for (PaymentMethod pm : SettingsDatabase.INSTANCE.getPaymentMethods()) {
            if (pm.equals(strMethod)) {
                for (Payment p : lstPayments) {
                    if (p.equals(pm.getMethod())) {
                        p.setAmount(bdAmount);
                        return success;
                    }
                }
                Payment p = new Payment(pm.getMethod(), bdAmount);
                lstPayments.add(p);
                return success;
            }
        }
        return false;
    }

    /**
     * Plain sum of every payment line; with no payments the result is zero, and the negative
     * change lines from setPayments lower it.
     */
    public BigDecimal getTotalPaymentAmount() {
        BigDecimal bdTotalPayments = BigDecimal.ZERO;
        for (Payment p : lstPayments)
            bdTotalPayments = bdTotalPayments.add(p.getAmount());
        return bdTotalPayments;
    }

    /**
     * Compares with compareTo, so 10.0 and 10.00 count as equal. When table info is present, its
     * own inclusive total is used; otherwise the total of the local lines is used.
     */
    public boolean PaymentAmountMatchesTotalAmount() {
        boolean matches = true;
        BigDecimal bdTotalPayments = getTotalPaymentAmount();

        if (getTableInfo() != null ) {
            if (bdTotalPayments.compareTo(getTableInfo().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)) != 0)
                matches = false;
        }
        else {
            if (bdTotalPayments.compareTo(getTotalInclAmount()) != 0)
                matches = false;
        }
        return matches;
    }

    public int getSelectedIdx() {
        return iSelectedIdx;
    }

    public void setSelectedIdx(int iSelectedIndex) {
        iSelectedIdx = iSelectedIndex;
    }

    /**
     * Sums the total ordered count of every line that compares equal to the given article, so
     * quantities that are split over several uncondensed lines are added together.
     */
    public BigDecimal getCondensedTotalOrderedCount(ArticleOrdered articleOrdered) {
        BigDecimal iResult = BigDecimal.ZERO;
        for (int i = 0; i < lstArticlesOrdered.size(); i++) {
            ArticleOrdered ao = lstArticlesOrdered.get(i);
            if (ao.compareTo(articleOrdered) == 0) {
                iResult = iResult.add(ao.getTotalOrderedCount());
            }
        }
        return iResult;
    }

    /**
     * Used by addItemOrdered's retour check; lines with negative counts lower the sum.
     */
    public BigDecimal getCondensedNewlyOrderedCount(ArticleOrdered articleOrdered) {
        BigDecimal iResult = BigDecimal.ZERO;
        for (int i = 0; i < lstArticlesOrdered.size(); i++) {
            ArticleOrdered ao = lstArticlesOrdered.get(i);
            if (ao.compareTo(articleOrdered) == 0) {
                iResult = iResult.add(ao.getNewlyOrderedCount());
            }
        }
        return iResult;
    }

    public BigDecimal getCondensedPreviouslyOrderedCount(ArticleOrdered articleOrdered) {
        BigDecimal iResult = BigDecimal.ZERO;
        for (int i = 0; i < lstArticlesOrdered.size(); i++) {
            ArticleOrdered ao = lstArticlesOrdered.get(i);
            if (ao.compareTo(articleOrdered) == 0) {
                iResult = iResult.add(ao.getPreviouslyOrderedCount());
            }
        }
        return iResult;
    }

    /**
     * Sums across all lines regardless of article, so return lines offset ordinary ones: lines
     * with 3 and -1 give 2.
     */
    public BigDecimal getTotalNewlyOrderedCount() {
        BigDecimal iResult = BigDecimal.ZERO;
        for (int i = 0; i < lstArticlesOrdered.size(); i++)
            iResult = iResult.add(lstArticlesOrdered.get(i).getNewlyOrderedCount());
        return iResult;
    }

    public BigDecimal getTotalPreviouslyOrderedCount() {
        BigDecimal iResult = BigDecimal.ZERO;
        for (int i = 0; i < lstArticlesOrdered.size(); i++)
            iResult = iResult.add(lstArticlesOrdered.get(i).getPreviouslyOrderedCount());
        return iResult;
    }

    public BigDecimal getTotalOrderedCount() {
        BigDecimal iResult = BigDecimal.ZERO;
        for (int i = 0; i < lstArticlesOrdered.size(); i++)
            iResult = iResult.add(lstArticlesOrdered.get(i).getTotalOrderedCount());
        return iResult;
    }

    /**
     * Looks only at committed lines; a pending article in the slot does not make the order
     * non-empty.
     */
    public boolean isEmpty() {
        return lstArticlesOrdered.size() == 0;
    }

    // returns true if there is at least one order line with a negative quantity
    public boolean isRetourOrder() {
        // Only newly ordered counts are checked, so a negative previously ordered count alone does
        // not make a retour order.
        boolean is_retour_order = false;
        for (int i = 0; i < lstArticlesOrdered.size(); i++) {
            ArticleOrdered articleOrdered = lstArticlesOrdered.get(i);
            if (articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ZERO) < 0) {
                is_retour_order = true;
                break;
            }
        }
        return is_retour_order;
    }

    // returns the index of the last previously ordered article in the entire line
    public int getIdxOfFirstExistingArticle() {
        // Scans from the end and returns the highest index whose line has a non-empty line id, or
        // -1 when there is none. Example: four lines where only the first two have an id give 1.
        ArrayList<ArticleOrdered> lst = getArticlesOrdered();
        for (int i = lst.size() - 1; i >= 0; i--)
            if (lst.get(i).getLineId() != null && lst.get(i).getLineId().length() != 0)
                return i;
        return -1;
    }

    /**
     * Returns true when some existing line has the same article number but a different turnover
     * group, or when both turnover group types are set and their string forms differ; a null type
     * on either side makes the group number the only test.
     */
    public boolean HeeftAfwijkendeOmzetgroep(ArticleOrdered articleOrdered) {
        boolean result = true;
        ArrayList<ArticleOrdered> alBefore = getArticlesOrdered();

        for (ArticleOrdered ao : alBefore) {
            if (ao.getArticleNumber() == articleOrdered.getArticleNumber()) {
                // Heeft afwijkende omzetgroep
                if (ao.getTurnoverGroup() != articleOrdered.getTurnoverGroup() ||
                        (ao.getTurnoverGroupType() != null && articleOrdered.getTurnoverGroupType() != null &&
                                !ao.getTurnoverGroupType().toString().equals(articleOrdered.getTurnoverGroupType().toString())))
                    return result;
            }
        }
        result = false;
        return result;
    }
    /**
     * Returns true only when a line with the same article number has the same turnover group but a
     * different, non-null turnover group type; a differing group number alone gives false here.
     */
    public boolean HeeftAfwijkendeOmzetgroepSoort(ArticleOrdered articleOrdered) {
        boolean result = true;
        ArrayList<ArticleOrdered> alBefore = getArticlesOrdered();

        for (ArticleOrdered ao : alBefore) {
            if (ao.getArticleNumber() == articleOrdered.getArticleNumber()) {
                // Heeft afwijkende omzetgroepsoort
                if (ao.getTurnoverGroup() == articleOrdered.getTurnoverGroup() &&
                        ao.getTurnoverGroupType() != null && articleOrdered.getTurnoverGroupType() != null &&
                        !ao.getTurnoverGroupType().toString().equals(articleOrdered.getTurnoverGroupType().toString()))
                    return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * compareTo ignores scale, so a VAT percentage of 21 and one of 21.00 are treated as the same.
     */
    public boolean HeeftAfwijkendeBTWPercentage(ArticleOrdered articleOrdered) {
        ArrayList<ArticleOrdered> alBefore = getArticlesOrdered();

        for (ArticleOrdered ao : alBefore) {
            if (ao.getArticleNumber() == articleOrdered.getArticleNumber()) {
                // Heeft afwijkende BTW percentage
                if (ao.getVatPercentage().compareTo(articleOrdered.getVatPercentage()) != 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Same test as HeeftAfwijkendeOmzetgroep, but applied to the preparation methods inside every
     * line, matched by their own article number; here the type strings are compared without a null
     * guard.
     */
    public boolean HeeftAfwijkendeOmzetgroepBereidingswijze(OrderedPreparationMethod preparationMethod) {
        boolean result = true;
        ArrayList<ArticleOrdered> alBefore = getArticlesOrdered();

        for (ArticleOrdered ao : alBefore) {
            for (OrderedPreparationMethod opm : ao.getPreparationMethods()) {
                if (opm.getArticleNumber() == preparationMethod.getArticleNumber()) {
                    // Heeft afwijkende omzetgroep
                    if (opm.getTurnoverGroup() != preparationMethod.getTurnoverGroup() ||
                            !opm.getTurnoverGroupType().toString().equals(preparationMethod.getTurnoverGroupType().toString()))
                        return result;
                }
            }
        }
        result = false;
        return result;
    }

    /**
     * Returns true when a preparation method with the same article number has the same turnover
     * group but a type whose string form differs.
     */
    public boolean HeeftAfwijkendeOmzetgroepSoortBereidingswijze(OrderedPreparationMethod preparationMethod) {
        boolean result = true;
        ArrayList<ArticleOrdered> alBefore = getArticlesOrdered();

        for (ArticleOrdered ao : alBefore) {
            for (OrderedPreparationMethod opm : ao.getPreparationMethods()) {
                if (opm.getArticleNumber() == preparationMethod.getArticleNumber()) {
                    // Heeft afwijkende omzetgroepsoort
                    if (opm.getTurnoverGroup() == preparationMethod.getTurnoverGroup() &&
                            !opm.getTurnoverGroupType().toString().equals(preparationMethod.getTurnoverGroupType().toString()))
                        return result;
                }
            }
        }
        result = false;
        return result;
    }

    /**
     * Walks every preparation method of every line and returns true at the first one with the same
     * article number and a VAT percentage that is not equal by !=.
     */
    public boolean heeftAfwijkendeBTWPercentageBereidingswijze(OrderedPreparationMethod preparationMethod) {
        ArrayList<ArticleOrdered> alBefore = getArticlesOrdered();

        for (ArticleOrdered ao : alBefore) {
            for (OrderedPreparationMethod opm : ao.getPreparationMethods()) {
                if (opm.getArticleNumber() == preparationMethod.getArticleNumber()) {
                    // Heeft afwijkende BTW percentage
                    if (opm.getVatPercentage() != preparationMethod.getVatPercentage())
                        return true;
                }
            }
        }
        return false;
    }

    public void setNewNumberOfGuests(int iNewNumberOfGuests) {
        this.iNewNumberOfGuests = iNewNumberOfGuests;
    }

    /**
     * Returns -1 when there is neither a local override nor table info.
     */
    public int getNumberOfGuests() {
        return iNewNumberOfGuests >= 0 ?
                iNewNumberOfGuests :
                (getTableInfo() != null ?
                        getTableInfo().getNumberOfGuests() :
                        -1);
    }

    public void setNewTableDescription(String strNewTableDescription) {
        this.strNewTableDescription = strNewTableDescription;
    }

    /**
     * Unlike getTableDescriptionNotNull, this lets the caller tell that no description exists at
     * all.
     */
    public String getTableDescription() {
        // return null or String
        return strNewTableDescription != null ?
                strNewTableDescription :
                (getTableInfo() != null ?
                        getTableInfo().getTableDescription() :
                        null);
    }

    public String getTableDescriptionNotNull() {
        // always return String
        return strNewTableDescription != null ?
                strNewTableDescription :
                (getTableInfo() != null ?
                        getTableInfo().getTableDescriptionNotNull() :
                        "");
    }

    public enum ToggleTableCommentResult {TOGGLE_TABLE_COMMENT_ERROR, TOGGLE_TABLE_COMMENT_ADDED, TOGGLE_TABLE_COMMENT_REMOVED}
    /**
     * Returns an error result, and changes nothing, for a null or empty comment.
     */
    public ToggleTableCommentResult toggleTableComment(String strTableComment) {
        if (strTableComment == null || strTableComment.equals(""))
            return ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_ERROR;

        // The -1 limit keeps trailing empty strings, so an ending newline still produces a final
        // empty line to copy.
        String[] lines = getTableDescriptionNotNull().split("\n", -1);
        boolean al_aanwezig = false;
        String newTableDescription = "";
        for (int i = 0; i < lines.length; i++) {
            // Matching ignores surrounding spaces and letter case, and every matching line is
            // dropped, not just the first one.
            if (lines[i].trim().toLowerCase().equals(strTableComment.trim().toLowerCase()))
                al_aanwezig = true;
            else {
                // No separator is added while the result is still empty, so leading empty lines
                // are lost. Example: "\nA" rebuilt without a match becomes "A".
                if (!newTableDescription.equals(""))
                    newTableDescription = newTableDescription + "\n";
                newTableDescription = newTableDescription + lines[i];
            }
        }
        // Example: for the description "A\nB", toggling "b" leaves "A" and returns REMOVED, while
        // toggling "C" gives "A\nB\nC" and returns ADDED.
        if (!al_aanwezig) {
            if (!newTableDescription.equals(""))
                newTableDescription = newTableDescription + "\n";
            newTableDescription = newTableDescription + strTableComment;
        }
        // The result is always stored as a local override, so afterwards the description no longer
        // falls back to the table info's value.
        setNewTableDescription(newTableDescription);

        return (al_aanwezig ? ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_REMOVED : ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_ADDED);
    }


}
