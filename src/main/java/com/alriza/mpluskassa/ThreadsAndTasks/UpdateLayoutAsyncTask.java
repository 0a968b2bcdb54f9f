/*
 * Refreshes the database layout from the MplusKS backend on a background thread and hands the
 * status code to an UpdateDBLayoutInterface on the UI thread. doInBackground has no try block, so
 * an exception from UpdateDatabaseLayout is not turned into a code.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.UpdateDBLayoutInterface;

@Deprecated
public class UpdateLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer>
{
    UpdateDBLayoutInterface EventListener;
    SettingsDatabase SettingsDataBase;

    public UpdateLayoutAsyncTask(UpdateDBLayoutInterface MyEventListener, SettingsDatabase ThisDataBase)
    {
        // Null arguments are logged with a stack trace and then stored anyway; doInBackground
        // never reads SettingsDataBase.
        if ((MyEventListener == null) || (ThisDataBase == null))
        {
            try
            {
                throw new Exception("");
            }
            catch (Exception E)
            {
                SettingsDatabase.INSTANCE.logStacktrace(E);
            }
        }

        EventListener = MyEventListener;
        SettingsDataBase = ThisDataBase;
    }

    @Override
    protected Integer doInBackground(Integer... integers)
    {
        Integer iReturnResult = -1;

        // execute with no arguments passes an empty array, so this check fails only for an
        // explicit null array; the values themselves are never read.
        if (integers != null)
        {
            MplusKSDataRetrieverParser mplusKSDataRetrieverParser = new MplusKSDataRetrieverParser();
            iReturnResult = mplusKSDataRetrieverParser.UpdateDatabaseLayout();
        }


        return iReturnResult;
    }

    protected void onPostExecute(Integer iStatus)
    {
        EventListener.iUpdatedDBLayout(iStatus);
    }

}
