/*
 * Sends the current order to the server on a background thread and passes the resulting code to a
 * SendOrderToServerInterface on the UI thread. The backend, MplusKS or SOAP, is chosen by
 * SettingsDatabase.INSTANCE.useMplusKS(). Neither backend call takes arguments, so this task does
 * not supply the order data. Two stopwatch entries bracket the run: one at the start of
 * doInBackground and one in onPostExecute.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.SendOrderToServerInterface;

public class SendOrderToServerAsyncTask extends AsyncTask<String, Integer, Integer>
{
    SendOrderToServerInterface EventListener;
    SettingsDatabase SettingsDataBase;

    public SendOrderToServerAsyncTask(SendOrderToServerInterface MyEventListener)
    {
        EventListener = MyEventListener;
    }

    protected Integer doInBackground(String... IParams)
    {
        SettingsDatabase.INSTANCE.addStopwatchTime("Begin achtergrondproces");

        Integer iResult = -1;

        try
        {
            // Both parsers are constructed on every run, though only one of them is called.
            MplusKSDataRetrieverParser myMplusKSDataRetrieverParser = new MplusKSDataRetrieverParser();
            MplusSoapDataRetrieverParser myMplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();

            if (SettingsDatabase.INSTANCE.useMplusKS())
            {
                iResult = myMplusKSDataRetrieverParser.SendOrderToServer();
            }
            else
            {
                iResult = myMplusSoapDataRetrieverParser.saveTableOrder();
            }
        }
        catch (Exception E)
        {
            // Er was een Exception, nu kunnen we of die afdrukken als string of als DebugInfo intern opslaan
            SettingsDatabase.INSTANCE.logStacktrace(E);
            // After an exception, -1 is both the return value and the code the listener receives.
            iResult = -1;
        }

        return iResult;
    }

    protected void onPostExecute(Integer iStatus)
    {
        // Logged on the UI thread after the background work, so the two stopwatch entries span the
        // whole round trip, including the hand-off back to the UI thread.
        SettingsDatabase.INSTANCE.addStopwatchTime("Einde achtergrondproces");
        EventListener.SendOrderToServer_onComplete(iStatus);
    }
}
