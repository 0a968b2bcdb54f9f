package com.alriza.mpluskassa.Interfaces;

/**
 * Interface fired by the button in the table list to show the tables overview.
 */

public interface CmdShowTablesOverviewInterface
{
    /**
     * Takes no arguments; the implementer decides what overview to show.
     */
    void CmdShowTablesOverview_on_Click();
}
