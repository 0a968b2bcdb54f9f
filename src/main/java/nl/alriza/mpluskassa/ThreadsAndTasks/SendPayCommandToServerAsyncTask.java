/*
 * Runs a table-order payment call on a background thread and hands its result, or -1 on any
 * exception, to the listener.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendPayCashCommandToServerInterface;

public class SendPayCommandToServerAsyncTask extends AsyncTask<Integer, Integer, Integer> {
    private static final String TAG = "SndPayCmd";

    SendPayCashCommandToServerInterface eventListener;
    String errorMsg;

    public SendPayCommandToServerAsyncTask(SendPayCashCommandToServerInterface eventListener) {
        super();
        this.eventListener = eventListener;
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        try {
            return new MplusSoapDataRetrieverParser().payTableOrder();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        // Reached only when payTableOrder threw; the exception has already been logged to Logcat
        // and the settings database.
        return -1;
    }

    @Override
    protected void onPostExecute(Integer i) {
        // Called on the UI thread after doInBackground, so the listener may touch views directly.
        eventListener.SendPayCashCommandToServer_onComplete(i, errorMsg);
    }
}
