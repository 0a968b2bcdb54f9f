/*
 * Requests a table order course through the SOAP backend on a background thread. The first two
 * integers passed to execute go to requestTableOrderCourse in that order. The server's result is
 * handed to the listener from doInBackground itself, so RequestTableOrderCourseCompleted runs on
 * the worker thread rather than the UI thread.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.RequestTableOrderCourseInterface;

public class RequestTableOrderCourseAsyncTask extends AsyncTask<Integer, Integer, Integer>
{

    RequestTableOrderCourseInterface listener;

    public RequestTableOrderCourseAsyncTask(RequestTableOrderCourseInterface listener)
    {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Integer... integers)
    {
        // The result stays -1 when the parameters are null or fewer than two, when the listener is
        // null, or after an exception; 0 only means that the listener was called.
        Integer returnResult = -1;

        if (integers != null)
        {
            // Integers beyond the first two are ignored.
            if (integers.length > 1)
            {
                try
                {
                    MplusSoapDataRetrieverParser dataRetrieverParser = new MplusSoapDataRetrieverParser();
                    int result = dataRetrieverParser.requestTableOrderCourse(integers[0], integers[1]);

                    if (this.listener != null)
                    {
                        this.listener.RequestTableOrderCourseCompleted(result);
                        returnResult = 0;
                    }
                }
                catch (Exception E)
                {
                    SettingsDatabase.INSTANCE.logStacktrace(E);
                    returnResult = -1;
                }
            }
        }

        return returnResult;
    }

}
