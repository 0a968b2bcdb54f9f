/*
 * Reloads the table list from the SOAP server off the UI thread and tells the listener whether it
 * worked, passing back the caller's bFromBackgroundThread flag unchanged. In KS mode it returns -1
 * at once without touching the stored tables.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetTableListInterface;

public class GetTableListAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	GetTableListInterface eventListener;
	/**
	 * Not read by the task itself; it is only echoed to the listener.
	 */
	boolean bFromBackgroundThread;

	public GetTableListAsyncTask(GetTableListInterface eventListener, boolean bFromBackgroundThread) {
		this.bFromBackgroundThread = bFromBackgroundThread;
		if (eventListener == null) {
			try {
				throw new Exception("eventListener == null");
			} catch (Exception E) {
				SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		}
		this.eventListener = eventListener;
	}

    /**
     * Leaves the listener null and the flag false, so no completion is reported.
     */
    public GetTableListAsyncTask() {}

    @Override
	protected Integer doInBackground(Integer... params) {
		try {
			if(SettingsDatabase.INSTANCE.useMplusKS()) return -1;
			MplusSoapDataRetrieverParser mplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();
			// Stored tables are cleared before the fetch, so they are cleared even when the fetch
			// then fails.
			SettingsDatabase.INSTANCE.clearTables();
			int r = mplusSoapDataRetrieverParser.getTableList();
			if (r != 0) throw new Exception("getTableList failed");
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
			return -1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer iProgress) {
		// A null result is reported as 1.
		if (iProgress == null) {
			iProgress = 1;
		}

		if (eventListener != null) {
			eventListener.GetTableListAttemptCompleted(iProgress, bFromBackgroundThread);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
