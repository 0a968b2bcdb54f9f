/*
 * Runs the terminal-list request off the UI thread and reports its integer result back. The
 * constructor takes the listener from the context only when that context implements
 * GetAvailableTerminalsInterface; otherwise the task still runs but its result is dropped.
 * doInBackground loads server settings through Engine before it calls the SOAP parser, and turns
 * any exception into -1.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetAvailableTerminalsInterface;

public class GetActiveTerminalsAsyncTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Null when the context does not implement the interface; onPostExecute checks for this before
	 * calling it.
	 */
	GetAvailableTerminalsInterface eventListener;
	Context context;

	public GetActiveTerminalsAsyncTask(Context context) {
		try {
			this.context = context;
			if (this.context instanceof GetAvailableTerminalsInterface) {
				this.eventListener = (GetAvailableTerminalsInterface) this.context;
			} else {
				this.eventListener = null;
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer result;
		try {
			Engine MyEngine = new Engine();
			// Server settings are loaded from the context before the parser is created, so the
			// request runs after them.
			MyEngine.GetServerSettings(context);

			MplusSoapDataRetrieverParser mplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();
			result = mplusSoapDataRetrieverParser.getAvailableTerminalList();
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
			// A failure in either the settings step or the request gives -1; any other value comes
			// straight from getAvailableTerminalList.
			result = -1;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer iResult) {
		if (eventListener != null) {
			eventListener.GetAvailableTerminalsAttemptCompleted(iResult);
		}
	}
}
