/*
 * Sends the pay command for the current order on a background thread and reports the outcome to a
 * SendPayCashCommandToServerInterface on the UI thread. The MplusKS backend gets no arguments,
 * while the SOAP backend's payTableOrder receives the flag given at construction. When an
 * exception occurs, its message is kept in errorMsg and delivered together with the result code.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.SendPayCashCommandToServerInterface;

public class SendPayCommandToServerAsyncTask extends AsyncTask<Integer, Integer, Integer>
{
    SendPayCashCommandToServerInterface eventListener;
    /**
     * Stays null unless doInBackground catches an exception, so the listener gets null whenever no
     * exception occurred.
     */
    String errorMsg;
    /**
     * Read only on the SOAP path; it has no effect when MplusKS is active.
     */
    boolean bTafelnaamOnthouden = false;


    public SendPayCommandToServerAsyncTask(SendPayCashCommandToServerInterface MyEventListener, boolean bTafelnaamOnthouden)
    {
        try
        {
            eventListener = MyEventListener;
            this.bTafelnaamOnthouden = bTafelnaamOnthouden;
        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    protected Integer doInBackground(Integer... IParams)
    {
        Integer iResult = -1;

        try
        {
            MplusKSDataRetrieverParser ksDataRetrieverParser = new MplusKSDataRetrieverParser();
            MplusSoapDataRetrieverParser soapDataRetrieverParser = new MplusSoapDataRetrieverParser();

            if (SettingsDatabase.INSTANCE.useMplusKS())
            {
                iResult = ksDataRetrieverParser.SendPayCommandToServer();
            }
            else
            {
                iResult = soapDataRetrieverParser.payTableOrder(this.bTafelnaamOnthouden);
            }

        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            // getMessage can return null, so the listener can also receive -1 with a null message.
            errorMsg = E.getMessage();
            iResult = -1;
        }

        return iResult;
    }

    protected void onPostExecute(Integer iResult)
    {
        // AsyncTask runs this on the UI thread after doInBackground finishes, so it sees the
        // errorMsg written on the worker thread.
        eventListener.SendPayCashCommandToServer_onComplete(iResult, errorMsg);
    }

}
