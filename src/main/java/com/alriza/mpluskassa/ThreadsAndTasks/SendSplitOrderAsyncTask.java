/*
 * A deprecated task whose doInBackground returns null without doing any work.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

@Deprecated
public class SendSplitOrderAsyncTask extends AsyncTask<String, Integer, Integer> {
    @Override
    protected Integer doInBackground(String... strings) {
        return null;
    }
}
