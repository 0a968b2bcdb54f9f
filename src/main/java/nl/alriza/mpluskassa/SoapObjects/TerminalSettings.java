/*
 * Holds the behaviour options for one terminal. The constructor fills every option with a default,
 * and the setters then overwrite them with enum or boolean values, or with hyphenated text codes
 * that the string setters map onto the nested enums. The getters for the condense and
 * unknown-table enums return a default while their field is null, and the enum setters ignore
 * null, so a constructor default stays until a recognised value arrives. allowTableSelection and
 * IsDirectPaymentOrder combine the direct payment flag with the configured table number to decide
 * how tables are handled for an order.
 */
package nl.alriza.mpluskassa.SoapObjects;

import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.tables.TableNumber;

public class TerminalSettings {
    public enum CondenseLinesType
    {
        CONDENSE_LINES_OFF,
        CONDENSE_LINES_LAST_LINE,
        CONDENSE_LINES_FULL;
    }



    public enum DayStockBehaviour
    {
        DAY_STOCK_BEHAVIOUR_ASK_CONFIRMATION,
        DAY_STOCK_BEHAVIOUR_BLOCK;
    }

    public enum UnknownTableActionType
    {
        UNKNOWN_TABLE_ALLOW,
        UNKNOWN_TABLE_WARNING,
        UNKNOWN_TABLE_BLOCK;
    }

    /**
     * Public and set in its initialiser rather than in the constructor; the string setter leaves
     * it unchanged for any code it does not recognise.
     */
    public DayStockBehaviour dayStockBehaviour = DayStockBehaviour.DAY_STOCK_BEHAVIOUR_ASK_CONFIRMATION;
    /**
     * Public flag with no accessor, so callers read and write it directly.
     */
    public boolean dayStockShowAvailableStock = true;


    public boolean isOnlyQuantityButtons() {
        return this.onlyQuantityButtons;
    }
    public void setOnlyQuantityButtons(boolean onlyQuantityButtons) {
        this.onlyQuantityButtons = onlyQuantityButtons;
    }
    private boolean onlyQuantityButtons;

    /**
     * Read through getCondenseLines, which reports CONDENSE_LINES_LAST_LINE while this is null.
     */
    private CondenseLinesType CondenseLines;
    private boolean AlwaysCreateReversalLine;
    private boolean AddSubarticlePricesToCombinedArticles;
    private boolean AllowPrepay;
    private boolean AskForNumberOfGuests;
    private boolean RequireNumberOfGuests;
    private UnknownTableActionType UnknownTableAction;
    private boolean AskToKeepTableName;
    private boolean ShowTotalAmountOnTable;
    private boolean ShowPrepaidAmountOnTable;
    private boolean SplitLineOnAddPreparationMethod;

    private boolean DirectPaymentMode;
    private boolean DirectPaymentModeAllowTableSelection;
    /**
     * Built from a plain int by setDirectPaymentModeTableNumber; this is the table that
     * IsDirectPaymentOrder compares each order against.
     */
    private TableNumber DirectPaymentModeTableNumber;

    private boolean BranchHasKitchenScreen;

    /**
     * Each default goes through its setter, and the enum ones use the enum overloads. The condense
     * and unknown-table defaults (LAST_LINE and WARNING) are the same values their getters fall
     * back to for null, so both paths agree.
     */
    public TerminalSettings()
    {
        this.setCondenseLines(CondenseLinesType.CONDENSE_LINES_LAST_LINE);
        this.setAlwaysCreateReversalLine(false);
        this.setAddSubarticlePricesToCombinedArticles(true);
        this.setAllowPrepay(false);
        this.setAskForNumberOfGuests(false);
        this.setRequireNumberOfGuests(false);
        this.setUnknownTableAction(UnknownTableActionType.UNKNOWN_TABLE_WARNING);
        this.setAskToKeepTableName(false);
        this.setShowTotalAmountOnTable(false);
        this.setShowPrepaidAmountOnTable(false);
        this.setSplitLineOnAddPreparationMethod(true);
        this.setDirectPaymentMode(false);
        this.setDirectPaymentModeAllowTableSelection(false);
        // Produces TableNumber(1, 1) as the initial direct payment table.
        this.setDirectPaymentModeTableNumber(1);
        this.setBranchHasKitchenScreen(false);
        this.setOnlyQuantityButtons(false);
    }


    public CondenseLinesType getCondenseLines() {
        if(CondenseLines == null) return CondenseLinesType.CONDENSE_LINES_LAST_LINE;
        return CondenseLines;
    }
    /**
     * Maps a hyphenated code to the enum by exact, case-sensitive comparison. Any other text falls
     * back to LAST_LINE, so lower-case "condense-lines-off" also gives LAST_LINE. The argument
     * must not be null, because compareTo is called on it.
     */
    public void setCondenseLines(String condenseLines) {
        if(condenseLines.compareTo("CONDENSE-LINES-OFF") == 0)
        {
            CondenseLines = CondenseLinesType.CONDENSE_LINES_OFF;
        }
        else if(condenseLines.compareTo("CONDENSE-LINES-FULL") == 0)
        {
            CondenseLines = CondenseLinesType.CONDENSE_LINES_FULL;
        }
        else if(condenseLines.compareTo("CONDENSE-LINES-LAST-LINE") == 0)
        {
            CondenseLines = CondenseLinesType.CONDENSE_LINES_LAST_LINE;
        }
        else
        {
            CondenseLines = CondenseLinesType.CONDENSE_LINES_LAST_LINE;
        }
    }
    public void setCondenseLines(CondenseLinesType condenseLines) {
        // Null is ignored, so the previous value stays in place.
        if(condenseLines != null) {
            CondenseLines = condenseLines;
        }
    }



    /**
     * Has no fallback, unlike the other string setters: an unrecognised code such as "BLOCK" on
     * its own keeps the current value, which is ASK_CONFIRMATION from the field initialiser unless
     * set earlier.
     */
    public void setDayStockBehaviour(String dayStockBehaviour)
    {
        if(dayStockBehaviour.equals("DAY-STOCK-BEHAVIOUR-ASK-CONFIRMATION"))
        {
            this.dayStockBehaviour = DayStockBehaviour.DAY_STOCK_BEHAVIOUR_ASK_CONFIRMATION;
        }
        else if(dayStockBehaviour.equals("DAY-STOCK-BEHAVIOUR-BLOCK"))
        {
            this.dayStockBehaviour = DayStockBehaviour.DAY_STOCK_BEHAVIOUR_BLOCK;
        }
    }



    public UnknownTableActionType getUnknownTableAction()
    {
        // Falls back to WARNING, the same value the constructor and the string setter use by
        // default.
        if(UnknownTableAction == null) return UnknownTableActionType.UNKNOWN_TABLE_WARNING;
        return UnknownTableAction;
    }
    /**
     * Exact, case-sensitive match on the hyphenated code; any other non-null text becomes WARNING.
     */
    public void setUnknownTableAction(String unknownTableAction)
    {
        if(unknownTableAction.compareTo("UNKNOWN-TABLE-ALLOW") == 0)
        {
            UnknownTableAction = UnknownTableActionType.UNKNOWN_TABLE_ALLOW;
        }
        else if(unknownTableAction.compareTo("UNKNOWN-TABLE-WARNING") == 0)
        {
            UnknownTableAction = UnknownTableActionType.UNKNOWN_TABLE_WARNING;
        }
        else if(unknownTableAction.compareTo("UNKNOWN-TABLE-BLOCK") == 0)
        {
            UnknownTableAction = UnknownTableActionType.UNKNOWN_TABLE_BLOCK;
        }
        else
        {
            UnknownTableAction = UnknownTableActionType.UNKNOWN_TABLE_WARNING;
        }
    }
    public void setUnknownTableAction(UnknownTableActionType unknownTableAction)
    {
        // A null argument leaves the current action unchanged.
        if(unknownTableAction != null) UnknownTableAction = unknownTableAction;
    }

    public boolean alwaysCreateReversalLine() {
        return AlwaysCreateReversalLine;
    }
    public void setAlwaysCreateReversalLine(boolean alwaysCreateReversalLine) {
        AlwaysCreateReversalLine = alwaysCreateReversalLine;
    }

    public boolean addSubarticlePricesToCombinedArticles() {
        return AddSubarticlePricesToCombinedArticles;
    }
    public void setAddSubarticlePricesToCombinedArticles(boolean addSubarticlePricesToCombinedArticles) {
        AddSubarticlePricesToCombinedArticles = addSubarticlePricesToCombinedArticles;
    }

    public boolean allowPrepay() {
        return AllowPrepay;
    }
    public void setAllowPrepay(boolean allowPrepay) {
        AllowPrepay = allowPrepay;
    }

    public boolean askForNumberOfGuests() {
        return AskForNumberOfGuests;
    }
    public void setAskForNumberOfGuests(boolean askForNumberOfGuests) {
        AskForNumberOfGuests = askForNumberOfGuests;
    }

    public boolean requireNumberOfGuests() {
        return RequireNumberOfGuests;
    }
    public void setRequireNumberOfGuests(boolean requireNumberOfGuests) {
        RequireNumberOfGuests = requireNumberOfGuests;
    }

    public boolean getAskToKeepTableName() {
        return AskToKeepTableName;
    }
    public void setAskToKeepTableName(boolean askToKeepTableName) {
        AskToKeepTableName = askToKeepTableName;
    }

    public boolean getShowTotalAmountOnTable() {
        return ShowTotalAmountOnTable;
    }
    public void setShowTotalAmountOnTable(boolean show) {
        ShowTotalAmountOnTable = show;
    }

    public boolean getShowPrepaidAmountOnTable() {
        return ShowPrepaidAmountOnTable;
    }
    public void setShowPrepaidAmountOnTable(boolean show) {
        ShowPrepaidAmountOnTable = show;
    }

    public boolean getSplitLineOnAddPreparationMethod() {
        return SplitLineOnAddPreparationMethod;
    }
    public void setSplitLineOnAddPreparationMethod(boolean value) {
        SplitLineOnAddPreparationMethod = value;
    }

    public boolean isDirectPaymentMode() {
        return DirectPaymentMode;
    }
    public void setDirectPaymentMode(boolean directPaymentMode) {
        DirectPaymentMode = directPaymentMode;
    }

    public boolean isDirectPaymentModeAllowTableSelection() {
        return DirectPaymentModeAllowTableSelection;
    }
    public void setDirectPaymentModeAllowTableSelection(boolean directPaymentModeAllowTableSelection) {
        DirectPaymentModeAllowTableSelection = directPaymentModeAllowTableSelection;
    }

    /**
     * True unless direct payment mode is on without table selection. Mode off gives true; mode on
     * with selection allowed gives true; mode on with selection not allowed gives false.
     */
    public boolean allowTableSelection()
    {
        return DirectPaymentMode == false || DirectPaymentModeAllowTableSelection == true;
    }

    public TableNumber getDirectPaymentModeTableNumber() {
        return DirectPaymentModeTableNumber;
    }
    /**
     * Replaces the stored TableNumber on every call; the int is the first constructor argument and
     * the second is always 1.
     */
    public void setDirectPaymentModeTableNumber(int tableNumber) {
        this.DirectPaymentModeTableNumber = new TableNumber(tableNumber, 1);
    }

    /**
     * When the mode is off, && short-circuits, so orderBuffer is not touched and may even be null.
     * When the mode is on, the order's table number must be non-null, because equals is called on
     * it.
     */
    public boolean IsDirectPaymentOrder(OrderBuffer orderBuffer) {
        return DirectPaymentMode == true && orderBuffer.getTableNumber().equals(DirectPaymentModeTableNumber);
    }

    public boolean branchHasKitchenScreen() {return BranchHasKitchenScreen;}
    public void setBranchHasKitchenScreen(boolean branchHasKitchenScreen) {
        BranchHasKitchenScreen = branchHasKitchenScreen;
    }
}
