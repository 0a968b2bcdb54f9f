/*
 * Asks the server, on a background thread, to print the receipt of one table and hands the numeric
 * outcome back on the UI thread. The table comes from the constructor, so any values passed to
 * execute are ignored.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendPrintCommandToServerInterface;
import nl.alriza.mpluskassa.tables.TableNumber;

/**
 * Geeft de request om de bon van een tafel te printen naar de kassa toe.
 */

public class SendPrintTableReceiptCommandToServerAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    SendPrintCommandToServerInterface Listener;
    TableNumber myTableNumber = TableNumber.NULL;

    public SendPrintTableReceiptCommandToServerAsyncTask(SendPrintCommandToServerInterface spctsi, TableNumber tableNumberToUse)
    {
        Listener = spctsi;
        myTableNumber = tableNumberToUse;
    }

    @Override
    protected Integer doInBackground(Integer... ii)
    {
        try{
            return MplusSoapApi.create().printTableReceipt(myTableNumber);
        }catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            // Any exception from creating the client or from the call becomes -1, so the listener
            // receives a value instead of the task ending in an error.
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer i)
    {
        if(Listener != null) {
            Listener.SendPrintCommandToServer_onComplete(i, myTableNumber);
        }
    }

}
