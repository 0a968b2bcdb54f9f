/*
 * Saves the current table order to the server in the background and reports the result code to the
 * listener on the UI thread. Stopwatch marks are recorded when the background work starts and when
 * the result is delivered, so the interval covers the server call and the hop back to the UI
 * thread.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendOrderToServerInterface;

public class SendOrderToServerAsyncTask extends AsyncTask<String, Integer, Integer> {

	SendOrderToServerInterface EventListener;

	public SendOrderToServerAsyncTask(SendOrderToServerInterface sotsi) {
		EventListener = sotsi;
	}

	@Override
	protected Integer doInBackground(String... params) {
		SettingsDatabase.INSTANCE.addStopwatchTime("Begin achtergrondproces");
		try {
			// The save call depends on the server version: when priorTo(45, 2) is true
			// saveTableOrder is used, otherwise saveTableWithPlaceTableOrder; an exception gives
			// -1.
			if(SettingsDatabase.INSTANCE.getServiceVersion().priorTo(45, 2)) {
				return MplusSoapApi.create().saveTableOrder();
			} else {
				return MplusSoapApi.create().saveTableWithPlaceTableOrder();
			}
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		SettingsDatabase.INSTANCE.addStopwatchTime("Einde achtergrondproces");
		EventListener.SendOrderToServer_onComplete(result);
	}

}
