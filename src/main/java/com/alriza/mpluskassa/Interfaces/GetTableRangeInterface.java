package com.alriza.mpluskassa.Interfaces;

/**
 * Interface implemented for activities using the LoadGroupTableNrBoundriesTask class.
 */

public interface GetTableRangeInterface
{
    /**
     * Only a result code is passed back, no range values.
     */
    void iGetTableRange_onComplete( int iResult );
}
