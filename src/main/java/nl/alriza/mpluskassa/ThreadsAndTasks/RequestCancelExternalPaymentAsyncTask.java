/*
 * Asks the server to cancel an external payment and hands the server's updated payment to the
 * listener. It works like the polling task: the constructor's payment is the one sent, the field
 * is replaced by the reply, and execute arguments are ignored. A cancelled task reports through
 * RequestCancelExternalPayment_onCancel instead of onComplete.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.RequestCancelExternalPaymentInterface;

public class RequestCancelExternalPaymentAsyncTask extends AsyncTask<ExternalPayment, ExternalPayment, ExternalPayment> {
	
	ExternalPayment externalPayment;
	RequestCancelExternalPaymentInterface eventListener;
	private static final String TAG = "requestCancelExternalPayment";
	
	public RequestCancelExternalPaymentAsyncTask(ExternalPayment externalPayment,
	                                             RequestCancelExternalPaymentInterface eventListener) {
		this.externalPayment = externalPayment;
		this.eventListener = eventListener;
	}
	
	@Override
	protected ExternalPayment doInBackground(ExternalPayment... externalPayments) {
		try {
			if(isCancelled()) return null;
			externalPayment = MplusSoapApi.create().requestCancelExternalPayment(externalPayment);
			// A task cancelled while the request ran returns null here, and AsyncTask then calls
			// onCancelled(result) rather than onPostExecute.
			if(isCancelled()) return null;
			return externalPayment;
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		// After an exception the listener's onComplete receives null.
		return null;
	}
	
	@Override
    protected void onPostExecute(ExternalPayment result) {
		eventListener.RequestCancelExternalPayment_onComplete(result);
    }


	@Override
	protected void onCancelled() {
		eventListener.RequestCancelExternalPayment_onCancel();
	}


	/**
	 * There is no super call, so the default does not also invoke onCancelled(), and the listener
	 * is told only once.
	 */
	@Override
	protected void onCancelled(ExternalPayment result) {
		eventListener.RequestCancelExternalPayment_onCancel();
	}

}
