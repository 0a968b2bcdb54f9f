/*
 * Pays the current table order on the server in the background and reports the outcome code to the
 * listener on the UI thread. Which request is sent depends on whether the order is split and on
 * the server version; any exception is logged and reported as -1.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.EngineClasses.Version;
import nl.alriza.mpluskassa.Interfaces.PayTableOrderInterface;

public class PayTableOrderAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	
	PayTableOrderInterface eventListener;
	private static final String TAG = "SndPayCmd";
	String errorMsg;
	boolean isSplitOrder, isDownPayment;
	BigDecimal downPaymentAmount;
	
	public PayTableOrderAsyncTask(PayTableOrderInterface eventListener, boolean isSplitOrder, 
								  boolean isDownPayment, BigDecimal downPaymentAmount) {
		this.eventListener = eventListener;
		this.isSplitOrder = isSplitOrder;
		this.isDownPayment = isDownPayment;
		this.downPaymentAmount = downPaymentAmount;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		int result = 0;
		try {
			Version version = SettingsDatabase.INSTANCE.getServiceVersion();
			// Split orders, and every order when priorTo(45, 2) is true, use payTableOrder with
			// the down-payment fields; for example, a non-split order when priorTo(45, 2) is false
			// goes through payWithPlaceTableOrder, and isDownPayment and downPaymentAmount are not
			// sent.
			if(isSplitOrder || version.priorTo(45, 2))
				result = MplusSoapApi.create().payTableOrder(isDownPayment, downPaymentAmount);
			else
				result = MplusSoapApi.create().payWithPlaceTableOrder();
			
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			result = -1;
		}
		return result;
	}
	
	@Override
    protected void onPostExecute(Integer result) {
		eventListener.PayTableOrder_onComplete(result, errorMsg);
    }

}
