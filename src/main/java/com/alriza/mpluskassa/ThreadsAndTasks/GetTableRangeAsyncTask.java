/*
 * Loads the table range through the KS parser in the background and reports to the listener. A
 * successful run returns null, which onPostExecute turns into 1, so the listener gets 1 for
 * success and -1 for failure.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetTableRangeInterface;

/* The table range is also loaded by GetAllDataFromServerAsyncTask */
@Deprecated
public class GetTableRangeAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	GetTableRangeInterface EventListener;

	/**
	 * A null listener is only logged; the constructor still completes.
	 */
	public GetTableRangeAsyncTask(GetTableRangeInterface MyEventListener) {
		if (MyEventListener == null) {
			try {
				throw new Exception("");
			} catch (Exception E) {
				SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		}
		EventListener = MyEventListener;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		Integer result;
		try {
			// Params are checked for presence, but their values are never used.
			if (params == null) {
				result = -1;
				return result;
			} else if (params.length == 0) {
				result = -1;
				return result;
			}

			int iResult = 0;
			MplusKSDataRetrieverParser myMplusKSDataRetrieverParser = new MplusKSDataRetrieverParser();
			if (iResult != 0) {
				throw new Exception("");
			}

			// A nonzero result from GetTableRange becomes -1 by way of the catch block.
			iResult = myMplusKSDataRetrieverParser.GetTableRange();
			if (iResult != 0) {
				throw new Exception("");
			}
			// Example: GetTableRange returns 0, result is set to null, and the listener receives
			// 1.
			result = null;
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
			result = -1;
			return result;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer iProgress) {
		if (iProgress == null) {
			iProgress = 1;
		}
		// This call has no null check, so the listener given to the constructor must be non-null.
		EventListener.iGetTableRange_onComplete(iProgress);
	}
}
