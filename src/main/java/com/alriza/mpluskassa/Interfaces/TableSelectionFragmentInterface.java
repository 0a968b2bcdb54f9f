/*
 * Host callbacks for a table selection fragment: list refresh, options menu and table clicks,
 * logoff, and changes to the table number text.
 */
package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for TableSelectionFragment.
 */

public interface TableSelectionFragmentInterface
{
    void TableSelectionFragment_updateTableList();
    void TableSelectionFragment_cmdTableOptionsMenu_onClick(int iTableNr);
    void TableSelectionFragment_cmdLogoff_onClick();
    void TableSelectionFragment_txtTableNr_onChanged(String sTableNumber);
    void TableSelectionFragment_cmdTable_onClick( boolean bSpecial );
}
