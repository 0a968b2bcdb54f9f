/*
 * Stores one finished EFT transaction on the server from a background thread and passes a result
 * code plus error text to the listener on the UI thread. Exactly one transaction must be passed to
 * execute; otherwise -2 is reported without contacting the server. On an exception the code is -1,
 * and the field errorMsg carries the exception message, which onPostExecute reads after
 * doInBackground has set it.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.os.AsyncTask;
import android.util.Log;

import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendStoreSinglyEftTransactionResultListener;
import nl.alriza.mpluskassa.SoapObjects.StoreSinglyEftTransactionResult;
import nl.alriza.mpluskassa.eft.EftTransaction;

/**
 * Stuurt een afgeronde EFT-transactie naar de kassa toe.
 */

public class SendStoreSinglyEftTransactionAsyncTask extends AsyncTask<EftTransaction, Void, StoreSinglyEftTransactionResult> {

    private static final String TAG = "StrSinglyEft";

    private SendStoreSinglyEftTransactionResultListener eventListener;
    /**
     * Stays empty unless the call throws; a null exception message is stored as empty text.
     */
    private String errorMsg = "";

    public SendStoreSinglyEftTransactionAsyncTask(SendStoreSinglyEftTransactionResultListener listener) {
        this.eventListener = listener;
    }

    @Override
    protected StoreSinglyEftTransactionResult doInBackground(EftTransaction... arg0) {
        int result;
        if (arg0.length != 1) {
            result = -2;
            return new StoreSinglyEftTransactionResult(result, null);
        }

        try {
            return MplusSoapApi.create().storeSinglyEftTransaction(arg0[0]);

        } catch (Exception e) {
            result = -1;
            errorMsg = e.getMessage() != null ? e.getMessage() : "";
            Log.e(TAG, "", e);
            SettingsDatabase.INSTANCE.logStacktrace(e);

            return new StoreSinglyEftTransactionResult(result, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(StoreSinglyEftTransactionResult result) {
        eventListener.onComplete(result.getResult(), errorMsg);
    }
}
