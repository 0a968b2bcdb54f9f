/*
 * Asks the server to start an external payment from a background thread and reports either the
 * payment object the server returns or a cancellation. The payment comes from the constructor, and
 * the execute arguments are ignored. When the call throws, the listener gets null through the
 * complete callback; a cancelled task reaches the cancel callback instead.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.StartExternalPaymentInterface;

/**
 * Vraagt de kassa aan om de externe betaling te starten.
 */

public class StartExternalPaymentAsyncTask extends AsyncTask<ExternalPayment, ExternalPayment, ExternalPayment> {

    private static final String TAG = "startExternalPayment";
    ExternalPayment externalPayment;
    StartExternalPaymentInterface eventListener;

    public StartExternalPaymentAsyncTask(ExternalPayment externalPaymentToUse, StartExternalPaymentInterface listener)
    {
        externalPayment = externalPaymentToUse;
        eventListener = listener;
    }

    @Override
    protected ExternalPayment doInBackground(ExternalPayment... arg0) {
        try {
            if (isCancelled()) {
                return null;
            }
            // From here on, the field holds whatever the server call returned.
            externalPayment = MplusSoapApi.create().startExternalPayment(externalPayment);

            if (isCancelled()) {
                return null;
            }

            return externalPayment;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(ExternalPayment externalPayment) {
        eventListener.StartExternalPayment_onComplete(externalPayment);
    }

    @Override
    protected void onCancelled() {
        eventListener.StartExternalPayment_onCancel();
    }

    /**
     * Because this form is overridden without calling super, the platform does not also call
     * onCancelled(), so the cancel callback fires once for each cancellation.
     */
    @Override
    protected void onCancelled(ExternalPayment externalPayment) {
        eventListener.StartExternalPayment_onCancel();
    }


}
