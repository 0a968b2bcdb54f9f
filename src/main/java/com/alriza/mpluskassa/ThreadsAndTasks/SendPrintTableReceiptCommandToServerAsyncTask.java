/*
 * Prints the receipt of one table, given at construction, through the SOAP backend on a background
 * thread. It reports the code, together with that table number, to an optional listener. When
 * SettingsDatabase.INSTANCE.useMplusKS() is true, no call is made and the result is -1.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.SendPrintCommandToServerInterface;

public class SendPrintTableReceiptCommandToServerAsyncTask extends AsyncTask<Integer, Integer, Integer>
{

    SendPrintCommandToServerInterface Listener;
    /**
     * The default 0 is overwritten in the constructor and echoed back to the listener.
     */
    int iTableNumber = 0;

    public SendPrintTableReceiptCommandToServerAsyncTask(SendPrintCommandToServerInterface MyEventListener, int iTableNumber)
    {
        try
        {
            this.Listener = MyEventListener;
            this.iTableNumber = iTableNumber;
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
            // The parser is created before the backend check, so it is built even on the MplusKS
            // path, where it is not called.
            MplusSoapDataRetrieverParser soapDataRetrieverParser = new MplusSoapDataRetrieverParser();

            if (SettingsDatabase.INSTANCE.useMplusKS())
            {
                iResult = -1;
            }
            else
            {
                iResult = soapDataRetrieverParser.printTableReceipt(this.iTableNumber);
            }

        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }

        return iResult;
    }

    protected void onPostExecute(Integer iResult)
    {
        if (this.Listener != null)
        {
            // Passes the table number as the second argument, where
            // SendPrintReceiptCommandToServerAsyncTask passes 0.
            this.Listener.SendPrintCommandToServer_onComplete(iResult, this.iTableNumber);
        }
    }

}
