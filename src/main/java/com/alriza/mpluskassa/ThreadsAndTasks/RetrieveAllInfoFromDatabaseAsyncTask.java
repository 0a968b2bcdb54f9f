/*
 * Refreshes local data from the MplusKS backend on a background thread in a fixed order: the
 * database layout, then the employee list, then the table range. Each step is checked before the
 * next one runs. On success the task clears the supplying server address in settings and
 * recalculates article text sizes. onPostExecute then reports the code to the
 * UpdateDBLayoutInterface.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.UpdateDBLayoutInterface;

@Deprecated
public class RetrieveAllInfoFromDatabaseAsyncTask extends AsyncTask<Integer, Integer, Integer>
{

    UpdateDBLayoutInterface EventListener;
    SettingsDatabase SettingsDataBase;

    public RetrieveAllInfoFromDatabaseAsyncTask(UpdateDBLayoutInterface MyEventListener, SettingsDatabase ThisDataBase)
    {
        // A null argument is only logged with a stack trace; the nulls are still stored below.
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

//     Voer alle benodigde acties uit in deze asynctask. Gebruikt vooral in MplusKS
//     NIET CALL publieshProgress() Hier!!

    protected Integer doInBackground(Integer... IParams)
    {
        int iResult = -1;

        try
        {
            // Engine is built before the null check, so it is constructed even when no step runs.
            Engine KassaEngine = new Engine();

            // With a null SettingsDataBase every step is skipped and the result stays -1.
            if (SettingsDataBase != null)
            {
                MplusKSDataRetrieverParser myMplusKSDataRetrieverParser = new MplusKSDataRetrieverParser();
                // A nonzero status throws, which jumps to the catch and sets -1, so later steps
                // never run after a failed one.
                if (myMplusKSDataRetrieverParser.UpdateDatabaseLayout() != 0)
                {
                    throw new Exception("");
                }

                if (myMplusKSDataRetrieverParser.UpdateEmployeesList() != 0)
                {
                    throw new Exception("");
                }

                // The table-range status is kept in iResult, so full success returns 0.
                iResult = myMplusKSDataRetrieverParser.GetTableRange();
                if (iResult != 0)
                {
                    throw new Exception("");
                }

                // Reached only when all three steps returned 0.
                SettingsDataBase.setAddressServerWhichSupplied("");
                KassaEngine.RecalculateArticleMaxTextSizes();
            }
        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }

        return iResult;
    }

    protected void onPostExecute(Integer iProgress)
    {
        // Receives 0 on full success or -1 otherwise.
        EventListener.iUpdatedDBLayout(iProgress);
    }

}
