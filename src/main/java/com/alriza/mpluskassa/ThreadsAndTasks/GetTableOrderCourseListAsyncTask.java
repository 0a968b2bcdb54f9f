/*
 * Fetches the course list for one table order in the background and delivers it straight from
 * doInBackground, so GetTableOrderCourseListCompleted runs on the worker thread rather than the UI
 * thread.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetTableOrderCourseListInterface;

import java.util.ArrayList;

public class GetTableOrderCourseListAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	GetTableOrderCourseListInterface listener;

	public GetTableOrderCourseListAsyncTask(GetTableOrderCourseListInterface listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		Integer result;
		// Missing or empty params give -1 without any request.
		if (params == null) {
			result = -1;
		} else if (params.length == 0) {
			result = -1;
		} else {
			try {
				MplusSoapDataRetrieverParser dataRetrieverParser = new MplusSoapDataRetrieverParser();
				ArrayList<Course> courses = dataRetrieverParser.getTableOrderCourseList(params[0]);
				if (listener != null) {
					// The list is passed on as returned; the integer result only records whether a
					// listener was reached, and nothing delivers it.
					listener.GetTableOrderCourseListCompleted(courses);
					result = 0;
				} else {
					// With no listener the request is still made, but its courses are discarded
					// and -1 is returned.
					result = -1;
				}
			} catch (Exception E) {
				SettingsDatabase.INSTANCE.logStacktrace(E);
				result = -1;
			}
		}
		return result;
	}
}
