/*
 * Tells the server to release one table in the background, with no listener; 0 means the call
 * returned and -1 that it threw, and both are only visible through the task's own result.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.tables.TableNumber;

public class ReleaseTableAsyncTask extends AsyncTask<Integer, Integer, Integer>{

	private TableNumber tableNumber;

	public ReleaseTableAsyncTask(TableNumber tn){
		tableNumber = tn;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			MplusSoapApi.create().releaseTable(tableNumber);
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			return -1;
		}
		return 0;
	}

}
