/*
 * Checks the server's API version off the UI thread and sends the result to the context when that
 * context implements GetMplusApiVersionInterface. Server settings are loaded through Engine first,
 * then getAndCheckApiVersion supplies the result.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetMplusApiVersionInterface;

public class GetMplusApiVersionAsyncTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Null when the context lacks the interface; in that case the result is discarded.
	 */
	GetMplusApiVersionInterface eventListener;
	Context context;

	public GetMplusApiVersionAsyncTask(Context context) {
		try {
			this.context = context;
			if (this.context instanceof GetMplusApiVersionInterface) {
				this.eventListener = (GetMplusApiVersionInterface) this.context;
			}
			else {
				this.eventListener = null;
			}
		}
		catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer result;
		try {
			Engine MyEngine = new Engine();
			MyEngine.GetServerSettings(context);

			MplusSoapDataRetrieverParser mplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();
			result = mplusSoapDataRetrieverParser.getAndCheckApiVersion();
		}
		catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
			// Failure gives -2, the same value GetAllDataFromServerAsyncTask treats as an
			// incompatible API service, so a listener cannot tell the two apart by code.
			result = -2;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer iResult) {
		if (eventListener != null) {
			eventListener.GetMplusApiVersionInterfaceAttemptCompleted(iResult);
		}
	}
}
