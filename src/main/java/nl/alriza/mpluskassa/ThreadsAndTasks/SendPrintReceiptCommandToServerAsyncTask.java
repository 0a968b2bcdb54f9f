/*
 * Asks the server to print a receipt in the background and reports the result code to the listener
 * on the UI thread. The task passes no arguments of its own, and the callback always receives
 * TableNumber.NULL in place of a table because none is tracked here; a failure is logged and
 * reported as -1.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendPrintCommandToServerInterface;
import nl.alriza.mpluskassa.tables.TableNumber;

public class SendPrintReceiptCommandToServerAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    SendPrintCommandToServerInterface Listener;

    public SendPrintReceiptCommandToServerAsyncTask(SendPrintCommandToServerInterface spctsi){
        try {
            Listener = spctsi;
        } catch ( Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        try {
            return MplusSoapApi.create().printReceipt();
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return -1;
    }
    protected void onPostExecute(Integer result) {
        // A null listener is allowed: the print request is still sent, and no one is told the
        // result.
        if( Listener != null){
            Listener.SendPrintCommandToServer_onComplete(result, TableNumber.NULL);
        }
    }
}
