/*
 * Runs an eID lookup through MplusSoapApi on a background thread and hands the result to a
 * listener on the UI thread. Construct it with a listener, then call execute with one request. A
 * failed lookup reaches the listener as null.
 */
package nl.alriza.mpluskassa.nfc;

import android.os.AsyncTask;
import android.util.Log;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class EidSearchAsyncTask extends AsyncTask<EidSearchRequest, Integer, EidSearchResponse>
{
    EidSearchEventListener eventListener;

    public EidSearchAsyncTask(EidSearchEventListener eventListener)
    {
        super();
        // A null listener is allowed but gets logged with a stack trace, captured by throwing and
        // catching an exception; the task then finishes without notifying anyone.
        if (eventListener == null)
        {
            try {
                throw new Exception("eventListener == null");
            } catch (Exception e) {
                SettingsDatabase.INSTANCE.logStacktrace(e);
            }
        }
        this.eventListener = eventListener;
    }

    @Override
    protected EidSearchResponse doInBackground(EidSearchRequest... requests) {
        EidSearchResponse response = null;

        try {
            // Only the first request is used. An empty array throws here and, like any lookup
            // failure, is caught, so the result is null.
            EidSearchRequest request = requests[0];
            response = MplusSoapApi.create().EidSearch(request);
        } catch (Exception e) {
            Log.e("EidSearchAsyncTask", "Fout tijdens EidSearchAsyncTask", e);
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        return response;
    }

    @Override
    protected void onPostExecute(EidSearchResponse response) {
        if (this.eventListener != null)
        {
            this.eventListener.eidSearchCompleted(response);
        }
    }

    /**
     * AsyncTask skips onPostExecute after a cancel, so a cancelled search never reaches the
     * listener.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
