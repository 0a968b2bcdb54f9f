/*
 * Base activity for the cash-register screens: it makes sure the shared SettingsDatabase singleton
 * is set up, then starts background tasks that fetch the API version, the active terminals and the
 * full data set. Once data is present it calls the onInitialized hook, either directly from
 * onStart or onResume, or later from GetAllDataOnComplete. A per-activity databaseLocked flag is
 * held while a load runs, and onPause saves state and cancels a running load. A separate interface
 * lock, kept in SettingsDatabase, blocks overlapping popups and adds a busy prefix to the title.
 * Price and preparation-method dialogs report back through callbacks that clear the lock, dismiss
 * the dialog, run a hook and forward to an optional listener.
 */
package nl.alriza.mpluskassa.CustomWidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;

import nl.alriza.mpluskassa.Activities.LoginActivity;
import nl.alriza.mpluskassa.Activities.ServerSettingsActivity;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import nl.alriza.mpluskassa.DialogFragments.SelectPreparationMethodDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.Engine;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Hulpfuncties;
import nl.alriza.mpluskassa.Interfaces.GetAllDataInterface;
import nl.alriza.mpluskassa.Interfaces.GetAvailableTerminalsInterface;
import nl.alriza.mpluskassa.Interfaces.GetMplusApiVersionInterface;
import nl.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import nl.alriza.mpluskassa.Interfaces.SelectPreparationMethodFragmentInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetActiveTerminalsAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetAllDataFromServerAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetMplusApiVersionAsyncTask;

/**
 * Subclasses override onInitialized and the popup hooks, and can override the error handlers; the
 * interface methods implemented here receive the results of the background tasks and dialogs.
 */
public class CustomFragmentActivity extends FragmentActivity implements GetAllDataInterface, GetAvailableTerminalsInterface, GetMplusApiVersionInterface, InputPriceFragmentInterface, SelectPreparationMethodFragmentInterface
{
    /**
     * Set in onCreate when the data still had to be loaded, so that onStart does not call
     * onInitialized before GetAllDataOnComplete has run.
     */
    private boolean hadToRefreshDatabaseInfo;
    protected GetActiveTerminalsAsyncTask taskGetActiveTerminals;
    protected GetMplusApiVersionAsyncTask taskGetMplusApiVersion;
    Engine engine;
    protected GetAllDataFromServerAsyncTask taskGetAllDataFromServer;
    /**
     * True while a server load may be in progress; this class changes it only through the
     * synchronized tryDatabaseLock and setDatabaseLock.
     */
    protected boolean databaseLocked;
    /**
     * Non-null while the price dialog is showing; the show methods return early in that case, so
     * at most one price dialog is open at a time.
     */
    private InputPriceDialogFragment inputPricePopup;
    private SelectPreparationMethodDialogFragment selectPreparationMethodPopup;
    /**
     * Set in onPause and cleared at the end of onResume. onResume only re-checks the data after a
     * pause, and onStart skips onInitialized in that case so that onResume handles it.
     */
    protected boolean isPaused;
    /**
     * Title saved before the busy prefix was added; null means the title currently has no prefix,
     * which stops repeated locks from stacking prefixes.
     */
    private CharSequence originalTitle = null;
    /**
     * Receives the price dialog results after this activity's own hooks have run; it is replaced
     * each time a dialog is shown.
     */
    private InputPriceFragmentInterface inputPriceForwardingListener = null;
    private SelectPreparationMethodFragmentInterface selectPreparationMethodForwardingListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            hadToRefreshDatabaseInfo = false;
            isPaused = false;
            // The lock is taken before any task starts, so a later onResume has to wait until the
            // load releases it.
            setDatabaseLock(true);

            // Initialization and the caption-length scan run only once while the singleton stays
            // initialized, not on every activity creation.
            if(!SettingsDatabase.INSTANCE.isInitialized())
            {
                SettingsDatabase.INSTANCE.initialize();

                getLongestButtonCaptionPerCat();
            }

            if(!SettingsDatabase.INSTANCE.isMplusApiVersionLoaded())
                getMplusApiVersion();

            if(!SettingsDatabase.INSTANCE.isActiveTerminalsLoaded())
                getActiveTerminals();

            if(!SettingsDatabase.INSTANCE.isDataBaseFilled())
            {
                // The lock stays held here; it is released by GetAllDataOnComplete or by the error
                // paths.
                hadToRefreshDatabaseInfo = true;
                populateDatabase();
            }
            else
            {
                setDatabaseLock(false);
            }
        }
        catch (Exception e)
        {
            // Releasing the lock on failure keeps a later onResume from waiting out its 15 second
            // timeout.
            setDatabaseLock(false);
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        // Every new activity drops any interface lock left behind in the shared SettingsDatabase
        // and restores its own title.
        clearInterfaceLock();
        unlockInterfaceFragments();
        Hulpfuncties.setTitleDesign(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // This runs only when the data was already present at creation and the activity is not
        // restarting after a pause. After a pause, onResume takes the lock and calls onInitialized
        // itself.
        if(!hadToRefreshDatabaseInfo && !isPaused)
        {
            setDatabaseLock(false);
            onInitialized();
        }
    }

    /**
     * Uses reflection to list every R.string constant. It keeps each name whose first "cat" is
     * followed by exactly one character, reads that character as a category 0–9, and tracks the
     * longest localized text per category. It stores all ten maxima in SettingsDatabase and always
     * returns 0. For example, a name ending in "cat3" with the text "Koffie" raises category 3 to
     * 6, while "category_cat1" is skipped because its first "cat" is at index 0.
     */
    public int getLongestButtonCaptionPerCat()
    {
        int returnValue = 0;

        //Bepaal per categorie de lengte van de langste titel.
        ArrayList<Integer> maximumCaptionLengthPerCategory = new ArrayList<>();

        try
        {
            //Vul de lijst met een 0 per categorie
            for(int i = 0; i < 10; i++)
            {
                maximumCaptionLengthPerCategory.add(i, 0);
            }

            //Haal alle string constanten op.
            Field[] fields = R.string.class.getDeclaredFields();

            //Loop door de string constanten heen
            for(Field field : fields)
            {
                String fieldName = field.getName();

                //Als de variabelennaam "cat" bevat, gevolgd door precies een teken aan het einde
                int numberStartIndex = fieldName.indexOf("cat");
                // The length minus the index of "cat" equals 4 only when exactly one character
                // follows "cat".
                if(numberStartIndex >= 0 && fieldName.length() - numberStartIndex == 4)
                {
                    int catNumber = 0;

                    try
                    {
                        numberStartIndex = fieldName.indexOf("cat") + "cat".length();
                        // A character that is not a digit makes parseInt throw, so only that
                        // constant is logged and skipped. The modulo keeps the index inside the
                        // ten-slot list.
                        catNumber = Integer.parseInt(fieldName.substring(numberStartIndex)) % 10;

                        //Als dit gelukt is, pas dan de betreffende waarde aan
                        int valueIndex = field.getInt(R.string.class);

                        // getResources resolves the string for the current locale, so the maximum
                        // lengths follow the language the app runs in.
                        String localeCompatibleString = getResources().getString(valueIndex);
                        if(localeCompatibleString.length() > maximumCaptionLengthPerCategory.get(catNumber))
                            maximumCaptionLengthPerCategory.set(catNumber, localeCompatibleString.length());
                    }
                    catch (Exception caught)
                    {
                        SettingsDatabase.INSTANCE.logStacktrace(caught);
                    }
                }
            }

            //Kopieer de langste titellengtes uit de arraylist naar de database
            for(int i = 0; i < 10; i++)
            {
                SettingsDatabase.INSTANCE.setMaxCaptionLength(i, maximumCaptionLengthPerCategory.get(i));
            }
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        return returnValue;
    }

    /**
     * The error code is ignored here; the server settings are always opened in edit mode and this
     * activity finishes. Subclasses can override this to react differently.
     */
    protected void unableToGetDataFromServer(int errorCode)
    {
        startServerSettingsActivity(true);
    }

    /**
     * Handles registration codes -2 to -6; any other code does nothing. For -2 the user chooses
     * whether to take over a terminal already registered elsewhere. For the other codes the server
     * settings are opened and a matching message is queued.
     */
    protected void unableToRegisterTerminal(int errorCode)
    {
        if(errorCode == -2)
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            SettingsDatabase.INSTANCE.clear();
                            SettingsDatabase.INSTANCE.setForceTerminalRegistration(true);
                            startLoginActivity();
                            break;

                        default: //No button clicked
                            startServerSettingsActivity(true);
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user must choose yes or no.
            builder.setMessage(getString(R.string.terminal_already_registered) + "\n" + getString(R.string.override_registration_question) + "\n" + getString(R.string.the_other_location_will_stop_working)).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false);
            builder.show();
        }
        else if(errorCode == -3)
        {
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.requested_terminal_is_unknown), getApplicationContext());
        }
        else if(errorCode == -4)
        {
            startServerSettingsActivity(true);
            // The 10 seconds are written into the formatted message text.
            Integer waitTimeInSeconds = 10;
            SettingsDatabase.INSTANCE.showNextToast(String.format(getString(R.string.terminal_identification_yet_unknown_wait_x_seconds_and_press_restart), waitTimeInSeconds), getApplicationContext());
        }
        else if(errorCode == -5)
        {
            startServerSettingsActivity(true);
            Integer waitTimeInSeconds = 10;
            SettingsDatabase.INSTANCE.showNextToast(String.format(getString(R.string.app_is_gks_but_terminal_has_no_gks), waitTimeInSeconds), getApplicationContext());
        }
        else if(errorCode == -6)
        {
            startServerSettingsActivity(true);
            Integer waitTimeInSeconds = 10;
            SettingsDatabase.INSTANCE.showNextToast(String.format(getString(R.string.terminal_has_gks_but_app_is_not), waitTimeInSeconds), getApplicationContext());
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP together with finish removes the screens above the login activity.
     * The method always returns 0.
     */
    private int startLoginActivity()
    {
        int returnValue = 0;

        try
        {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        return returnValue;
    }

    private int startServerSettingsActivity(boolean force_open)
    //Omschrijving:
    //Start de serverinstellingen-activity via een Intent en sluit deze activity af.
    {
        int returnValue = 0;

        try
        {
            Intent intent = new Intent(getApplicationContext(), ServerSettingsActivity.class);
            Bundle extra = new Bundle();
            // ServerSettingsActivity reads the "open_in_editmode" extra; every caller in this
            // class passes true.
            extra.putBoolean("open_in_editmode", force_open);
            intent.putExtras(extra);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //Als de server-settings opgeroepen wordt, gooit hij alle bovenliggende Activities weg.
            startActivity(intent);
            finish();
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        // The lock is released even when starting the activity failed, so nothing keeps waiting on
        // it.
        setDatabaseLock(false);

        return returnValue;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {
            // The Engine is created lazily here and in populateDatabase, whichever runs first.
            if(engine == null)
                engine = new Engine();

            //Sla de orderbuffer en de algemene instellingen op
            engine.storeOrderBuffer(this);

            engine.saveGeneralSettings(this);

            // The flag is set before the load is cancelled, so onResume knows to re-check the
            // data.
            isPaused = true;

            //Breek een nog lopende task af en markeer de database als niet gevuld
            if(taskGetAllDataFromServer != null)
            {
                switch (taskGetAllDataFromServer.getStatus())
                {
                    // Only a running load is cancelled; a pending or finished task is left alone.
                    // Marking the data as not filled makes the next onResume start a fresh load,
                    // and dropping the reference lets populateDatabase create a new task.
                    case RUNNING:
                        taskGetAllDataFromServer.cancel(true);
                        taskGetAllDataFromServer = null;
                        SettingsDatabase.INSTANCE.setDatabaseFilled(false);
                }
            }

            //Omdat we 'm pauzeren, ontgrendelen we ook
            setDatabaseLock(false);
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * Starts a full server load unless one is already pending or running. An AsyncTask can be
     * executed only once, so a finished task is replaced by a new one. Returns 0, or -1 after
     * releasing the lock if starting failed; the lock is otherwise kept for GetAllDataOnComplete.
     */
    protected int populateDatabase()
    {
        int returnValue = 0;

        try
        {
            if(engine == null)
                engine = new Engine();

            if(taskGetAllDataFromServer == null)
            {
                taskGetAllDataFromServer = new GetAllDataFromServerAsyncTask(this);
                taskGetAllDataFromServer.execute(0);
            }
            else
            {
                switch (taskGetAllDataFromServer.getStatus())
                {
                    case FINISHED:
                        taskGetAllDataFromServer = new GetAllDataFromServerAsyncTask(this);
                        taskGetAllDataFromServer.execute(0);
                }
            }
        }
        catch (Exception e)
        {
            returnValue = -1;
            setDatabaseLock(false);
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        return returnValue;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // After a pause, this polls every 100 ms for the database lock and blocks the calling
            // thread meanwhile. On the 150th try, about 15 seconds, it forces the lock free so the
            // next try succeeds. Once the loop ends, this activity holds the lock.
            if(isPaused)
            {
                int counter = 0;

                //Wacht zolang een andere thread de database-lock heeft
                while(!tryDatabaseLock())
                {
                    Thread.sleep(100);

                    counter++;
                    if(counter == 150) //15 sec timeout
                    {
                        System.out.print("CustomFragmentActivity->onResume(): OVERRIDING DATABASE LOCK");
                        setDatabaseLock(false); //Forceer het vrijgeven van de database-lock
                    }
                }

                if(!SettingsDatabase.INSTANCE.isInitialized())
                    SettingsDatabase.INSTANCE.initialize();

                if(!SettingsDatabase.INSTANCE.isMplusApiVersionLoaded())
                    getMplusApiVersion();

                // After an async load, GetAllDataOnComplete calls onInitialized.
                if(!SettingsDatabase.INSTANCE.isDataBaseFilled())
                    populateDatabase();
                else
                {
                    setDatabaseLock(false);
                    onInitialized();
                }
            }
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        //Dialoogvensters worden op deze activity aangemaakt
        SettingsDatabase.INSTANCE.activityContext = this;

        isPaused = false;
    }

    @Override
    public void GetAllDataOnComplete(int statusNr)
    {
        // The next queued toast message is shown before the status is handled.
        SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getApplicationContext());

        // Status 0 means success, -1 or 1 a server failure, and -2 to -6 a registration problem.
        // Every branch releases the database lock, including unknown codes.
        if (statusNr == 0)
        {
            SettingsDatabase.INSTANCE.setDatabaseFilled(true);
            // onInitialized runs while the database lock is still held.
            onInitialized();
            setDatabaseLock(false); //Ontgrendel de databasetoegang
        }
        else if (statusNr == -1 || statusNr == 1)
        {
            unableToGetDataFromServer(statusNr);
            setDatabaseLock(false);
        }
        else if (statusNr <= -2 && statusNr >= -6)
        {
            unableToRegisterTerminal(statusNr);
            setDatabaseLock(false);
        }
        else
        {
            setDatabaseLock(false);
        }
    }

    @Override
    public void GetAllDataOnProgressUpdate(Integer... progress)
    {
        // The progress values are not used; each update just shows the next queued toast message.
        SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getApplicationContext());
    }

    /**
     * Hook for subclasses, called once the data is available; the return value is not used here.
     */
    protected int onInitialized()
    {
        return 0;
    }

    /**
     * An atomic test-and-set on this activity's monitor. It returns true only when the lock was
     * free and this call took it.
     */
    private synchronized boolean tryDatabaseLock()
    {
        boolean canLock = false;

        if(databaseLocked)
            canLock = false; //Database is locked, cannot lock
        else
        {
            databaseLocked = true;
            canLock = true; //Database was not locked, now it is
        }

        return canLock;
    }

    private synchronized void setDatabaseLock(boolean value)
    {
        databaseLocked = value;
    }

    protected synchronized boolean tryAndSetInterfaceLock()
    {
        return tryAndSetInterfaceLock(null);
    }

    /**
     * The interface lock lives in the shared SettingsDatabase and is checked across activities.
     * When it is already held, this returns false. If waiting for the server can be aborted, it
     * also offers a dialog to clear the lock and marks the title busy. Otherwise it sets the lock
     * and returns true only if the flag reads back as set.
     */
    protected synchronized boolean tryAndSetInterfaceLock(View buttonPressed)
    {
        if(SettingsDatabase.INSTANCE.isInterfaceLocked())
        {
            if(SettingsDatabase.INSTANCE.doWachtOpServerAfbreekbaar())
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                clearInterfaceLock();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //Geen actie
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.waiting_for_server_unlock_question)).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(true);
                AlertDialog dialogBox = builder.show();
                // The dialog is handed to SettingsDatabase so it can be cancelled on a timeout.
                SettingsDatabase.INSTANCE.setDialogCancelOnTimeout(dialogBox);

                lockInterfaceFragments(buttonPressed);
            }

            return false;
        }
        else
        {
            SettingsDatabase.INSTANCE.setInterfaceLocked(true);

            if(SettingsDatabase.INSTANCE.isInterfaceLocked())
            {
                lockInterfaceFragments(buttonPressed);
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * The title is restored only when the shared flag really reads back as cleared.
     */
    protected synchronized void clearInterfaceLock()
    {
        SettingsDatabase.INSTANCE.setInterfaceLocked(false);

        if(!SettingsDatabase.INSTANCE.isInterfaceLocked())
            unlockInterfaceFragments();
    }

    @Override
    public void onBackPressed()
    {
        //Als dit gedefinieerd is, kan de user via de terug-knop niet terug
    }

    protected void lockInterfaceFragments()
    {
        lockInterfaceFragments(null);
    }

    protected void lockInterfaceFragments(View buttonPressed)
    {
        toggleLockInterfaceFragments(true, buttonPressed);
    }

    protected void unlockInterfaceFragments()
    {
        toggleLockInterfaceFragments(false);
    }

    protected void toggleLockInterfaceFragments(boolean lockInterface)
    {
        toggleLockInterfaceFragments(lockInterface, null);
    }

    /**
     * buttonPressed is not used here but is passed along for overriding subclasses. For example, a
     * title "Orders" becomes the busy text in brackets followed by "Orders". A second lock reuses
     * the saved title, so the prefix appears only once. Unlocking restores the saved title and
     * resets it to null, and unlocking when not locked changes nothing.
     */
    protected void toggleLockInterfaceFragments(boolean lockInterface, View buttonPressed)
    {
        if(lockInterface)
        {
            if(originalTitle == null)
                originalTitle = getTitle();

            setTitle(String.format("[%s] %s", getString(R.string.busy_in_caps), originalTitle));
        }
        else
        {
            if(originalTitle != null)
            {
                setTitle(originalTitle);
                originalTitle = null;
            }
        }
    }

    @Override
    public void GetAvailableTerminalsAttemptCompleted(int status)
    {
        if(status == 0)
        {
            SettingsDatabase.INSTANCE.setActiveTerminalsLoaded(true);
        }
        else if(status == -1)
        {
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.failure_while_requesting_available_terminals), getApplicationContext());
        }
        else if(status == -2)
        {
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.requested_terminal_is_unknown), getApplicationContext());
        }
    }

    protected void getActiveTerminals()
    {
        // Same single-task pattern as populateDatabase: a new task starts only when none exists or
        // the previous one has finished.
        if(taskGetActiveTerminals == null)
        {
            taskGetActiveTerminals = new GetActiveTerminalsAsyncTask(this);
            taskGetActiveTerminals.execute();
        }
        else
        {
            switch (taskGetActiveTerminals.getStatus())
            {
                case FINISHED:
                    taskGetActiveTerminals = new GetActiveTerminalsAsyncTask(this);
                    taskGetActiveTerminals.execute();
            }
        }
    }

    protected void getMplusApiVersion()
    {
        // Same single-task pattern as populateDatabase: a pending or running request is not
        // duplicated.
        if(taskGetMplusApiVersion == null)
        {
            taskGetMplusApiVersion = new GetMplusApiVersionAsyncTask(this);
            taskGetMplusApiVersion.execute();
        }
        else
        {
            switch (taskGetMplusApiVersion.getStatus())
            {
                case FINISHED:
                    taskGetMplusApiVersion = new GetMplusApiVersionAsyncTask(this);
                    taskGetMplusApiVersion.execute();
            }
        }
    }

    @Override
    public void GetMplusApiVersionInterfaceAttemptCompleted(int status)
    {
        // -2 opens the server settings without a message. -1 also reports the supported version
        // range. Other statuses are not handled here.
        if(status == -2)
        {
            startServerSettingsActivity(true);
        }
        else if(status == -1)
        {
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showNextToast(String.format(getString(R.string.wrong_mplus_api_version_min_x_max_y), SettingsDatabase.INSTANCE.getMinSupportedMplusApiVersion(), SettingsDatabase.INSTANCE.getMaxSupportedMplusApiVersion()), getApplicationContext());
        }
    }

    public void back()
    {
        super.onBackPressed();
    }

    /**
     * The call is ignored when a price dialog is already open or the interface lock cannot be
     * taken. The listener is stored only when the dialog is actually shown. specialPriceType and
     * orderLinesFromUs may be null, as the shorter overloads pass.
     */
    public void showInputPricePopup(InputPriceDialogFragment.AskFor askFor, ArrayList<ArticleOrdered> orderLinesFromUs, ArticleSpecialPrice.ArticleSpecialPriceTypes specialPriceType, InputPriceFragmentInterface forwardingListener)
    {
        if(inputPricePopup != null)
            return;

        if(tryAndSetInterfaceLock())
        {
            inputPricePopup = InputPriceDialogFragment.create(this, orderLinesFromUs, specialPriceType, askFor);
            this.inputPriceForwardingListener = forwardingListener;
            inputPricePopup.show(getSupportFragmentManager(), null);
        }
    }

    public void showInputPricePopup(InputPriceDialogFragment.AskFor askFor, ArrayList<ArticleOrdered> orderLinesFromUs, InputPriceFragmentInterface forwardingListener)
    {
        showInputPricePopup(askFor, orderLinesFromUs, null, forwardingListener);
    }

    public void showInputPricePopup(InputPriceDialogFragment.AskFor askFor)
    {
        showInputPricePopup(askFor, null, null, null);
    }

    @Override
    public void InputPriceFragmentInterface_onOk(final ArrayList<ArticleOrdered> masterOrderLines, final ArrayList<ArticleOrdered> slaveOrderLines)
    {
        clearInterfaceLock();

        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;

        inputPricePopupOk(masterOrderLines, slaveOrderLines);

        if(inputPriceForwardingListener != null)
            inputPriceForwardingListener.InputPriceFragmentInterface_onOk(masterOrderLines, slaveOrderLines);
    }

    @Override
    public void InputPriceFragmentInterface_onReturn(final BigDecimal price)
    {
        clearInterfaceLock();

        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;

        inputPricePopupReturn(price);

        if(inputPriceForwardingListener != null)
            inputPriceForwardingListener.InputPriceFragmentInterface_onReturn(price);
    }

    @Override
    public void InputPriceFragmentInterface_onCancel()
    {
        // Cancel is not forwarded to the listener; only the subclass hook runs.
        clearInterfaceLock();

        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;

        inputPricePopupCancel();
    }

    /**
     * Empty hooks that subclasses override to handle the price dialog results.
     */
    protected void inputPricePopupOk(ArrayList<ArticleOrdered> masterOrderLines, ArrayList<ArticleOrdered> slaveOrderLines)
    {

    }

    protected void inputPricePopupReturn(final BigDecimal price)
    {

    }

    protected void inputPricePopupCancel()
    {

    }

    /**
     * The dialog is attached to the activity context stored in onResume, and its labels come from
     * the application context. It cannot be cancelled, so the listener always receives one of the
     * two buttons through its which argument.
     */
    public void showConfirmationPopup(final String message, DialogInterface.OnClickListener dialogClickListener)
    {
        Context context = SettingsDatabase.INSTANCE.getApplicationContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsDatabase.INSTANCE.activityContext);
        builder.setMessage(message).setPositiveButton(context.getString(R.string.yes), dialogClickListener).setNegativeButton(context.getString(R.string.no), dialogClickListener).setCancelable(false);
        builder.show();
    }

    public void showPreparationMethodPopup(ArticleOrdered selectedLine, MplusArticle article, SelectPreparationMethodFragmentInterface forwardingListener)
    {
        if(selectPreparationMethodPopup != null)
            return;

        // Lines that were already ordered do not get a dialog, only a message, and the interface
        // lock is not taken. selectedLine must not be null.
        if(selectedLine.isPreviouslyOrdered())
        {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.prep_methods_of_already_ordered_articles_cannot_be_changed), getApplicationContext());
        }
        else
        {
            if(tryAndSetInterfaceLock())
            {
                selectPreparationMethodPopup = SelectPreparationMethodDialogFragment.create(this, selectedLine, article);
                this.selectPreparationMethodForwardingListener = forwardingListener;
                selectPreparationMethodPopup.show(getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void SelectPreparationMethod_onOk(ArticleOrdered selectedLine)
    {
        clearInterfaceLock();

        // dismiss is called without a null check, so this callback expects the dialog opened by
        // showPreparationMethodPopup to still be set.
        selectPreparationMethodPopup.dismiss();
        selectPreparationMethodPopup = null;

        selectPreparationMethodOk(selectedLine);

        if(selectPreparationMethodForwardingListener != null)
            selectPreparationMethodForwardingListener.SelectPreparationMethod_onOk(selectedLine);
    }

    @Override
    public void SelectPreparationMethod_onCancel()
    {
        clearInterfaceLock();

        selectPreparationMethodPopup.dismiss();
        selectPreparationMethodPopup = null;

        selectPreparationMethodCancel();

        if(selectPreparationMethodForwardingListener != null)
            selectPreparationMethodForwardingListener.SelectPreparationMethod_onCancel();
    }

    /**
     * Empty hooks that subclasses override to handle the preparation-method choice.
     */
    protected void selectPreparationMethodOk(ArticleOrdered selectedLine)
    {

    }

    protected void selectPreparationMethodCancel()
    {

    }
}
