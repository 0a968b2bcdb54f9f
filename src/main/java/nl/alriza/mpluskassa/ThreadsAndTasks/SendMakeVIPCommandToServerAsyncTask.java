/*
 * Sets or clears a table's VIP mark on the server in the background, then reports the server's
 * result, together with the same table number, to the listener on the UI thread. myMakeVip picks
 * the direction, and any exception is logged and reported as -2.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendMakeVIPCommandToServerInterface;
import nl.alriza.mpluskassa.tables.TableNumber;

public class SendMakeVIPCommandToServerAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	
	boolean myMakeVip = false;
	TableNumber myTableNumber;
	SendMakeVIPCommandToServerInterface myListener;

	public SendMakeVIPCommandToServerAsyncTask(SendMakeVIPCommandToServerInterface listener, 
											   TableNumber tn, boolean makeVip) {
		myListener = listener;
		myTableNumber = tn;
		myMakeVip = makeVip;
	}
	
	
	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			MplusSoapApi mplusSoapApi = MplusSoapApi.create();
			return mplusSoapApi.makeTableVIP(myTableNumber, myMakeVip);
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		// -2 is what the listener receives after an exception.
		return -2;
	}
	
	
	@Override
    protected void onPostExecute(Integer result) {
		if( myListener != null) {
			myListener.SendMakeVIPCommandToServer_onComplete(result, myTableNumber);
		}
    }
}
