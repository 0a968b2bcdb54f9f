/*
 * Six callbacks for a table-selection screen: updating the list, a table-number change with a
 * TableNumber, a table click with a boolean flag, logoff, the options menu, and leaving the list.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.tables.TableNumber;

public interface TableSelectionFragmentInterface {
    public void TableSelectionFragment_updateTableList();
    public void TableSelectionFragment_txtTableNr_onChanged(TableNumber tableNumber);
    public void TableSelectionFragment_cmdTable_onClick (boolean blnIsNoTableNrOrSubTableNr);
    public void TableSelectionFragment_cmdLogoff_onClick ();
    public void TableSelectionFragment_cmdTableOptionsMenu_onClick ();
    public void TableSelectionFragment_leavingSelectionList ();
}
