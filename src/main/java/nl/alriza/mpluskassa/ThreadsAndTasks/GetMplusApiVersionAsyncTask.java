/*
 * Asks the server for its API version on a background thread and reports the result on the UI
 * thread to the creating context, if that context implements GetMplusApiVersionInterface. Server
 * settings are loaded first, in the same background thread, before the version check runs. An
 * exception in either step is logged and turned into -2, so the listener receives either
 * getAndCheckApiVersion's value or -2.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.content.Context;
import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.Engine;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.GetMplusApiVersionInterface;

public class GetMplusApiVersionAsyncTask extends AsyncTask<String, Integer, Integer>{

	Context context;
	GetMplusApiVersionInterface eventListener;


	public GetMplusApiVersionAsyncTask(Context c) {
		try {
			context = c;
			// A context that does not implement the callback interface still runs the task, but
			// nothing is reported back to it.
			if( c instanceof GetMplusApiVersionInterface) {
				eventListener = (GetMplusApiVersionInterface) c;
			} else {
				eventListener = null;
			}
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}
	@Override
	protected Integer doInBackground(String... params) {
		try{
			Engine.create().getServerSettings(context);
			return MplusSoapApi.create().getAndCheckApiVersion();
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			return -2;
		}
	}
	protected void onPostExecute(Integer result) {
		if( eventListener != null) eventListener.GetMplusApiVersionInterfaceAttemptCompleted(result);
    }
}
