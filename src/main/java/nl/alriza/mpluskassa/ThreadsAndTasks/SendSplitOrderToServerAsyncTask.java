/*
 * Moves an order to another table on the server from a background thread and reports the integer
 * result to the listener on the UI thread. The execute arguments must be a TableNumber first and
 * an OrderBuffer second.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendSplitOrderToServerInterface;
import nl.alriza.mpluskassa.tables.TableNumber;

/**
 * Stuurt de bestelling naar de kassa toe om deze naar de opgegeven tafel te verplaatsen.
 */

public class SendSplitOrderToServerAsyncTask extends AsyncTask<Object, Integer, Integer> {

    private SendSplitOrderToServerInterface EventListener;

    public SendSplitOrderToServerAsyncTask(SendSplitOrderToServerInterface ssotsi){
        EventListener = ssotsi;
    }

    @Override
    protected Integer doInBackground(Object... obs){
        // A missing argument or a wrong type throws inside the try, so it is logged and reported
        // as -1, the same as a failed server call.
        try{
            TableNumber tableNumberToUse = (TableNumber)obs[0];
            OrderBuffer orderBufferToUse = (OrderBuffer)obs[1];
            return MplusSoapApi.create().moveTableOrder(orderBufferToUse, tableNumberToUse);
        }catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer i)
    {
        EventListener.SendSplitOrderToServer_onComplete(i);
    }
}
