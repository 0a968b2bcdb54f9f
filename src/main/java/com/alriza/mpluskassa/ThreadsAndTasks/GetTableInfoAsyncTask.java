/*
 * Loads table status and publishes TableInfo objects to a listener one at a time as progress, then
 * reports 0 or -1 on completion. params[0] sets the scope: zero or less means every table, and a
 * positive number means that table only. The status list is cleared and reloaded first, from the
 * KS or SOAP parser according to useMplusKS, and later lookups read that list from
 * SettingsDatabase. clearEventListener lets the owner stop further callbacks while the task runs.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.DataClasses.TableStatusObject;
import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetTableInfoInterface;

public class GetTableInfoAsyncTask extends AsyncTask<Integer, TableInfo, Integer> {

	public GetTableInfoAsyncTask(GetTableInfoInterface eventListener) {
		// A null listener is only logged; the task still runs and its callbacks are skipped.
		if (eventListener == null) {
			try {
				throw new Exception("eventListener == null");
			} catch (Exception E) {
				SettingsDatabase.INSTANCE.logStacktrace(E);
			}
		}
		this.eventListener = eventListener;
	}

	GetTableInfoInterface eventListener;

	/**
	 * Callbacks read the field when they are delivered, so clearing it drops any progress and
	 * completion not yet run.
	 */
	public void clearEventListener() {
		eventListener = null;
	}

	@Override
	protected void onProgressUpdate(TableInfo... tableInfos) {
		try {
			if (eventListener != null) {
				// Only the first element is used; each publishProgress call in this task passes
				// exactly one TableInfo.
				eventListener.GetTableInfoProgressUpdate(tableInfos[0]);
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		Integer result;
		try {
			if (params == null) {
				result = -1;
				return result;
			} else if (params.length == 0) {
				result = -1;
				return result;
			}

			MplusKSDataRetrieverParser myMplusKSDataRetrieverParser = new MplusKSDataRetrieverParser();

			MplusSoapDataRetrieverParser mplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();

			// The status list is cleared before the reload so that old entries do not mix with new
			// ones.
			SettingsDatabase.INSTANCE.clearTableStatusList();

			TableInfo CurrentRunningTableInfo = null;

			int iResult;

			if (SettingsDatabase.INSTANCE.useMplusKS()) {
				iResult = myMplusKSDataRetrieverParser.GetSimpleTableStatus();
			} else {
				// In SOAP mode a non-positive request queries table 1: params[0] = 0 calls
				// getSimpleTableStatus(1, true), while 12 queries table 12.
				if (params[0].intValue() <= 0) {
					CurrentRunningTableInfo = mplusSoapDataRetrieverParser.getSimpleTableStatus(1,true);
				} else {
					CurrentRunningTableInfo = mplusSoapDataRetrieverParser.getSimpleTableStatus(params[0],true);
				}

				// SOAP success is judged by a non-null TableInfo and mapped to the same 0/-1 code
				// that the KS call returns.
				if (CurrentRunningTableInfo != null) {
					iResult = 0;
				} else {
					iResult = -1;
				}
			}

			if (iResult != 0) {
				throw new Exception("iResult != 0");
			}
			SettingsDatabase.INSTANCE.ClearTableInfo();
			if (params[0].intValue() <= 0) {
				/* Publish the info of every known table */
				for (int iTableStatusCount = 0; iTableStatusCount < SettingsDatabase.INSTANCE.getTableStatusCount(); iTableStatusCount++) {
					TableStatusObject tableStatusObject = SettingsDatabase.INSTANCE.getTableStatusByIndex(iTableStatusCount);
					if (SettingsDatabase.INSTANCE.useMplusKS()) {
						// Only KS mode fetches each table's info here; in SOAP mode the TableInfo
						// from the status call is published once for each status entry.
						CurrentRunningTableInfo = myMplusKSDataRetrieverParser.GetTableStatus(tableStatusObject.getTableNr());
					}

					if (CurrentRunningTableInfo != null) {
						System.out.println("Publicizing retrieved tableInfo");
						publishProgress(CurrentRunningTableInfo);
					}
				}
			} else {
				// A positive request whose table is missing from the reloaded list fails with -1.
				TableStatusObject tableStatusObject = SettingsDatabase.INSTANCE.getTableStatus(params[0]);
				if (tableStatusObject == null) {
					throw new Exception("tableStatusObject == null");
				}

				if (SettingsDatabase.INSTANCE.useMplusKS()) {
					CurrentRunningTableInfo = myMplusKSDataRetrieverParser.GetTableStatus(tableStatusObject.getTableNr());
				}
				if (CurrentRunningTableInfo == null) {
					throw new Exception("tableInfo == null");
				}

				System.out.println("Publicizing retrieved tableInfo");
				publishProgress(CurrentRunningTableInfo);
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
			result = -1;
			return result;
		}
		result = 0;
		return result;
	}

	@Override
	protected void onPostExecute(Integer iProgress) {
		// A null result is reported as 1.
		if (iProgress == null) {
			iProgress = 1;
		}

		if (eventListener != null) {
			eventListener.GetTableInfoAttemptCompleted(iProgress);
		}
	}
}
