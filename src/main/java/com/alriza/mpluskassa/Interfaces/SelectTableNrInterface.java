package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for any activity calling the SelectTableNr class.
 */

public interface SelectTableNrInterface
{
    /**
     * Called once a table number has been chosen, with that number.
     */
    public void iSelectTableNr_onDone(int iTableNr);
}
