package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for the button that shows the overview.
 */

public interface ActSelectTable_cmdShowOverviewInterface {
    // On click handler for the overview button.
    public void cmdOverview_onClick();
}
