/*
 * Running this task has no effect: doInBackground returns null and onPostExecute ignores it.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

public class SelectGroupAsyncTask extends AsyncTask<Integer, Integer, Integer>
{

    @Override
    protected Integer doInBackground(Integer... integers)
    {
        return null;
    }

    protected void onPostExecute(Integer iProgress)
    {

    }
}
