/*
 * Asks the server to request a course for one table order and passes the returned course id
 * straight to the listener from the background thread, off the UI thread. The Integer result is 0
 * only when the id was delivered; a failure or a missing listener gives -1.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.RequestTableOrderCourseInterface;
import nl.alriza.mpluskassa.tables.TableNumber;

public class RequestTableOrderCourseAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    RequestTableOrderCourseInterface listener;


    public RequestTableOrderCourseAsyncTask(RequestTableOrderCourseInterface eventListener){
        listener = eventListener;
    }


    @Override
    protected Integer doInBackground(Integer... params) {

        if(params == null) return -1;
        if(params.length <= 1) return -1;

        int courseId;
        try {
            // params[0] and params[1] form the TableNumber, and params[2] is passed as the third
            // argument.
            courseId = MplusSoapApi.create().requestTableOrderCourse(new TableNumber(params[0], params[1]), params[2]);
            if( listener != null){
                listener.RequestTableOrderCourseCompleted(courseId);
                return  0;
            }
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return -1;
    }
}
