/*
 * Asks the SOAP backend to release the table whose number was given at construction, working on a
 * background thread. The return value of releaseTable is ignored. The task yields 0 when the call
 * completes and -1 after a logged exception, and nothing is delivered back because onPostExecute
 * is not overridden.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class ReleaseTableAsyncTask extends AsyncTask<Integer, Integer, Integer>
{
    private int iTableNumber = 0;

    public ReleaseTableAsyncTask(int iTableNumber)
    {
        this.iTableNumber = iTableNumber;
    }

    protected Integer doInBackground(Integer... params)
    {
        int iResult = 0;

        try
        {
            MplusSoapDataRetrieverParser dataRetrieverParser = new MplusSoapDataRetrieverParser();
            dataRetrieverParser.releaseTable(this.iTableNumber);
            iResult = 0;
        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }

        return iResult;
    }
}
