/*
 * Sends a list of Mistake records to the server on a background thread through
 * MplusSoapDataRetrieverParser.logMistake and returns that call's status code. No result reaches a
 * caller, because onPostExecute is not overridden.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.DataClasses.Mistake;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import java.util.ArrayList;

public class LogMistakeAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    ArrayList<Mistake> Mistakes = null;

    public LogMistakeAsyncTask(ArrayList<Mistake> mistakes)
    {
        this.Mistakes = mistakes;
    }

    @Override
    protected Integer doInBackground(Integer... integers)
    {
        int iReturnValue = 0;

        // A null or empty list skips the server call, and the task yields 0.
        if (Mistakes != null && !Mistakes.isEmpty())
        {
            try
            {
                MplusSoapDataRetrieverParser dataRetrieverParser = new MplusSoapDataRetrieverParser();
                iReturnValue = dataRetrieverParser.logMistake(this.Mistakes); 
            }
            catch (Exception E)
            {
                SettingsDatabase.INSTANCE.logStacktrace(E);
                // Any exception is logged with its stack trace first, and then -1 is returned.
                iReturnValue = -1;
            }
        }

        return iReturnValue;
    }
}
