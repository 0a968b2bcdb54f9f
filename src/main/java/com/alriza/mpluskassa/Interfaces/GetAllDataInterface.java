package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for the activities getting all data from the server during init.
 */

public interface GetAllDataInterface
{
    /**
     * Varargs, so a call may pass any number of values, including none.
     */
    void GetAllDataOnProgressUpdate(Integer... progress);
    void GetAllDataOnComplete(int iAsync_result);
}
