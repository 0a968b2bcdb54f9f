/*
 * Connects an activity to the device's NFC adapter and turns scanned tag IDs into table or
 * relation selections. startNFCListening registers foreground dispatch so that tag intents come
 * back to the same activity, and stopNFCListening removes it. handleIntent takes those intents,
 * looks the tag number up as a table card first, and falls back to an asynchronous eID search for
 * a relation. All three methods fetch the adapter lazily into one shared field. Diagnostic toasts
 * appear only when the "showNfcId" preference is set.
 */
package nl.alriza.mpluskassa.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.util.Conversion;

public class NfcTagListener {

    /**
     * Set to false at the end of the first startNFCListening call, so adapter status toasts can
     * appear on that call only, even if the preference changes later.
     */
    private boolean showNfcInitMessages = true;
    /**
     * Cached default adapter. It stays null on a device without NFC, and then stopNFCListening and
     * handleIntent do nothing.
     */
    private NfcAdapter mNfcAdapter;

    private FragmentActivity activity;

    public NfcTagListener(FragmentActivity activity)
    {
        this.activity = activity;
    }

    public void startNFCListening()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsDatabase.INSTANCE.getApplicationContext());
        if (mNfcAdapter == null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        }
        // Dispatch is enabled only when the adapter exists and is switched on; otherwise at most a
        // one-time toast says why.
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                if (showNfcInitMessages)
                {
                    if (prefs.getBoolean("showNfcId", false)) {
                        SettingsDatabase.INSTANCE.showNextToast("NfcAdapter aanwezig en ingeschakeld!", SettingsDatabase.INSTANCE.getApplicationContext(), Toast.LENGTH_LONG);
                    }
                }

                setupForegroundDispatch(getActivity(), mNfcAdapter);
            }
            else {
                if (showNfcInitMessages)
                {
                    if (prefs.getBoolean("showNfcId", false)) {
                        SettingsDatabase.INSTANCE.showNextToast("NfcAdapter is uitgeschakeld!", SettingsDatabase.INSTANCE.getApplicationContext(), Toast.LENGTH_LONG);
                    }
                }
            }
        }
        else
        {
            if (showNfcInitMessages)
            {
                if (prefs.getBoolean("showNfcId", false)) {
                    SettingsDatabase.INSTANCE.showNextToast("Geen NfcAdapter aanwezig!", SettingsDatabase.INSTANCE.getApplicationContext(), Toast.LENGTH_LONG);
                }
            }
        }

        // Na eerste keer geen meldingen meer
        showNfcInitMessages = false;
    }

    public void stopNFCListening()
    {
        if (mNfcAdapter == null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        }
        // Stops only under the same condition that startNFCListening uses to register dispatch:
        // the adapter is present and switched on.
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                stopForegroundDispatch(getActivity(), mNfcAdapter);
            }
        }
    }

    public void handleIntent(Intent intent, final HandleNfcResultListener result_listener)
    {
        if (mNfcAdapter == null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsDatabase.INSTANCE.getApplicationContext());
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled())
            {
                // Only tag-discovered intents, the one action registered in
                // setupForegroundDispatch, are handled; every other intent is ignored.
                if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))
                {
                    if (prefs.getBoolean("showNfcId", false)) {
                        SettingsDatabase.INSTANCE.showNextToast("NFC-tag detected", getActivity().getApplicationContext(), Toast.LENGTH_LONG);
                    }

                    final byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                    if (prefs.getBoolean("showNfcId", false)) {
                        SettingsDatabase.INSTANCE.showNextToast("NFC-tag id: " + Conversion.ByteArrayToHexString(tagId), getActivity().getApplicationContext(), Toast.LENGTH_LONG);
                    }

                    try
                    {
                        final EidSearchRequest request = new EidSearchRequest();
                        request.eidType = EidType.MIFARE;
                        request.eidBytes = tagId;

                        // to use in listener class below
                        final FragmentActivity act = getActivity();
                        // The hex form of the tag ID is read as a base-16 number; for example,
                        // "04A1B2C3" gives 77705923. An ID too long for a signed long makes
                        // parseLong throw NumberFormatException, which the catch below handles.
                        final long tagNumber = Long.parseLong(Conversion.ByteArrayToHexString(tagId), 16);
                        // Read into a final local so that the asynchronous callback can still use
                        // it.
                        final boolean show_nfc_debug = prefs.getBoolean("showNfcId", false);

                        if (show_nfc_debug) {
                            SettingsDatabase.INSTANCE.showNextToast("NFC-tag id: " + Conversion.ByteArrayToHexString(tagId) + "\nNFC-tag number: " + tagNumber, getActivity().getApplicationContext(), Toast.LENGTH_LONG);
                        }

                        // A card registered to a table takes priority; the eID search runs only
                        // when this lookup gives no valid table number.
                        TableNumber tableNumber = SettingsDatabase.INSTANCE.getTableNumberByCardNumber(tagNumber);
                        if (tableNumber.isOk())
                        {
                            result_listener.onSelectTable(tableNumber);
                        }
                        else {
                            // The callback runs on the UI thread after handleIntent has returned,
                            // so exceptions thrown in it are not caught by the surrounding try.
                            new EidSearchAsyncTask(new EidSearchEventListener() {
                                @Override
                                public void eidSearchCompleted(EidSearchResponse response) {
                                    // Search failed
                                    if (response == null) {
                                        return;
                                    }
                                    // Only relations that have a number are passed on; employee
                                    // and unknown results produce at most the debug toast.
                                    if (response.entityType == EntityType.RELATION) {
                                        if (response.number != null) {
                                            result_listener.onSelectRelation(response.number, response.relationName);
                                        }
                                    }
                                    if (show_nfc_debug) {
                                        SettingsDatabase.INSTANCE.showNextToast("Search completed " + response.number, act.getApplicationContext());
                                    }
                                }
                            }).execute(request);
                        }

                    }
                    catch (NumberFormatException e)
                    {
                        // Shown whatever the debug preference says, so a tag ID that cannot be
                        // turned into a number is always reported.
                        SettingsDatabase.INSTANCE.showNextToast("NumberFormatException: " + e.getMessage(), getActivity().getApplicationContext());
                    }
                    catch (Exception e)
                    {
                        SettingsDatabase.INSTANCE.showNextToast(e.getClass().getCanonicalName() + ": " + e.getMessage(), getActivity().getApplicationContext());
                    }
                }
            }
        }
    }

    protected FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Points the PendingIntent at the activity's own class with SINGLE_TOP, so an instance already
     * at the top of the stack receives the tag through onNewIntent instead of a new instance
     * starting.
     */
    private static void setupForegroundDispatch(final FragmentActivity activity, NfcAdapter adapter) {
        // Create a PendingIntent that gets delivered in case
        // a matching NFC tag has been found.
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_MUTABLE lets the NFC system add tag extras such as EXTRA_ID. FLAG_UPDATE_CURRENT
        // reuses any matching PendingIntent but replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        IntentFilter[] filters = new IntentFilter[1];
        String[][] techList = new String[0][];

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);

        // Android allows this only while the activity is in the foreground, so startNFCListening
        // belongs in the resume path and stopNFCListening must run before pause completes.
        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }

    private static void stopForegroundDispatch(final FragmentActivity activity, NfcAdapter adapter) {
        adapter.disableForegroundDispatch(activity);
    }
}
