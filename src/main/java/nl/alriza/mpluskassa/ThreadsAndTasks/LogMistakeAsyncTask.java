/*
 * Sends a batch of mistake records to the server on a background thread, with no callback; the
 * outcome is only reachable through the task itself. A null or empty list returns 0 without
 * contacting the server, an exception returns -1, and otherwise logMistake's value is returned.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import nl.alriza.mpluskassa.DataClasses.Mistake;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class LogMistakeAsyncTask extends AsyncTask<Integer, Integer, Integer>{
	ArrayList<Mistake> Mistakes;
	
	public LogMistakeAsyncTask(ArrayList<Mistake> mistakes) {
		Mistakes = mistakes;
	}
	
	@Override
	protected Integer doInBackground(Integer... arg0) {
		if(Mistakes == null) return 0;
		if(Mistakes.isEmpty()) return 0;
		try {
			MplusSoapApi mplusSoapApi = MplusSoapApi.create();
			return mplusSoapApi.logMistake(Mistakes);
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		return -1;
	}

}
