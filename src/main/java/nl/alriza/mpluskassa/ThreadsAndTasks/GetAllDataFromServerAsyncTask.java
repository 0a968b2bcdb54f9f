/*
 * Runs the full start-up load for a terminal on a background thread. It takes a lock held in
 * SettingsDatabase and clears stored data, then rereads settings and checks the API version. It
 * then fetches terminals, validates the device and registers the terminal, before downloading
 * settings, aliases, payment methods, courses, configuration, button layouts, employees and the
 * table range, in that fixed order. Progress is signalled in four numbered steps, and the final
 * integer code goes to the context if it implements GetAllDataInterface.
 */
package nl.alriza.mpluskassa.ThreadsAndTasks;

import android.content.Context;
import android.os.AsyncTask;

import nl.alriza.mpluskassa.Config.ConfigurationLoader;
import nl.alriza.mpluskassa.EngineClasses.Engine;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.GetAllDataInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.RegisterTerminalResult;

public class GetAllDataFromServerAsyncTask extends AsyncTask<Integer, Integer, Integer> {
    Context context;
    GetAllDataInterface eventListener;

    /**
     * Without GetAllDataInterface on the context, both progress and completion are dropped.
     */
    public GetAllDataFromServerAsyncTask(Context context)
    {
        try
        {
            this.context = context;
            if(context instanceof GetAllDataInterface) {
                this.eventListener = (GetAllDataInterface) context;}
            else{
                this.eventListener = null;
            }
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    protected Integer doInBackground(Integer... args)
    {
        // Ends up as the last API result code checked, which is 0 when every step passed.
        Integer r = 0;
        try
        {
            // Returns -1 at once while the lock is already held, without touching a lock this task
            // does not own.
            if(SettingsDatabase.INSTANCE.tryAndSetAsyncLock() == false)
            {
                return -1;
            }
            // Wipes previously loaded data only once the lock is held, before any settings are
            // reread.
            SettingsDatabase.INSTANCE.clear();
            Engine engine = new Engine();
            engine.getGeneralSettings(context);
            engine.getServerSettings(context);
            MplusSoapApi mplusApi = MplusSoapApi.create();
            // A nonzero code becomes an exception: -1 for a version mismatch, -2 for a service
            // mismatch, anything else a generic one. All of them are caught below and end as -1
            // with the exception stored.
            r = mplusApi.getAndCheckApiVersion();
            if(r != 0)
            {
                if(r == -1)
                {
                    throw new Exception("Incompatibele API-versie");
                }
                else if(r == -2)
                {
                    throw new Exception("Incompatibele API-service");
                }
                else
                {
                    throw new Exception("iResult != 0");
                }

            }
            r = mplusApi.getAvailableTerminalList();
            if(r != 0) throw new Exception("iResult != 0");
            SettingsDatabase.INSTANCE.setActiveTerminalsLoaded(true);
            // Called without values, so the listener gets an empty array; no toast message has
            // been set for this first signal.
            publishProgress();
            // Early exits release the lock themselves because they skip the release at the end.
            // This one returns -4 when the hardware identifier is invalid while isGks is true.
            if (SettingsDatabase.INSTANCE.isValidHardwareIdentifier(context) == false && SettingsDatabase.INSTANCE.isGks())
            {
                //Onbekend apparaat
                SettingsDatabase.INSTANCE.clearAsyncLock();
                return -4;
            }

            // The current terminal must be non-null here. An empty production number with isGks
            // true gives -5, and a non-empty one with isGks false gives -6.
            if(SettingsDatabase.INSTANCE.isGks() && SettingsDatabase.INSTANCE.getCurrentTerminal().getGksProductionNumber().length() ==  0)
            {
                //Terminal miste GKS-productienummer
                SettingsDatabase.INSTANCE.clearAsyncLock();
                return -5;
            }
            if(SettingsDatabase.INSTANCE.getCurrentTerminal().getGksProductionNumber().length() !=  0 && SettingsDatabase.INSTANCE.isGks() == false)
            {
                //Terminal onjuist GKS-productienummer
                SettingsDatabase.INSTANCE.clearAsyncLock();
                return -6;

            }

            // On OK, the step 1 message is shown and the terminal list is fetched again.
            // REGISTERED returns -2 and UNKNOWN returns -3, each releasing the lock first.
            RegisterTerminalResult rtr = mplusApi.registerTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal());
            if(rtr.GetRegisterTerminalResultType() == RegisterTerminalResult.RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_OK)
            {
                SettingsDatabase.INSTANCE.setNextToastMessage(context.getString(R.string.terminal_registered) + " (" + 1 + "/" + 4 + ")");
                publishProgress();

                SettingsDatabase.INSTANCE.getCurrentTerminal();
                r = mplusApi.getAvailableTerminalList();
                if(r != 0) throw new Exception("iResult != 0");
                SettingsDatabase.INSTANCE.setActiveTerminalsLoaded(true);
            }
            else if(rtr.GetRegisterTerminalResultType() == RegisterTerminalResult.RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_REGISTERED)
            {
                //Terminal reeds geregistreerd
                SettingsDatabase.INSTANCE.clearAsyncLock();
                return -2;
            }
            else if(rtr.GetRegisterTerminalResultType() == RegisterTerminalResult.RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_UNKNOWN)
            {
                //Registratieresultaat onbekend
                SettingsDatabase.INSTANCE.clearAsyncLock();
                return -3;
            }

            // The inner catch only rethrows, so failures here reach the same outer handlers.
            try
            {
                // Results of these five calls are not checked; only an exception stops the
                // sequence.
                mplusApi.getTerminalSettings();
                mplusApi.getWordAliases();
                mplusApi.getAvailablePaymentMethods();
                mplusApi.getPaymentMethods();
                mplusApi.getCourseList();

                ConfigurationLoader loader = new ConfigurationLoader(mplusApi, SettingsDatabase.INSTANCE.getCurrentTerminal());
                SettingsDatabase.INSTANCE.configuration = loader.Load();
                SettingsDatabase.INSTANCE.setNextToastMessage(context.getString(R.string.termain_settings_loaded) + " (" + 2 + "/" + 4 + ")");
                publishProgress();

                // Service version 38.3 or later loads the branch's layout group in one call;
                // otherwise the layout and then its articles are loaded separately.
                if(SettingsDatabase.INSTANCE.getServiceVersion().atLeast(38, 3)) {
                    r = mplusApi.getButtonLayoutGroupForBranch();
                    if(r != 0) throw new Exception("getButtonLayoutGroupForBranch failed");
                }
                else {
                    r = mplusApi.getButtonLayout();
                    if(r != 0) throw new Exception("getButtonLayout failed");
                    r = mplusApi.getArticlesInLayout();
                }

                SettingsDatabase.INSTANCE.setNextToastMessage(context.getString(R.string.quick_buttons_loaded) + " (" + 3 + "/" + 4 + ")");
                publishProgress();
                // On the older path, the getArticlesInLayout code is checked only here, after step
                // 3 has already been announced.
                if( r != 0) throw new Exception("iResult != 0");
                r = mplusApi.getActiveEmployeeList();
                if(r != 0) throw new Exception("r != 0");

                // Its result is not checked.
                mplusApi.GetTableRange();

                SettingsDatabase.INSTANCE.setNextToastMessage(context.getString(R.string.employees_loaded) + " (" + 4 + "/" + 4 + ")");
                publishProgress();

            } catch (Exception ex) {
                throw ex;
            }
        }catch(InterruptedException e) {
            System.out.println("InterruptedException in GetAllDataFromServerAsyncTask->doInBackground(): " + e.getMessage());
        }
        catch (Exception e2)
        {
            System.out.println(e2.getMessage());
            SettingsDatabase.INSTANCE.clearAsyncLock();
            SettingsDatabase.INSTANCE.setLastException(e2);
            SettingsDatabase.INSTANCE.logStacktrace(e2);
            return -1;
        }

        // Normal path: releases the lock, and r is 0 when all checks passed.
        SettingsDatabase.INSTANCE.clearAsyncLock();
        return r;
    }

    /**
     * Runs on the UI thread with the code from doInBackground: 0 means success, -1 means failure
     * or a busy lock, and -2 to -6 are the specific early exits.
     */
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        if(eventListener != null)
        {
            eventListener.GetAllDataOnComplete(result);
        }
    }

    /**
     * Forwards the empty values array; the step text is the next toast message already stored in
     * SettingsDatabase.
     */
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        if(eventListener != null)
        {
            eventListener.GetAllDataOnProgressUpdate(values);
        }
    }
}
