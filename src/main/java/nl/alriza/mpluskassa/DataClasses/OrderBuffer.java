/*
 * Holds the order currently being built at the till: its ordered lines, which line is selected,
 * the payments entered, and pending edits to a loaded table such as description, guests and
 * relation. Until they are saved, these edits override the values of the loaded TableInfo. It
 * subscribes to every line it adds or loads and forwards each line change to its own listeners, so
 * one UI callback covers both line edits and whole-list changes. Most getters read the loaded
 * TableInfo when present and otherwise return a fixed default, so the buffer also works with no
 * table loaded. New lines are either merged into an existing line or appended, depending on the
 * terminal's condense setting and on return-order rules.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.CancelState;
import nl.alriza.mpluskassa.SoapObjects.CompleteState;
import nl.alriza.mpluskassa.SoapObjects.DeliveryState;
import nl.alriza.mpluskassa.SoapObjects.TerminalSettings;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

public class OrderBuffer implements ArticleOrdered.OnHasChangedListener
{
    /**
     * Returned by toggleTableComment: ERROR for a null or empty comment, otherwise whether the
     * comment line was added to or removed from the description.
     */
    public enum ToggleTableCommentResult
    {
        TOGGLE_TABLE_COMMENT_ERROR,
        TOGGLE_TABLE_COMMENT_ADDED,
        TOGGLE_TABLE_COMMENT_REMOVED
    }

    /**
     * The argument is the line that changed, or null when the whole list was loaded, replaced or
     * had a line removed.
     */
    public interface OnHasChangedListener
    {
        void onOrderBufferHasChanged(ArticleOrdered articleOrderedChanged);
    }

    /**
     * Iterated by triggerOnHasChanged; being a set, the same listener object is called at most
     * once per change.
     */
    public HashSet<OnHasChangedListener> onHasChangedListeners = new HashSet<>();

    /**
     * Read by getTableNumber only when no tableInfo is loaded; a loaded table's own number takes
     * precedence.
     */
    private TableNumber tableNumber = null;                         // Het tafelnummer die nog niet is betaald

    private ArrayList<ArticleOrdered> articleOrderedList = new ArrayList<>();
    /**
     * Kept within -1 to size-1 by setSelectedArticleOrderedIndex and removeArticleOrdered, so
     * getSelectedArticleOrdered can return null instead of throwing.
     */
    private int selectedArticleOrderedIndex = -1;                   // Index van het geselecteerde artikel of -1
    private ArrayList<Payment> payments = new ArrayList<>();        // Hoeveel er van elke betaalmethode is uitgegeven

    // down payment
    private boolean isDownPayment = false;
    private BigDecimal downPaymentAmount = BigDecimal.ZERO;

    //------------------------------------------------------------------------------------------------------------
    // Het volgende wordt gebruikt als er een tafel geladen is
    //------------------------------------------------------------------------------------------------------------
    private TableInfo tableInfo = null;
    private String newTableDescription = null;                      // Als hij null is dan is de omschrijving ongewijzigd, anders is hij hier ingevuld, hier kan een lege string instaan
    private int newNumberOfGuests = -1;                              // Als hij < 0 is dan is het aantal gasten ongewijzigd, anders heeft hij een positive waarde want er zijn meer of minder gasten
    private long newRelationNumber = -1; //geldige nummers zijn altijd hoger dan -1
    /**
     * Set only together with newRelationNumber in setRelationNumber; getRelationName prefers it
     * whenever it is non-null.
     */
    private String newRelationName = null;
    /**
     * Only stored and returned here; clear does not reset it.
     */
    private boolean keepTableName = false;

    /**
     * Created lazily by generateIdempotencyKey and reset by clear, so repeated submissions of the
     * same buffer reuse one key until the buffer is cleared.
     */
    private String idempotencyKey = null;

    //------------------------------------------------------------------------------------------------------------

    public Payment findPaymentByPaymentMethodId( String paymentMethodId )
    {
        // Returns the first payment whose method equals the id; a null id or no match gives null.
        if ( paymentMethodId != null )
        {
            for ( Payment payment: payments )
            {
                if ( paymentMethodId.equals( payment.getMethod() ) )
                {
                    return payment;
                }
            }
        }

        return null;
    }

    public Payment findWebhookPayment( )
    {
        // Payments are the outer loop, so the first payment in list order whose method matches a
        // configured payment method with an external webhook wins.
        for ( Payment payment: payments )
        {
            for ( PaymentMethod paymentMethod: SettingsDatabase.INSTANCE.getPaymentMethods() )
            {
                if ( paymentMethod.getMethod().equals( payment.getMethod() ) )
                {
                    if ( paymentMethod.hasExternalPaymentWebhook() )
                    {
                        return payment;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Resets lines, selection, pending table edits, table info and the idempotency key;
     * keepPayment preserves payments and the down-payment state. Listeners are not notified here
     * and keepTableName is left as it is.
     */
    public void clear( boolean keepPayment )
    {
        tableNumber = null;
        newTableDescription = null;
        newNumberOfGuests = -1;
        newRelationNumber = -1;
        newRelationName = null;
        articleOrderedList.clear();
        selectedArticleOrderedIndex = -1;

        if ( !keepPayment )
        {
            payments.clear();
            isDownPayment = false;
            downPaymentAmount = BigDecimal.ZERO;
        }

        tableInfo = null;
        idempotencyKey = null;
    }

    public void loadFromTableInfo( TableInfo tableInfo )
    {
        // Loads the table and discards any entered payments.
        loadFromTableInfo( tableInfo, false );

    }

    public void loadFromTableInfo( TableInfo tableInfo, boolean keepPayment )
    {
        // Clearing first drops pending edits from a previously loaded table so they cannot leak
        // into this one.
        clear( keepPayment );

        this.tableInfo = tableInfo;

        this.tableNumber = tableInfo.getTableNumber();
        // Takes the list returned by the table info, then subscribes to every line so later line
        // edits reach this buffer's listeners.
        this.articleOrderedList = tableInfo.copyArticleOrderedList( true );
        for ( ArticleOrdered articleOrdered: this.articleOrderedList )
        {
            articleOrdered.onHasChangedListeners.add( this );
        }

        // Null tells listeners the whole list changed, not a single line.
        triggerOnHasChanged( null );
    }

    public OrderBuffer copy()
    {
        // Requires a loaded tableInfo. Only the table info, table number and copied lines are
        // carried over; payments, pending edits, selection and listeners start fresh.
        OrderBuffer result = new OrderBuffer();

        result.setTableInfo( tableInfo.copy() );
        result.setTableNumber( tableNumber );
        result.setArticleOrderedList( copyArticleOrderedList() );

        return result;
    }

    public ArrayList<ArticleOrdered> copyArticleOrderedList()
    {
        // Builds a new list from each line's copy(), so changes to the result do not alter this
        // buffer's list.
        ArrayList<ArticleOrdered> result = new ArrayList<>();

        for ( ArticleOrdered it: articleOrderedList )
        {
            result.add( it.copy() );
        }

        return result;
    }

    public void setArticleOrderedList( ArrayList<ArticleOrdered> articleOrderedList )
    {
        // Replaces the list without subscribing to its lines, so later edits to those lines are
        // forwarded only if they were subscribed elsewhere.
        this.articleOrderedList = articleOrderedList;
        triggerOnHasChanged( null );
    }

    //Gebruik deze functie om een article toe te voegen als deze functie is geroepen vanuit een knop op de scherm
    public boolean addArticleOrderedFromUI( ArticleOrdered newArticleOrdered )
    {
        // Als je een retourbon maakt dan mag je geen ARTICLES TOEVOEGEN /  ALLEEN AAN / AF TREKKEN WEGENS RETURN LINES
        BigDecimal newlyOrderedCount = getCondensedNewlyOrderedCount( newArticleOrdered );
        // Rejects the line when the buffer is a return order, the terminal always creates reversal
        // lines, and the new count plus the matching lines' newly ordered count would be positive.
        // Example: matching lines total -2 and the new line is +1, so the sum is -1 and it is
        // allowed; a new line of +3 gives 1 and is rejected with a toast.
        if ( this.isReturnOrder() && SettingsDatabase.INSTANCE.terminalSettings.alwaysCreateReversalLine() && BigDecimalUtil.moreThanZero( newlyOrderedCount.add( newArticleOrdered.getNewlyOrderedCount() ) ) )
        {
            String errorMessage = SettingsDatabase.INSTANCE.getApplicationContext().getString( R.string.you_cannot_add_in_a_retour_order );
            SettingsDatabase.INSTANCE.setNextToastMessage( errorMessage );
            return false;
        }

        // If a compatible line exists, only its count grows; otherwise the new line is appended
        // and selected.
        ArticleOrdered mergeCandidate = findCondenseCandidate( newArticleOrdered );
        if ( mergeCandidate != null )
        {
            mergeArticleOrdered( mergeCandidate, newArticleOrdered );
        }
        else
        {
            addArticleOrdered( newArticleOrdered );
        }

        return true;
    }

    private ArticleOrdered findCondenseCandidate( ArticleOrdered newArticleOrdered )
    {
        TerminalSettings.CondenseLinesType condenseLines = SettingsDatabase.INSTANCE.terminalSettings.getCondenseLines();
        // The terminal setting decides whether any line, only the last line, or no line may absorb
        // the new one; every other setting value appends.
        switch ( condenseLines )
        {
            case CONDENSE_LINES_FULL:           return findMergeCandidateAll( newArticleOrdered );
            case CONDENSE_LINES_LAST_LINE:      return findLastIsCondenseCandidate( newArticleOrdered );

            default:
                return null;
        }
    }

    private ArticleOrdered findLastIsCondenseCandidate( ArticleOrdered newArticleOrdered )
    {
        if ( articleOrderedList.isEmpty() )
        {
            return null;
        }

        ArticleOrdered lastArticleOrdered = articleOrderedList.get( articleOrderedList.size()-1 );
        // Lines that were already ordered earlier are never merged into, so their sent quantity
        // stays as it was.
        if ( lastArticleOrdered.isPreviouslyOrdered() )
        {
            return null;
        }

        if ( lastArticleOrdered.canMerge( newArticleOrdered ) )
        {
            return lastArticleOrdered;
        }

        return null;
    }

    private ArticleOrdered findMergeCandidateAll( ArticleOrdered newArticleOrdered )
    {
        // Returns the first line in list order that is not previously ordered and can merge; later
        // candidates are ignored.
        for ( ArticleOrdered articleOrdered: articleOrderedList )
        {
            if ( !articleOrdered.isPreviouslyOrdered() )
            {
                if ( articleOrdered.canMerge( newArticleOrdered ) )
                {
                    return articleOrdered;
                }
            }
        }

        return null;
    }

    public void clearArticleOrderedList()
    {
        // Does not unsubscribe from the lines, notify listeners or reset the selection index.
        articleOrderedList.clear();
    }


    public boolean removeArticleOrdered( ArticleOrdered articleOrdered )
    {
        // Unsubscribes even when the line turns out not to be in the list.
        articleOrdered.onHasChangedListeners.remove( this );

        boolean result =  articleOrderedList.remove( articleOrdered );

        if ( result )
        {
            // Clamps the selection after removal. Example: three lines with index 2 selected, one
            // removed, size becomes 2 and the index becomes 1; removing the last line gives -1.
            if ( selectedArticleOrderedIndex >= articleOrderedList.size() )
            {
                selectedArticleOrderedIndex = articleOrderedList.size() - 1;
            }

            onArticleOrderedHasChanged( null );
        }

        return result;
    }

    public void setTableNumber( TableNumber tableNumber )
    {
        this.tableNumber = tableNumber;
    }

    public int getArticleOrderedCount()
    {
        return articleOrderedList.size();
    }

    /**
     * The buffer counts as changed if the description or guest count differs from the loaded
     * table, any line is newly ordered, or any line reports a change. With no table loaded, a set
     * description or any guest count of 0 or more counts as a change.
     */
    public boolean hasChanged()
    {
        // Bestaat de tabelinfo niet maar wel de tafel omschrijving
        if ( ( getTableInfo() == null && getTableDescription() != null )
            ||
             // Of is de tabelinfo wel gevuld maar is de omschrijving veranderd
             ( getTableInfo() != null && !getTableInfo().getTableDescriptionNotNull().equals( getTableDescriptionNotNull() ) )
            )
        {
            return true;
        }

        // Bestaat de tabelinfo niet maar zijn er wel gasten
        if ( ( getTableInfo() == null && getNumberOfGuests() >= 0 )
            ||
            // Of is de tabelinfo gevuld maar is het aantal gasten veranderd
            ( getTableInfo() != null && getTableInfo().getNumberOfGuests() != getNumberOfGuests() )
            )
        {
            return true;
        }

        // Is er iets besteld
        if ( getNewlyOrderedArticleCount() != 0 )
        {
            return true;
        }

        // Is een van de regels gewijzigd
        for ( ArticleOrdered articleOrdered: this.articleOrderedList )
        {
            if ( articleOrdered.hasChanged() )
            {
                return true;
            }
        }

        return false;
    }

    public int getNewlyOrderedArticleCount()
    {
        // Counts lines, not quantities: one new line of 5 adds 1.
        int result = 0;

        for ( ArticleOrdered articleOrdered: articleOrderedList )
        {
            if ( articleOrdered.isNewlyOrdered() )
            {
                ++result;
            }
        }

        return result;
    }

    public TableInfo getTableInfo()
    {
        return tableInfo;
    }

    public void setTableInfo( TableInfo tableInfo )
    {
        this.tableInfo = tableInfo;
    }

    public String getOrderId()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getOrderId();
        }

        // With no table loaded, the order id is empty.
        return "";
    }

    public Date getEntryTimestamp()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getEntryTimestamp();
        }

        // Without a table, each call returns the current time.
        return new Date();
    }

    public String getRelationName()
    {
        // Een nieuw ingestelde relatie gaat voor die van de tafel
        if ( this.newRelationName != null )
        {
            return this.newRelationName;
        }

        if ( tableInfo != null )
        {
            return tableInfo.getRelationName();
        }

        // Order of lookup: pending relation, then the table's relation, then empty.
        return "";
    }

    public long getRelationNumber()
    {
        // Een nieuw ingestelde relatie gaat voor die van de tafel
        if ( this.newRelationNumber > -1 )
        {
            return this.newRelationNumber;
        }

        if ( tableInfo != null )
        {
            return tableInfo.getRelationNumber();
        }

        // 0 means no relation is known.
        return 0;
    }

    public void setRelationNumber( long newRelationNumber, String newRelationName )
    {
        // Stores the pair only when the number differs from the current effective number, so a new
        // name under the same number is ignored. Example: current 15, calling with 15 and another
        // name changes nothing.
        if ( newRelationNumber != this.getRelationNumber() )
        {
            this.newRelationNumber = newRelationNumber;
            this.newRelationName = newRelationName;
        }
    }

    public String getReference()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getReference();
        }

        return "";
    }

    public BigDecimal getTotalAmount( VatMethod vatMethod )
    {
        // Only INCLUSIVE selects including-VAT totals; any other value, including null, gives
        // excluding-VAT totals.
        if ( vatMethod == VatMethod.VAT_METHOD_INCLUSIVE )
        {
            return getTotalInclAmount();
        }

        return getTotalExclAmount();
    }

    private BigDecimal getTotalInclAmount()
    {
        BigDecimal result = BigDecimal.ZERO;

        for ( ArticleOrdered articleOrdered: articleOrderedList )
        {
            BigDecimal linePrice = articleOrdered.getTotalPrice( VatMethod.VAT_METHOD_INCLUSIVE );

            // Lines without a price are skipped rather than failing the sum.
            if ( linePrice != null )
            {
                result = result.add( linePrice );
            }
        }

        return result;
    }

    private BigDecimal getTotalExclAmount()
    {
        BigDecimal result = BigDecimal.ZERO;

        for ( ArticleOrdered articleOrdered: articleOrderedList )
        {
            BigDecimal linePrice = articleOrdered.getTotalPrice( VatMethod.VAT_METHOD_EXCLUSIVE );

            if ( linePrice != null )
            {
                result = result.add( linePrice );
            }
        }

        return result;
    }

    public VatMethod getVatMethod()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getVatMethod();
        }

        // With no table loaded, prices are treated as including VAT.
        return VatMethod.VAT_METHOD_INCLUSIVE;
    }

    public int getChangeCounter()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getChangeCounter();
        }

        return 0;
    }

    public int getVersionNumber()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getVersionNumber();
        }

        return 0;
    }

    public BigDecimal getPrepaidAmount()
    {
        if ( tableInfo == null )
        {
            return BigDecimal.ZERO;
        }

        BigDecimal result = tableInfo.getPrepaidAmount();

        // A missing prepaid amount on the table is reported as zero.
        if ( result == null )
        {
            return BigDecimal.ZERO;
        }

        return result;
    }

    public void setPrepaidAmount( BigDecimal value )
    {
        // Without a loaded table, the value is dropped.
        if ( tableInfo != null )
        {
            tableInfo.setPrepaidAmount( value );
        }
    }


    public DeliveryState getDeliveryState()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getDeliveryState();
        }

        // A new NOTHING state is created on each call when no table is loaded.
        return new DeliveryState( DeliveryState.DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING );
    }

    public CancelState getCancelState()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getCancelState();
        }

        return new CancelState( CancelState.CancelStateTypes.ORDER_CANCEL_STATE_NOTHING );
    }

    public CompleteState getCompleteState()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getCompleteState();
        }

        return new CompleteState( CompleteState.CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING );
    }


    public TableNumber getTableNumber()
    {
        // A loaded table's number takes precedence over the field set through setTableNumber.
        if ( tableInfo != null )
        {
            return tableInfo.getTableNumber();
        }

        return tableNumber;
    }

    public int getOrderYear()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getOrderYear();
        }

        return 0;
    }

    public int getOrderNumber()
    {
        if ( tableInfo != null )
        {
            return tableInfo.getOrderNumber();
        }

        return 0;
    }

    public ArrayList<Payment> getPayments()
    {
        // Returns the internal list itself, so changes by the caller change the buffer's payments.
        return payments;
    }

    public void setPayments( ArrayList<Payment> payments, boolean isDownPayment, BigDecimal downPaymentAmount )
    {
        // The old payments are discarded before the given ones are copied in.
        this.payments.clear();
        this.isDownPayment = isDownPayment;
        // Stored as given; getDownPaymentAmount returns it only while isDownPayment is true.
        this.downPaymentAmount = downPaymentAmount;

        for ( Payment payment:payments )
        {
            // Zero-amount payments are dropped, so only methods that actually carry money remain.
            if ( BigDecimalUtil.isNotZero( payment.getAmount() ) )
            {
                this.payments.add( payment );
            }
        }
    }

    public boolean isDownPayment()
    {
        return isDownPayment;
    }
    public BigDecimal getDownPaymentAmount()
    {
        // Zero whenever this is not a down payment, whatever amount was stored.
        return this.isDownPayment() ? downPaymentAmount : BigDecimal.ZERO;
    }

    public boolean setPayment(String paymentName, BigDecimal paymentAmount )
    {
        // Replaces all payments with at most one; if no configured method has this name, the list
        // stays empty and false is returned. The down-payment state is left unchanged.
        payments.clear();

        for ( PaymentMethod paymentMethod: SettingsDatabase.INSTANCE.getPaymentMethods() )
        {
            if ( paymentMethod.getMethod().equals( paymentName ) )
            {
                payments.add( new Payment( paymentMethod.getMethod(), paymentAmount ) );
                return true;
            }
        }

        return false;
    }

    public BigDecimal getCondensedTotalOrderedCount( ArticleOrdered newArticleOrdered )
    {
        BigDecimal result = BigDecimal.ZERO;
        // Which lines belong to the same group is decided by canCountTogether; their total ordered
        // counts are summed.
        for ( ArticleOrdered articleOrdered: articleOrderedList )
        {
            if ( articleOrdered.canCountTogether( newArticleOrdered ) )
            {
                result =  result.add( articleOrdered.getTotalOrderedCount() );
            }
        }

        return result;
    }

    public BigDecimal getCondensedNewlyOrderedCount( ArticleOrdered newArticleOrdered )
    {
        BigDecimal result = BigDecimal.ZERO;
        // Same grouping as getCondensedTotalOrderedCount, but sums only the newly ordered counts.
        for ( ArticleOrdered articleOrdered: articleOrderedList )
        {
            if ( articleOrdered.canCountTogether( newArticleOrdered ) )
            {
                result =  result.add( articleOrdered.getNewlyOrderedCount() );
            }
        }

        return result;
    }

    public BigDecimal getNewlyOrderedCountOfArticleNumber(long articleNumber )
    {
        BigDecimal result = BigDecimal.ZERO;
        // Matches on article number alone, so lines of the same article that canCountTogether
        // would keep apart are summed together here.
        for ( ArticleOrdered articleOrdered: articleOrderedList )
        {
            if ( articleOrdered.getArticleNumber() == articleNumber )
            {
                result =  result.add( articleOrdered.getNewlyOrderedCount() );
            }
        }

        return result;
    }

    public boolean hasNewlyOrdered( ArticleOrdered articleOrdered )
    {
        // True only for a positive sum; a group whose new lines cancel out to zero or less gives
        // false.
        return BigDecimalUtil.moreThanZero( this.getCondensedNewlyOrderedCount( articleOrdered ) );
    }

    public boolean isEmpty()
    {
        return articleOrderedList.isEmpty();
    }

    public boolean isReturnOrder()
    {
        // Each line is checked against its whole group, so one group with a negative newly ordered
        // sum makes the whole buffer a return order. Example: one line of +1 and another of -3 in
        // the same group sum to -2, which is a return.
        for ( ArticleOrdered articleOrdered: this.articleOrderedList )
        {
            // Een retourbon als het samengevoegde nieuw bestelde aantal negatief is
            if ( BigDecimalUtil.lessThanZero( this.getCondensedNewlyOrderedCount( articleOrdered ) ) )
            {
                return true;
            }
        }

        return false;
    }

    public int getIndexOfFirstArticleWithLineId()
    {
        // Scans from the end, so the result is the highest index whose line id is non-empty, or -1
        // when none has one.
        for ( int index = articleOrderedList.size()-1; index >= 0; --index )
        {
            if ( !articleOrderedList.get( index ).getLineId().isEmpty() )
            {
                return index;
            }
        }

        return -1;
    }

    public void setNewNumberOfGuests( int numberOfGuests )
    {
        // A negative value restores the table's own guest count on the next getNumberOfGuests.
        newNumberOfGuests = numberOfGuests;
    }

    public int getNumberOfGuests()
    {
        if ( newNumberOfGuests >= 0 )
        {
            return newNumberOfGuests;
        }
        else
        {
            // -1 means no guest count is known.
            if ( getTableInfo() != null ) return getTableInfo().getNumberOfGuests();
            else    return -1;
        }
    }

    public void setNewTableDescription( String tableDescription )
    {
        this.newTableDescription = tableDescription;
    }

    public String getTableDescription()
    {
        if ( newTableDescription != null )
        {
            return newTableDescription;
        }
        else
        {
            // Null when neither a pending description nor a table exists;
            // getTableDescriptionNotNull turns that into an empty string.
            if ( getTableInfo() != null ) return getTableInfo().getTableDescription();
            else    return null;
        }
    }

    public String getTableDescriptionNotNull()
    {
        String tableDescription = this.getTableDescription();

        if ( tableDescription != null )
        {
            return tableDescription;
        }
        else
        {
            return "";
        }
    }

    public boolean getKeepTableName() { return this.keepTableName; }
    public void setKeepTableName( boolean keepTableName ) { this.keepTableName = keepTableName; }

    public ToggleTableCommentResult toggleTableComment( String tableComment )
    {
        // A null or empty comment is rejected before the description is touched.
        if ( tableComment == null || tableComment.equals( "" ) )
        {
            return ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_ERROR;
        }

        // Limit -1 keeps trailing empty strings, so the description is split into every line it
        // has.
        String[] lines = getTableDescriptionNotNull().split( "\n", -1 );

        boolean containsTableComment = false;
        String newDescription = "";

        for ( int index = 0; index < lines.length; ++index )
        {
            // Matching ignores case and surrounding spaces, and every matching line is removed.
            // Example: with description "Window\nBirthday", toggling "birthday " gives "Window"
            // (REMOVED); toggling "VIP" gives "Window\nBirthday\nVIP" (ADDED).
            if ( lines[index].trim().toLowerCase().equals( tableComment.trim().toLowerCase() ) )
            {
                containsTableComment = true;
            }
            else
            {
                // Lines are joined with a newline only once some text exists, so empty lines
                // before the first text are dropped.
                if ( !newDescription.equals( "" ) )
                {
                    newDescription += "\n";
                }

                newDescription += lines[index];
            }
        }

        if ( !containsTableComment )
        {
            if ( !newDescription.equals( "" ) )
            {
                newDescription += "\n";
            }
            newDescription += tableComment;
        }

        // The rebuilt description becomes a pending edit, which hasChanged compares against the
        // table.
        setNewTableDescription( newDescription );

        if ( containsTableComment )
        {
            return ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_REMOVED;
        }
        else
        {
            return ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_ADDED;
        }
    }

    // Voeg een articleOrdered toe aan array list
    public void addArticleOrdered( ArticleOrdered articleOrdered )
    {
        // Subscribing, appending, selecting and notifying happen in this order, so listeners
        // already see the new line as selected.
        articleOrdered.onHasChangedListeners.add( this );
        articleOrderedList.add( articleOrdered );

        setSelectedArticleOrderedIndex( articleOrderedList.size() - 1 );
        onArticleOrderedHasChanged( articleOrdered );
    }

    private void mergeArticleOrdered( ArticleOrdered leadArticleOrdered, ArticleOrdered extendArticleOrdered )
    {
        // Only the lead line's newly ordered count grows; the other line's remaining properties
        // are discarded and it is neither added to the list nor subscribed.
        leadArticleOrdered.setNewlyOrderedCount( leadArticleOrdered.getNewlyOrderedCount().add( extendArticleOrdered.getNewlyOrderedCount() ) );

        onArticleOrderedHasChanged( leadArticleOrdered );
    }

    public ArrayList<ArticleOrdered> getArticleOrderedList()
    {
        // Returns the internal list, not a copy.
        return articleOrderedList;
    }

    public ArticleOrdered getArticleOrderedByIndex( int index )
    {
        // Any index out of range, including -1, gives null instead of throwing.
        if ( index >= 0 && index < articleOrderedList.size() )
        {
            return articleOrderedList.get( index );
        }
        else
        {
            return null;
        }
    }
    public ArticleOrdered getSelectedArticleOrdered()
    {
        return getArticleOrderedByIndex( selectedArticleOrderedIndex );
    }

    public ArrayList<ArticleOrdered> getSelectedArticleOrderedOrAll()
    {
        // With a selection, a one-element list from wrap() is returned; without one, the live full
        // list.
        ArticleOrdered selectedArticleOrdered = getSelectedArticleOrdered();
        if ( selectedArticleOrdered != null )
        {
            // Gooi dit ene item in de array en stuur deze terug
            return selectedArticleOrdered.wrap();
        }
        else
        {
            // Geef alle items terug
            return articleOrderedList;
        }
    }

    public int getSelectedArticleOrderedIndex()
    {
        return this.selectedArticleOrderedIndex;
    }

    public void setSelectedArticleOrderedIndex( int index )
    {
        // Clamps into -1 to size-1; with an empty list, any index of 0 or more becomes -1.
        if ( index < -1 )
        {
            this.selectedArticleOrderedIndex = -1;
        }
        else if ( index >= articleOrderedList.size() )
        {
            this.selectedArticleOrderedIndex = articleOrderedList.size()-1;
        }
        else
        {
            this.selectedArticleOrderedIndex = index;
        }
    }

    /**
     * Called by each subscribed line and by this class after adds, merges and removals; it only
     * forwards the change.
     */
    @Override
    public void onArticleOrderedHasChanged( ArticleOrdered articleOrderedChanged )
    {
        triggerOnHasChanged( articleOrderedChanged );
    }

    private void triggerOnHasChanged( ArticleOrdered articleOrderedChanged )
    {
        // A HashSet gives no fixed call order, and a listener that adds or removes listeners
        // during this loop causes a ConcurrentModificationException.
        for ( OnHasChangedListener onHasChangedListener: onHasChangedListeners )
        {
            onHasChangedListener.onOrderBufferHasChanged( articleOrderedChanged );
        }
    }

    public String generateIdempotencyKey()
    {
        // Created only when missing or empty, so repeated calls return the same key until clear
        // resets it.
        if ( this.idempotencyKey == null || this.idempotencyKey.isEmpty() )
        {
            this.idempotencyKey = UUID.randomUUID().toString();
        }

        return this.idempotencyKey;
    }
}
