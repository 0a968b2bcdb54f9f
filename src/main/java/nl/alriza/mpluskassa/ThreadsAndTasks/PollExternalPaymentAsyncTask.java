/*
 * Polls the server once for the current state of an external payment and hands the updated payment
 * to the listener. The payment given to the constructor is the one polled, and the field is
 * replaced by the server's answer; arguments passed to execute are ignored. A cancelled task
 * reports through PollExternalPayment_onCancel instead of onComplete.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.PollExternalPaymentInterface;

public class PollExternalPaymentAsyncTask extends AsyncTask<ExternalPayment, ExternalPayment, ExternalPayment> {
	
	ExternalPayment externalPayment;
	PollExternalPaymentInterface eventListener;
	private static final String TAG = "pollExternalPayment";
	
	public PollExternalPaymentAsyncTask(ExternalPayment externalPayment, PollExternalPaymentInterface eventListener) {
		this.externalPayment = externalPayment;
		this.eventListener = eventListener;
	}
	
	
	@Override
	protected ExternalPayment doInBackground(ExternalPayment... extPayment) {
		try {
			// Cancellation is checked before and after the server call, so a payment cancelled in
			// the meantime is not reported as complete; AsyncTask then calls onCancelled instead
			// of onPostExecute.
			if(isCancelled()) return null;
			externalPayment = MplusSoapApi.create().pollExternalPayment(externalPayment);
			if(isCancelled()) return null;
			return externalPayment;
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		// After an exception, null reaches PollExternalPayment_onComplete, so the listener must
		// accept a null payment.
		return null;
	}
	
	@Override
    protected void onPostExecute(ExternalPayment result) {
		eventListener.PollExternalPayment_onComplete(result);
    }


	@Override
	protected void onCancelled() {
		eventListener.PollExternalPayment_onCancel();
	}


	/**
	 * Overriding this without calling super stops AsyncTask's default from also calling
	 * onCancelled(), so the listener gets one cancel notice per cancellation.
	 */
	@Override
	protected void onCancelled(ExternalPayment result) {
		eventListener.PollExternalPayment_onCancel();
	}
}
