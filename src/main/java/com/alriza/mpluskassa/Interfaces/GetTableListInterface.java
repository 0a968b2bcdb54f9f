package com.alriza.mpluskassa.Interfaces;

/**
 * Interface implemented by activities using the table group load attempt feature.
 */

public interface GetTableListInterface
{
    /**
     * To update the UI when the table load action is completed.
     * @param iResult EngineResults to indicate the end result of the table group load action.
     * @param bReload true to start a reload of all table info.
     */
    void GetTableListAttemptCompleted(int iResult, boolean bReload);
}
