/*
 * Fetches the course list of one table's order and passes it straight to the listener from the
 * background thread, so the listener's code runs off the UI thread. The task's own Integer result
 * is 0 when the list was delivered and -1 otherwise.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import nl.alriza.mpluskassa.DataClasses.Course;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.GetTableOrderCourseListInterface;
import nl.alriza.mpluskassa.tables.TableNumber;

public class GetTableOrderCourseListAsyncTask extends AsyncTask<TableNumber, Integer, Integer> {

    GetTableOrderCourseListInterface listener;

    public GetTableOrderCourseListAsyncTask(GetTableOrderCourseListInterface gtoclp) {
        listener = gtoclp;
    }

    @Override
    protected Integer doInBackground(TableNumber... tableNumbers) {
        if(tableNumbers == null) return -1;
        if(tableNumbers.length == 0) return -1;
        ArrayList<Course> Courses;
        try {
            Courses = MplusSoapApi.create().getTableOrderCourseList(tableNumbers[0]);
            // With no listener the fetched list is dropped and -1 is returned, the same as on a
            // failure.
            if( listener != null) {
                listener.GetTableOrderCourseListCompleted(Courses);
                return  0;
            }
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return -1;
    }
}
