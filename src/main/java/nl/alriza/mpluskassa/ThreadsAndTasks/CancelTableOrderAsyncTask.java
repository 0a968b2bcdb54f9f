/*
 * Asks the SOAP API on a background thread to cancel the order on one table. It returns the API's
 * boolean, or false after logging when any exception occurs; no listener receives the result.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.tables.TableNumber;

public class CancelTableOrderAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

    private TableNumber tableNumber;

    public CancelTableOrderAsyncTask(TableNumber tableNumber) {
        this.tableNumber = tableNumber;
    }

    /**
     * Arguments passed to execute are ignored; the table comes from the constructor.
     */
    protected Boolean doInBackground(Integer... args)
    {
        try
        {
            MplusSoapApi mplusApi = MplusSoapApi.create();
            return mplusApi.cancelTableOrder(tableNumber);
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return false;
        }
    }
}
