/*
 * Fetches the status of one table from the server in the background and delivers it, or null, to
 * an IGetTableInfo listener on the UI thread. clearEventListener lets the caller detach before the
 * task finishes, so a late result reaches no one.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.IGetTableInfo;
import nl.alriza.mpluskassa.tables.TableNumber;

public class GetTableInfoAsyncTask extends AsyncTask<TableNumber, Integer, TableInfo> {

    private IGetTableInfo eventListener;
    private boolean skipClaim;

    public GetTableInfoAsyncTask(IGetTableInfo eventListener, boolean skipClaim){
        this.eventListener = eventListener;
        this.skipClaim = skipClaim;
    }
    public void clearEventListener(){
        this.eventListener = null;
    }

    @Override
    protected TableInfo doInBackground(TableNumber... tableNumber) {

        if (tableNumber == null) return null;
        if (tableNumber.length == 0) return null;
        TableInfo tableInfo;

        try{
            MplusSoapApi mplusSoapApi = MplusSoapApi.create();
            // skipClaim is inverted here: skipClaim true passes false as the second argument, and
            // false passes true.
            tableInfo = mplusSoapApi.getSimpleTableStatus(tableNumber[0], !skipClaim);
        }catch (Exception ex) {return null;}
        // Stored table info is cleared only after a successful fetch.
        SettingsDatabase.INSTANCE.clearTableInfo();
        return tableInfo;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    protected void onPostExecute(TableInfo result) {
        if(eventListener != null) eventListener.GetTableInfoAttemptCompleted(result);
    }

}
