/*
 * Sends a cancellation for one external payment to the SOAP API on a background thread. The
 * payment object returned by the API, or null on failure, goes to a listener on the UI thread. If
 * the task itself is cancelled, the listener is told through a separate cancel callback instead.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.CancelExternalPaymentInterface;

public class CancelExternalPaymentAsyncTask extends AsyncTask<ExternalPayment, ExternalPayment, ExternalPayment> {
    ExternalPayment externalPayment;
    CancelExternalPaymentInterface eventListener;
    private final static String TAG = "cancelExternalPayment";

    public CancelExternalPaymentAsyncTask(ExternalPayment externalPayment, CancelExternalPaymentInterface eventListener)
    {
        this.externalPayment = externalPayment;
        this.eventListener = eventListener;
    }

    /**
     * The varargs are ignored and the payment from the constructor is used. isCancelled is checked
     * before and after the network call, so a task cancelled in between returns null without
     * handing back the API result.
     */
    protected ExternalPayment doInBackground(ExternalPayment... args)
    {
        try
        {
            if(isCancelled()) return null;
            MplusSoapApi mplusApi = MplusSoapApi.create();
            externalPayment = mplusApi.cancelExternalPayment(externalPayment);
            if(isCancelled()) return null;
            return externalPayment;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return null;
        }
    }

    protected void onPostExecute(ExternalPayment result)
    {
        eventListener.CancelExternalPayment_onComplete(result);
    }

    /**
     * The framework runs an onCancelled variant instead of onPostExecute once the task is
     * cancelled; both overloads here call the same listener method, whichever one runs.
     */
    @Override
    protected void onCancelled() {
        eventListener.CancelExternalPayment_onCancel();
    }

    @Override
    protected void onCancelled(ExternalPayment result) {
        eventListener.CancelExternalPayment_onCancel();
    }
}
