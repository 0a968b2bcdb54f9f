/*
 * Reads the server settings, then fetches the available terminal list on a background thread. The
 * integer result code goes to the context, but only when the context implements the listener
 * interface.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.content.Context;
import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.Engine;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.GetAvailableTerminalsInterface;

public class GetActiveTerminalsAsyncTask extends AsyncTask<String, Integer, Integer> {
    Context context;
    GetAvailableTerminalsInterface eventListener;

    /**
     * If the context does not implement GetAvailableTerminalsInterface, eventListener stays null
     * and onPostExecute does nothing.
     */
    public GetActiveTerminalsAsyncTask(Context context)
    {
        try
        {
            this.context = context;
            if(context instanceof GetAvailableTerminalsInterface) {
                this.eventListener = (GetAvailableTerminalsInterface) context;}
            else{
                this.eventListener = null;
            }
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }


    protected Integer doInBackground(String... args)
    {
        try
        {
            Engine engine = Engine.create();
            // Server settings are loaded before the API object is created. The list call's code is
            // passed through unchanged, and any exception becomes -1.
            engine.getServerSettings(context);
            MplusSoapApi mplusApi = MplusSoapApi.create();
            return mplusApi.getAvailableTerminalList();
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return -1;
        }
    }

    protected void onPostExecute(Integer result)
    {
        if(eventListener != null)
        {
            eventListener.GetAvailableTerminalsAttemptCompleted(result);
        }
    }
}
