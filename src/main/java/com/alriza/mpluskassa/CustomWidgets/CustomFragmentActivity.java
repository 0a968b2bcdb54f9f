package com.alriza.mpluskassa.CustomWidgets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alriza.mpluskassa.Activities.LoginActivity;
import com.alriza.mpluskassa.Activities.ServerSettingsActivity;
import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetAllDataInterface;
import com.alriza.mpluskassa.Interfaces.GetAvailableTerminalsInterface;
import com.alriza.mpluskassa.Interfaces.GetMplusApiVersionInterface;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.ThreadsAndTasks.GetActiveTerminalsAsyncTask;
import com.alriza.mpluskassa.ThreadsAndTasks.GetAllDataFromServerAsyncTask;
import com.alriza.mpluskassa.ThreadsAndTasks.GetMplusApiVersionAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The three locks kept here work together: bDatabaseLock is held from onCreate until the server
 * data is known to be present, and the interface lock lives in SettingsDatabase, so every activity
 * shares it.
 */
public class CustomFragmentActivity extends FragmentActivity implements GetAllDataInterface, GetAvailableTerminalsInterface, GetMplusApiVersionInterface{

    /*
        CustomFragmentActivity is a parent class that provides a set of
        features to their children (Activities) which reside in Fragments
        that are inherited from CustomFragmentActivity
    */

    //<editor-fold desc="Variables">
    private CharSequence    strOriginalTitle;
    protected GetAllDataFromServerAsyncTask    tskGetAllDataFromServer;
    protected GetActiveTerminalsAsyncTask      tskGetActiveTerminals;
    protected GetMplusApiVersionAsyncTask      tskGetMplusApiVersion;
    /**
     * When true, onStart leaves the database lock held and skips onInitialized, because
     * GetAllDataOnComplete does both once the download ends.
     */
    private boolean         bHadToRefreshDatabaseInfo;
    /**
     * Set only in onPause; onResume does its lock and reload work only when this is true, so the
     * first resume after onCreate skips it.
     */
    protected boolean       bPaused;
    /**
     * Read and written only through the synchronized accessors below, so the test and set in
     * TryDatabaseLock happen as one step.
     */
    protected boolean       bDatabaseLock;
    //</editor-fold>

    //<editor-fold desc="General activity specific">

    Engine engine;
    public CustomFragmentActivity() {
        super();
        strOriginalTitle = null;
        bHadToRefreshDatabaseInfo = false;
        bPaused = false;
    }

    /** Initializes the database and runs populateDataBase, if necessary.
     * Call setContentView(layout) first.
     * @param savedInstanceState A mapping from String values to various Parcelable types.
     *                           Used to restore data that was used at the latest state
     *                           the program was in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            //Initialize the database.
            bHadToRefreshDatabaseInfo = false;
            bPaused = false;

            // Taken before the checks so that an onResume on this instance waits until the fill
            // below has finished or failed.
            setDatabaseLock(true);
            if (!SettingsDatabase.INSTANCE.isInitialized()) {
                SettingsDatabase.INSTANCE.initialize();
                // Caption lengths are computed only when SettingsDatabase is first initialized,
                // not on every activity creation.
                getLongestButtonCaptionPerCat();
            }

            //Get data from the server if needed.
            if(!SettingsDatabase.INSTANCE.isMplusApiVersionLoaded()) {
                if (!SettingsDatabase.INSTANCE.useMplusKS())
                    getMplusApiVersion();
            }
            if (!SettingsDatabase.INSTANCE.isActiveTerminalsLoaded()){
                getActiveTerminals();
            }
            if (!SettingsDatabase.INSTANCE.isDataBaseFilled()){
                // The lock stays held here; the download callback releases it.
                bHadToRefreshDatabaseInfo = true;
                populateDataBase();
            }
            else{
                // Nothing needs downloading, so the lock is released at once.
                setDatabaseLock(false);
            }
        } catch (Exception e) {
            // Release on any failure so that onResume does not have to wait for the timeout
            // override.
            setDatabaseLock(false);
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        // The interface lock is shared through SettingsDatabase, so a lock left by an earlier
        // activity is cleared when a new one is created.
        clearInterfaceLock();
        unlockInterfaceFragments();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //Sets the color of the top bar.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {
                            Color.parseColor("#4d5aba"),
                            Color.parseColor("#27349C")
                    });

            // The gradient is set on the parent of the window's title view, which holds both the
            // title and the icon.
            View title = getWindow().findViewById(android.R.id.title);// Find the action bar title
            View titleBar = (View) title.getParent(); // Find the view that holds the action bar title and icon
            titleBar.setBackground(gd);
        }
        super.onCreate(savedInstanceState);
    }
    /** Called after onCreate and after databases have been filled, if necessary.
     *  Warning: in some special cases, it might not be executed.
     */
    @Override
    protected void onStart(){
        super.onStart();
        if (!bHadToRefreshDatabaseInfo && !bPaused) {
            setDatabaseLock(false);
            onInitialized();
        }
    }

    /** Overridable method that contains code that must be executed each time a
     *  an activity is started only after DB have been filled and initialized.
     *
     */
    protected int onInitialized(){
        return 0;
    }

    /** Fetches the maximum caption length of all buttons used in a category.
     */
    public int getLongestButtonCaptionPerCat() {
        ArrayList<Integer> iList = new ArrayList<Integer>();
        try {
            // Ten slots, one per single-digit category 0 to 9, each starting at 0.
            for (int iCount = 0; iCount < 10; iCount++) {
                iList.add(iCount, 0);
            }
            for (Field field : R.string.class.getDeclaredFields())
            {

                String strName = field.getName();
                int iIndex = strName.indexOf("cat");

                //Check if "cat" was found
                //and check if the string after cat (3) is 1 in length (single category number)
                if (iIndex >= 0 && (strName.length() - iIndex) == 4)
                {
                    int iDigitStart = iIndex + 3;
                    try {

                        String strSub = strName.substring(iDigitStart);
                        // A non-digit character throws NumberFormatException. It is caught below,
                        // so only that field is skipped. A single digit is always 0 to 9, so the
                        // modulo keeps the index in range.
                        int iCategory = Integer.parseInt(strSub);
                        iCategory = iCategory % 10;

                        // R.string fields are static, so the argument to getInt is ignored.
                        int iID = field.getInt(R.string.class);
                        String strVal = getResources().getString(iID);

                        if (strVal.length() > iList.get(iCategory)) {
                            iList.set(iCategory, strVal.length());
                        }
                    } catch (Exception e) {
                        SettingsDatabase.INSTANCE.logStacktrace(e);
                    }
                }
            }

            for (int iCount = 0; iCount < 10; iCount++) {
                // All ten categories are stored, and a category with no matching string stores 0.
                SettingsDatabase.INSTANCE.iSetMaxCaptionLength(iCount, iList.get(iCount));
            }
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return 0;
    }
    //</editor-fold>

    //<editor-fold desc="GetAllData method callbacks">

    /** Is executed when populateDataBase fails to load all necessary
     * data from the server.
     *
     * @param iErrorCode The error code returned by populateDataBase.
     */
    protected void unableToGetDataFromServer(int iErrorCode){
        startServerSettingsActivity(true);
    }

    /** Is executed when populateDataBase fails to register the terminal
     * at the server.
     *
     * @param iErrorCode The error code returned by populateDataBase.
     */
    protected void unableToRegisterTerminal(int iErrorCode){
        // Codes -2 to -6 are the registration failures passed on from GetAllDataOnComplete.
        // String.format ignores the argument 10 when the message has no placeholder for it.
        if (iErrorCode == -6){
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showToast(String.format(getString(R.string.terminal_has_gks_but_app_is_not), 10), getApplicationContext());
        }
        else if (iErrorCode == -5){
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showToast(String.format(getString(R.string.app_is_gks_but_terminal_has_no_gks), 10), getApplicationContext());
        }
        else if (iErrorCode == -4){
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showToast(String.format(getString(R.string.terminal_identification_yet_unknown_wait_x_seconds_and_press_restart), 10), getApplicationContext());
        }
        else if (iErrorCode == -3){
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showToast(getString(R.string.requested_terminal_is_unknown), getApplicationContext());
        }
        else if (iErrorCode == -2){
            // For -2 the user must choose: "yes" clears all settings, forces a new registration
            // and restarts at login, while "no" opens the server settings. The dialog cannot be
            // cancelled, so one of these always runs.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            SettingsDatabase.INSTANCE.clear();
                            SettingsDatabase.INSTANCE.setForceTerminalRegistration(true); //and start over
                            startLoginActivity();
                            break;

                        default:
                            startServerSettingsActivity(true);
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.terminal_already_registered) + "\n" + getString(R.string.override_registration_question) + "\n" + getString(R.string.the_other_location_will_stop_working))
                    .setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false);
            builder.show();
        }
    }

    /** Starts the LoginActivity.
     *
     */
    private int startLoginActivity(){
        try {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // CLEAR_TOP, together with finish(), removes this activity from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        catch (Exception e){
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return 0;
    }

    /** Starts the ServerSettingsActivity.
     *
     * @param open_in_editmode Whether the edittext fields which are currently empty
     *                         need to have focus when the serversettings activity is loaded.
     */
    private int startServerSettingsActivity(boolean open_in_editmode){
        try {
            Intent intent = new Intent(getApplicationContext(), ServerSettingsActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("open_in_editmode", open_in_editmode);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        catch (Exception e){
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        // Released even if starting the activity failed, so no caller is left waiting on the lock.
        setDatabaseLock(false);
        return 0;
    }


    /** Stores the order buffer and general settings and cancels a running
     * data download task.
     *
     */
    @Override
    protected void onPause(){
        super.onPause();
        try {
            if(engine == null){
               engine = new Engine();
            }
            engine.StoreOrderBuffer(this);
            engine.saveGeneralSettings(this);
            bPaused = true;
            // Only a running download is cancelled. The database is then marked unfilled, so the
            // next onResume downloads it again; a pending or finished task is left as is.
            if (tskGetAllDataFromServer != null) {
                switch (tskGetAllDataFromServer.getStatus()) {
                    case RUNNING:
                        tskGetAllDataFromServer.cancel(true);
                        tskGetAllDataFromServer = null;
                        SettingsDatabase.INSTANCE.setDataBaseFilled(false);
                        break;
                }
            }
            // Released so that the next onResume can acquire it.
            setDatabaseLock(false);
        }
        catch (Exception e){
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /** Fetches all necessary data from the server. Only needs to be called the first time the database is filled.
     *
     */
    protected int populateDataBase(){
        int iReturn = 0;
        try {
            if(engine == null){
                engine = new Engine();
            }
            // An AsyncTask can execute only once, so a finished task is replaced. While it is
            // pending or running, no second download starts and 0 is still returned.
            if (tskGetAllDataFromServer == null){
                tskGetAllDataFromServer = new GetAllDataFromServerAsyncTask(this);
                tskGetAllDataFromServer.execute(0);
            }
            else {
                switch (tskGetAllDataFromServer.getStatus()) {
                    case FINISHED:
                        tskGetAllDataFromServer = new GetAllDataFromServerAsyncTask(this);
                        tskGetAllDataFromServer.execute(0);
                        break;
                }
            }
        } catch (Exception e) {
            setDatabaseLock(false);
            SettingsDatabase.INSTANCE.logStacktrace(e);
            iReturn = -1;
        }
        return iReturn;
    }
    //</editor-fold>

    //<editor-fold desc="Database handling">

    /** Synchronizes through flags: after a pause, waits for the database lock
     * and refreshes the data if needed.
     *
     */
    @Override
    protected void onResume(){
        super.onResume();
        try {
            int iTimeOutCount = 0;
            if(bPaused){ //Only do something here if we have been paused before.
                // Polls every 100 ms on the thread that calls onResume. After 150 tries (about 15
                // s) the lock is forced free, and the next try then takes it.
                while (!TryDatabaseLock()){ //Wait till we get permission to use the database lock.
                    Thread.sleep(100);

                    if (++iTimeOutCount == 150) { //Apply override
                        System.out.print("CustomFragmentActivity->onResume(): OVERRIDING DATABASE LOCK");
                        setDatabaseLock(false);
                    }
                }
                // We now have the lock in the current thread that executes this method.
                if(!SettingsDatabase.INSTANCE.isInitialized()) {
                 SettingsDatabase.INSTANCE.initialize();
                }
                if(!SettingsDatabase.INSTANCE.isMplusApiVersionLoaded()) {
                    if (!SettingsDatabase.INSTANCE.useMplusKS())
                        getMplusApiVersion();
                }
                // populateDataBase keeps the lock; GetAllDataOnComplete releases it.
                if (!SettingsDatabase.INSTANCE.isDataBaseFilled()){
                    populateDataBase();
                } else {
                    setDatabaseLock(false);
                    onInitialized();
                }
            }

        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        // Cleared even after an exception, so the next resume without a pause does nothing.
        bPaused = false;
    }

    /**
     * Is executed when the Task is completed, sends the result to the UI.
     * @param iResult What the task returned to the UI.
     */
    @Override
    public void GetAllDataOnComplete(int iResult) {
        // A toast is shown for every result, before the code is examined.
        SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getApplicationContext());
        if (iResult == 0)
        {
            SettingsDatabase.INSTANCE.setDataBaseFilled(true);
            onInitialized();
            setDatabaseLock(false);
        }
        else if (iResult == -1 || iResult == 1){
            unableToGetDataFromServer(iResult);
            setDatabaseLock(false);
        }
        else if (iResult <= -2 && iResult >= -6){
            unableToRegisterTerminal(iResult);
            setDatabaseLock(false);
        }
        else{
           setDatabaseLock(false);
        }
    }
    /**
     * Is executed while the Async task is active, sends current progress information to the UI.
     * @param values An array of integers, containing the current progress.
     */
    @Override
    public void GetAllDataOnProgressUpdate(Integer... values){
        SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getApplicationContext());
    }

    /**
     * An atomic test-and-set under this instance's monitor: it returns true only if the lock was
     * free, and it is then held.
     */
    private synchronized boolean TryDatabaseLock(){
        boolean bAcquired = true;
        if (bDatabaseLock){
            bAcquired = false;
        }
        else {
            bDatabaseLock = true;
        }
        return bAcquired;
    }

    protected synchronized boolean getDataBaseLock(){
        return bDatabaseLock;
    }
    private synchronized void setDatabaseLock(boolean bVal){
        bDatabaseLock = bVal;
    }
    //</editor-fold>

    //<editor-fold desc="Interface locks">

    /** Is basically a synchronized way to set
     * interface lock.
     *
     * @return A boolean which tells the caller whether
     * he acquired the lock.
     */
    protected synchronized boolean tryAndSetInterfaceLock(){
        return tryAndSetInterfaceLock(null);
    }

    /** Is basically a synchronized way to set
     * interface lock.
     *
     * @return A boolean which tells the caller whether
     * he acquired the lock.
     */
    protected synchronized boolean tryAndSetInterfaceLock(final View dontLockThisView){
        // Always returns false while the lock is held, even when the user later chooses to clear
        // it in the dialog. When the wait cannot be aborted, it returns false without showing
        // anything.
        boolean bAcquiredLock = false;
        if (SettingsDatabase.INSTANCE.getInterfaceLock()){
            if (SettingsDatabase.INSTANCE.isWachtOpServerAfbreekbaar()) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                clearInterfaceLock();
                                break;

                            default:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.waiting_for_server_unlock_question))
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(true);
                AlertDialog dlg = builder.show();
                // The dialog is handed to SettingsDatabase so that it can be dismissed when the
                // wait times out.
                SettingsDatabase.INSTANCE.setDialogCancelOnTimeout(dlg);
                lockInterfaceFragments(dontLockThisView);
            }
        }
        else {
            SettingsDatabase.INSTANCE.setInterfaceLock(true);
            // Re-read after setting, and reported as acquired only if the shared flag actually
            // reads true.
            if (SettingsDatabase.INSTANCE.getInterfaceLock()){
                lockInterfaceFragments(dontLockThisView);
                bAcquiredLock = true;
            }
        }
        return bAcquiredLock;
    }

    protected synchronized void clearInterfaceLock(){
        SettingsDatabase.INSTANCE.setInterfaceLock(false);
        if (!SettingsDatabase.INSTANCE.getInterfaceLock()) {
            unlockInterfaceFragments();
        }
    }

    protected void lockInterfaceFragments(){
        lockInterfaceFragments(null);
    }
    protected void lockInterfaceFragments(View viewDontLockThisView){
        toggleLockInterfaceFragments(true, viewDontLockThisView);
    }
    protected void unlockInterfaceFragments(){
        toggleLockInterfaceFragments(false);
    }

    /** Locks or unlocks the interface by marking the title as busy.
     */
    protected void toggleLockInterfaceFragments(boolean locked){
       toggleLockInterfaceFragments(locked, null);
    }
    protected void toggleLockInterfaceFragments(boolean locked, View viewDontLockThisView){
        if (locked){
            // The title is saved only on the first lock, so repeated locks do not stack "[BUSY]"
            // prefixes. Unlocking restores the title and clears the saved copy.
            if (strOriginalTitle == null) {
                strOriginalTitle = getTitle();
            }
            setTitle(String.format("[%s] %s", getString(R.string.busy_in_caps), strOriginalTitle));
        }
        else{
            if (strOriginalTitle != null) {
                setTitle(strOriginalTitle);
                strOriginalTitle = null;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Terminal info request and server version check">
    /** Is executed when getting the active terminals at the server has completed.
     *
     */
    @Override
    public void GetAvailableTerminalsAttemptCompleted(int iResult) {
        // 0 marks the terminals as loaded, -1 and -2 open the server settings with a message, and
        // other codes change nothing.
        if (iResult == 0){
            SettingsDatabase.INSTANCE.setActiveTerminalsLoaded(true);
        }
        else if (iResult == -1){
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showToast(getString(R.string.failure_while_requesting_available_terminals), getApplicationContext());
        }
        else if (iResult == -2){
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showToast(getString(R.string.requested_terminal_is_unknown), getApplicationContext());
        }
    }

    /** Request the active terminals.
     *
     */
    protected void getActiveTerminals(){
        // The same single-execution rule as populateDataBase applies: a new task starts only when
        // none exists or the previous one has finished.
        if (tskGetActiveTerminals == null){
            tskGetActiveTerminals = new GetActiveTerminalsAsyncTask(this);
            tskGetActiveTerminals.execute();
        }
        else {
            switch (tskGetActiveTerminals.getStatus()) {
                case FINISHED:
                    tskGetActiveTerminals = new GetActiveTerminalsAsyncTask(this);
                    tskGetActiveTerminals.execute();
                    break;
            }
        }
    }

    /** Request the Mplus API version.
     *
     */
    protected void getMplusApiVersion(){

        if (tskGetMplusApiVersion == null){
            tskGetMplusApiVersion = new GetMplusApiVersionAsyncTask(this);
            tskGetMplusApiVersion.execute();
        }
        else {
            switch (tskGetMplusApiVersion.getStatus()) {
                case FINISHED:
                    tskGetMplusApiVersion = new GetMplusApiVersionAsyncTask(this);
                    tskGetMplusApiVersion.execute();
                    break;
            }
        }
    }

    @Override
    public void GetMplusApiVersionInterfaceAttemptCompleted(int iResult) {
        // -1 means the server's API version is outside the supported range, and both limits are
        // shown. -2 opens the settings without a message.
        if (iResult == -2){
            startServerSettingsActivity(true);
        }
        else if (iResult == -1) {
            startServerSettingsActivity(true);
            SettingsDatabase.INSTANCE.showToast(String.format(getString(R.string.wrong_mplus_api_version_min_x_max_y),
                    SettingsDatabase.INSTANCE.getMinSupportedMplusApiVersion(), SettingsDatabase.INSTANCE.getMaxSupportedMplusApiVersion()), getApplicationContext());
        }
    }


    //</editor-fold>

    @Override
    public void onBackPressed() {
    }
}
