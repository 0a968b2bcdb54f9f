package com.alriza.mpluskassa.Interfaces;

/**
 * Interface fired when a standard event ends.
 */

public interface StandardEventInterface
{
    /**
     * Called when the event ends.
     * @param iReturnCode the result of the event.
     */
    void StandardEvent_Completed(Object iReturnCode);
}
