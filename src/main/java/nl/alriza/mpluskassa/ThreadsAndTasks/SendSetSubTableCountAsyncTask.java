/*
 * Sends three integers to the server's sub-table count call on a background thread, in the order
 * given to execute, and passes the boolean outcome to the listener on the UI thread. A failed call
 * is logged twice and reported as false.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendSetSubTableCountEventListener;

public class SendSetSubTableCountAsyncTask extends AsyncTask<Integer, Void, Boolean> {

    private static final String TAG = "setSubTableCount";
    private final SendSetSubTableCountEventListener listener;

    public SendSetSubTableCountAsyncTask(SendSetSubTableCountEventListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        // This check sits outside the try, so a wrong argument count is not turned into false and
        // onResult is never reached.
        if(params.length != 3)
            throw new RuntimeException("Incorrect number of paramters passed to SendSetSubTableCountAsyncTask");

        try {
            return MplusSoapApi.create().setSubTableCount(params[0], params[1], params[2]);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSet) {
        listener.onResult(isSet);
    }
}
