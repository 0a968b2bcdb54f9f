/*
 * Asks the server to print a receipt on a background thread, through the MplusKS or SOAP backend
 * as SettingsDatabase.INSTANCE.useMplusKS() decides, then reports the code to an optional
 * SendPrintCommandToServerInterface. Neither backend call takes a table number, and the listener
 * always receives 0 as its second argument.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.SendPrintCommandToServerInterface;

public class SendPrintReceiptCommandToServerAsyncTask extends AsyncTask<Integer, Integer, Integer>
{

    SendPrintCommandToServerInterface Listener;

    public SendPrintReceiptCommandToServerAsyncTask(SendPrintCommandToServerInterface MyEventListener)
    {
        // A null listener is accepted here and checked in onPostExecute.
        try
        {
            this.Listener = MyEventListener;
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
                iResult = ksDataRetrieverParser.Send_PrintReceiptCommand_ToServer();
            }
            else
            {
                iResult = soapDataRetrieverParser.printReceipt();
            }

        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            // -1 is returned after an exception, once its stack trace is logged.
            iResult = -1;
        }

        return iResult;
    }

    protected void onPostExecute(Integer iResult)
    {
        if (this.Listener != null)
        {
            // The second argument is a fixed 0, where
            // SendPrintTableReceiptCommandToServerAsyncTask passes its table number.
            this.Listener.SendPrintCommandToServer_onComplete(iResult, 0);
        }
    }

}
