package com.alriza.mpluskassa.Interfaces;

import com.alriza.mpluskassa.DataClasses.TableInfo;

/**
 * Interface fired by the async task fetching the table info.
 */

public interface GetTableInfoInterface
{
    void GetTableInfoAttemptCompleted(int iResult);
    /**
     * Called per table; the overview fragment attaches its list adapter on the first call.
     */
    void GetTableInfoProgressUpdate(TableInfo ThisTableInfo);
}
