/*
 * Fetches customer info from the KS server in the background and hands the status code to the
 * given listener on the UI thread; an exception becomes -1.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.RetrieveCustomerInfoInterface;

public class GetCustomersAsyncTask extends AsyncTask<String, Integer, Integer> {
    public GetCustomersAsyncTask(RetrieveCustomerInfoInterface ThisListener) {
        Listener = ThisListener;
    }

    /**
     * The listener passed to the constructor must be non-null, because onPostExecute calls it
     * directly.
     */
    RetrieveCustomerInfoInterface Listener;

    @Override
    protected Integer doInBackground(String... params) {
        Integer result;
        try {
            MplusKSDataRetrieverParser myMplusKSDataRetrieverParser = new MplusKSDataRetrieverParser();
            // Other results come straight from GetCustomerInfo_FromServer.
            result = myMplusKSDataRetrieverParser.GetCustomerInfo_FromServer();
        } catch(Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            result = -1;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer iStatus) {
        super.onPostExecute(iStatus);
        Listener.I_RetrieveCustomerInfo_onComplete(iStatus);
    }
}
