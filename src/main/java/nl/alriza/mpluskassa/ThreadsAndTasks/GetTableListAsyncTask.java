/*
 * Downloads the full table list from the server on a background thread, stores it in
 * SettingsDatabase, and then tells the listener on the UI thread whether that worked. The
 * fromBackgroundThread flag plays no part in the work; it is handed back unchanged so the listener
 * can tell which caller started the task.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.GetTableListInterface;
import nl.alriza.mpluskassa.tables.WholeTable;

public class GetTableListAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	boolean bFromBackgroundThread = false;
    GetTableListInterface eventListener;
	
	public GetTableListAsyncTask(GetTableListInterface gtli, boolean fromBackgroundThread) {
		bFromBackgroundThread = fromBackgroundThread;
		try {
			// A null listener is logged rather than thrown, so the task is still built; the list
			// is then fetched and stored, but no one is told.
			if(gtli == null) throw new Exception("eventListener == null");
			eventListener = gtli;
		} catch (Exception ex) { SettingsDatabase.INSTANCE.logStacktrace(ex);  }
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		SparseArray<WholeTable> TableList;
		int iResult = 0;
		try {
			TableList = MplusSoapApi.create().getTableListV2();
			SettingsDatabase.INSTANCE.setTableList(TableList);
		} catch (Exception ex) {
			// Fout tijdens ophalen tafellijst
			Log.e("GetTableListTask", "Fout tijdens ophalen tafellijst", ex);
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			// -1 marks a failed fetch, and the stored list stays as it was because setTableList is
			// not reached.
			iResult = -1;
		} 
		return iResult;
	}
	
	@Override
    protected void onPostExecute(Integer result) {
        // doInBackground itself returns only 0 or -1; a null result would be reported as 1.
        if( result == null) result = 1;
        if( eventListener != null) eventListener.GetTableListAttemptCompleted(result, bFromBackgroundThread);
    }

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
