/*
 * Moves the buffered order to the current table through the SOAP backend on a background thread,
 * then reports the code to a SendSplitOrderToServerInterface on the UI thread. The strings passed
 * to execute are ignored. Both inputs are read from SettingsDatabase.INSTANCE when doInBackground
 * runs, so they must be set before the task starts.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.SendSplitOrderToServerInterface;

public class SendSplitOrderToServerAsyncTask extends AsyncTask<String, Integer, Integer>
{

    SendSplitOrderToServerInterface EventListener;

    public SendSplitOrderToServerAsyncTask(SendSplitOrderToServerInterface MyEventListener)
    {
        EventListener = MyEventListener;
    }

    protected Integer doInBackground(String... params)
    {
        Integer iResult = -1;

        try
        {
            MplusSoapDataRetrieverParser myMplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();

            // Both values are read on the worker thread at call time, not captured when the task
            // was created.
            iResult = myMplusSoapDataRetrieverParser.moveTableOrder(SettingsDatabase.INSTANCE.getOrderBuffer(),
                    SettingsDatabase.INSTANCE.getCurrentTableNumber());

        }
        catch (Exception E)
        {
            // Er was een Exception, nu kunnen we of die afdrukken als string of als DebugInfo intern opslaan
            SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }

        return iResult;
    }

    protected void onPostExecute(Integer iStatus)
    {
        // Receives -1 after an exception, otherwise the result of moveTableOrder.
        EventListener.SendSplitOrderToServer_onComplete(iStatus);
    }
}
