/*
 * Shows a table-selection screen and turns a typed table number into one of three flows: order
 * (article screen), pay or split. Each button handler takes the interface lock, records which
 * button was pressed and starts a GetTableInfoAsyncTask for the table.
 * GetTableInfoAttemptCompleted releases the lock and routes by that recorded button to the
 * matching prepare method, which checks the TableInfo stored in SettingsDatabase, copies it into
 * the order buffer and opens the next activity. When started with the bIsSplitOrder extra, a
 * second button bar is shown and the entered number becomes the target table, sent through
 * SendSplitOrderToServerAsyncTask. State flows through the input string, iTableNumber,
 * LastActivatedScreenButton and the SettingsDatabase.INSTANCE singleton.
 */
package com.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.alriza.mpluskassa.CustomWidgets.CustomButton;
import com.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.DialogFragments.TableOptionsMenuDialogFragment;
import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.FragmentPagerAdapters.TableGroupSelectionScreen_MainViewPagerAdapter;
import com.alriza.mpluskassa.Interfaces.CmdShowTablesOverviewInterface;
import com.alriza.mpluskassa.Interfaces.GetTableInfoInterface;
import com.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import com.alriza.mpluskassa.Interfaces.SendSplitOrderToServerInterface;
import com.alriza.mpluskassa.Interfaces.TabInterfaceInterface;
import com.alriza.mpluskassa.Interfaces.TableSelectionFragmentInterface;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.TerminalSettings;
import com.alriza.mpluskassa.SoapObjects.VatMethod;
import com.alriza.mpluskassa.ThreadsAndTasks.GetTableInfoAsyncTask;
import com.alriza.mpluskassa.ThreadsAndTasks.SendSplitOrderToServerAsyncTask;

/**
 * Acts as the listener for its fragments, the table-info task and the split task, so every
 * asynchronous result comes back through the interface methods below.
 */
public class TableGroupSelectionScreenActivity extends CustomFragmentActivity implements CmdShowTablesOverviewInterface,
        PolledFragmentForInputInterface, GetTableInfoInterface, TabInterfaceInterface, TableSelectionFragmentInterface, SendSplitOrderToServerInterface {


    /**
     * Holds the table-selection fragments; its adapter's input fields are cleared before each
     * navigation away from this screen.
     */
    ViewPager mainViewPager;

    /**
     * The second button bar, made visible only in split mode by onInitialized.
     */
    CustomButton cmdBack, cmdConfirmSplit;

    /**
     * Longest caption length among the order, pay and split captions, so order and pay share one
     * text width; reset to 0 in onCreate and only ever raised by Math.max in SetCaptions.
     */
    int iMaxButtonTextLength;
    TableGroupSelectionScreen_MainViewPagerAdapter mainViewPagerAdapter;
    Engine Engine;
    /**
     * At most one options popup is kept; a previous one is dismissed before a new one is shown.
     */
    TableOptionsMenuDialogFragment tableOptionsMenuPopup;

    CustomButton cmdOrder, cmdSplit, cmdPay;
    enum eScreenButtons {
        cmdNull, cmdPay, cmdOrder, cmdSplit, cmdLogOff, cmdPrintPiece, cmdPrintReceipt
    }
    /**
     * Set by each button handler before the table lookup starts and read by
     * GetTableInfoAttemptCompleted to choose the next screen; cmdNull after onInitialized routes
     * nowhere.
     */
    eScreenButtons LastActivatedScreenButton;
    /**
     * Table number parsed from the input, stored by selectTable and read back by the prepare
     * methods once the asynchronous lookup has finished.
     */
    private int iTableNumber;
    /**
     * True when the intent carried bIsSplitOrder; then the entered table is the split target, not
     * a table to open.
     */
    boolean bIsSplitOrder;

    /**
     * The running lookup, if any; it is detached and cancelled before a new one starts and when
     * the interface is unlocked, so a stale result never reaches this activity.
     */
    GetTableInfoAsyncTask tskGetTableInfo;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setup errors are logged, not thrown, and super.onCreate still runs afterwards.
        try {
            // A missing intent or missing extras mean normal (non-split) mode.
            if(getIntent() != null && getIntent().getExtras() != null) {
                bIsSplitOrder = getIntent().getExtras().getBoolean("bIsSplitOrder", false);
            } else {
                bIsSplitOrder = false;
            }

            iMaxButtonTextLength = 0;
            // These fields are inherited; they are reset before super.onCreate runs.
            tskGetAllDataFromServer = null;
            bPaused = false;
            bDatabaseLock = false;

            setContentView(R.layout.activity_tablegroup_selection_screen);

            mainViewPager = (ViewPager) findViewById(R.id.ActSelect_TG_MainViewPager);
            mainViewPagerAdapter = new TableGroupSelectionScreen_MainViewPagerAdapter(getSupportFragmentManager());
            mainViewPager.setAdapter(mainViewPagerAdapter);
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        // Called after the layout and adapter are set, even when that setup threw.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int onInitialized() {
        // Wires the buttons, builds the title and picks the visible button bar; returns -1 on
        // success and 0 when an exception was logged.
        try {
            String title;
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            LinearLayout topButtonBar = (LinearLayout) findViewById(R.id.ActSelect_TG_TopButtonBar);
            LinearLayout topButtonBar2 = (LinearLayout) findViewById(R.id.ActSelect_TG_TopButtonBar2);

            cmdOrder = (CustomButton) findViewById(R.id.ActSelectTG_cmdOrder);
            cmdOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdOrder_onClick(false);
                }
            });
            cmdSplit = (CustomButton) findViewById(R.id.ActSelectTG_cmdSplit);
            cmdSplit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdSplit_onClick();
                }
            });
            cmdPay = (CustomButton) findViewById(R.id.ActSelectTG_cmdPay);
            cmdPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdPay_onClick();
                }
            });
            cmdBack = (CustomButton) findViewById(R.id.ActSelectTG_cmdBack);
            cmdBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdBackToSplit_onClick();
                }
            });
            cmdConfirmSplit = (CustomButton) findViewById(R.id.ActSelectTG_cmdConfirmSplit);
            cmdConfirmSplit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdConfirmSplit_onClick();
                }
            });


            // Default title carries the current employee's name; split mode replaces it below.
            title = (SettingsDatabase.INSTANCE.getProgramTitle(getPackageManager(), getPackageName(), SettingsDatabase.INSTANCE.getCurrentEmployee().getName()));

            if (bIsSplitOrder) {
                // The title names the table being split from, taken from the order buffer, which
                // keeps its contents in this mode because the split needs them.
                String screen_title = String.format(getString(R.string.split_table_x_to_table), orderBuffer.getTableNumber());
                title = SettingsDatabase.INSTANCE.getProgramTitle(getPackageManager(), getPackageName(), screen_title);
                topButtonBar.setVisibility(LinearLayout.GONE);
                topButtonBar2.setVisibility(LinearLayout.VISIBLE);
            }
            else{
                topButtonBar.setVisibility(LinearLayout.VISIBLE);
                // Normal mode starts with an empty order buffer and current table -1, meaning no
                // table is selected.
                topButtonBar2.setVisibility(LinearLayout.GONE);
                // Clear buffer
                SettingsDatabase.INSTANCE.getOrderBuffer().clearBuffer();
                SettingsDatabase.INSTANCE.setCurrentTableNumber(-1);
            }
            setTitle(title);

            // Stays 0 until selectTable stores a parsed number.
            iTableNumber = 0;
            LastActivatedScreenButton = eScreenButtons.cmdNull;
            SetCaptions();
            Engine engine = new Engine();

            // General settings are saved through a fresh Engine each time the screen initializes.
            engine.saveGeneralSettings(this);
            return -1;
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return 0;
    }

    /**
     * Takes the longest of the three captions and applies it to the order and pay buttons; for
     * example caption lengths 5, 7 and 4 give 7 for both. Views are looked up again so the method
     * also works when called from onResume.
     */
    private void SetCaptions() {
        String strCaption;
        try {
            strCaption = getResources().getString(R.string.select_TG_act_OrderCaptioncat1);
            cmdOrder = (CustomButton) findViewById(R.id.ActSelectTG_cmdOrder);
            iMaxButtonTextLength = Math.max(iMaxButtonTextLength, strCaption.length());

            strCaption = getResources().getString(R.string.select_TG_act_Paycat1);
            cmdPay = (CustomButton) findViewById(R.id.ActSelectTG_cmdPay);
            iMaxButtonTextLength = Math.max(iMaxButtonTextLength, strCaption.length());

            strCaption = getResources().getString(R.string.select_TG_act_Splitcat1);
            iMaxButtonTextLength = Math.max(iMaxButtonTextLength, strCaption.length());

            cmdOrder.setiMaxTextLengthX(iMaxButtonTextLength);
            cmdOrder.setMaxTextLengthY(1);
            cmdPay.setiMaxTextLengthX(iMaxButtonTextLength);
            cmdPay.setMaxTextLengthY(1);
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the next onResume is a return from pause, not the first start.
        bPaused = true;
    }

    /* ** onResume() ** */
    @Override
    protected void onResume() {
        super.onResume();
        // Captions are redone only after a pause; repeated calls give the same width because the
        // maximum only grows.
        if (bPaused) {
            SetCaptions();
        }
        bPaused = false;
    }

    @Override
    public void onBackPressed() {
        try {
            // Input is cleared first so a half-typed number does not survive leaving or reloading.
            mainViewPagerAdapter.clearInputFields();
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        // In split mode Back returns to the split screen of the source table instead of closing
        // the activity.
        if (bIsSplitOrder) {
            cmdBackToSplit_onClick();
        } else {
            super.onBackPressed();
        }
    }

    /* ** cmdBackToSplit_onClick ** */
    private int cmdBackToSplit_onClick() {
        // Puts the current table number into the input so cmdSplit_onClick re-fetches that table;
        // for example current table 12 gives input "12" and selectTable(12), which then leads to
        // the split-order screen.
        strTableSelectionFragment_Input = "" + SettingsDatabase.INSTANCE.getCurrentTableNumber();

        return cmdSplit_onClick();
    }


    /* ** cmdConfirmSplit_onClick ** */
    private int cmdConfirmSplit_onClick() {
        String toastText;
        try {

            // Only the confirm button stays enabled while the lock is held; the lock is released
            // in SendSplitOrderToServer_onComplete or in the catch blocks.
            if (tryAndSetInterfaceLock(cmdConfirmSplit)) {
                // Parsing happens after the lock is taken, so the NumberFormatException handler
                // must release it. The current table is set to the target before sending; on
                // failure the completion handler restores the previous one.
                int tableNr = Integer.parseInt(strTableSelectionFragment_Input);
                SettingsDatabase.INSTANCE.setCurrentTableNumber(tableNr);

                SendSplitOrderToServerAsyncTask newSendSplitOrderToServerAsyncTask = new SendSplitOrderToServerAsyncTask(this);
                newSendSplitOrderToServerAsyncTask.execute(strTableSelectionFragment_Input);
            }

        } catch (NumberFormatException e) {
            clearInterfaceLock();
            // Empty or null input means no table was chosen; any other unparsable text, such as
            // "1a", is an invalid table.
            if (strTableSelectionFragment_Input != null && strTableSelectionFragment_Input.length() != 0) {
                toastText = getString(R.string.invalid_table_chosen);
            } else {
                toastText = getString(R.string.no_table_chosen);
            }
            SettingsDatabase.INSTANCE.showToast(toastText, getApplicationContext());
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    @Override
    public void SendSplitOrderToServer_onComplete(int iStatus) {
        // The lock is released first so the screen is usable whatever the outcome.
        clearInterfaceLock();
        try {
            if (iStatus == 0) {
                // After success the screen is restarted through reloadScreen, which opens it
                // without the split extra, i.e. in normal mode.
                SettingsDatabase.INSTANCE.showToast(getString(R.string.order_has_been_split), getApplicationContext());
                reloadScreen();
                finish();
            } else {
                // On failure the current table goes back to the previous table number, undoing the
                // change made before sending.
                SettingsDatabase.INSTANCE.setCurrentTableNumber(SettingsDatabase.INSTANCE.getPreviousTableNumber());

                // A message queued by the server call is preferred; an empty one falls back to the
                // generic split error.
                String toastText = SettingsDatabase.INSTANCE.getNextToastMessage();
                if(toastText.length() == 0){ toastText = getString(R.string.something_went_wrong_while_splitting); }
                SettingsDatabase.INSTANCE.showToast(toastText, getApplicationContext());
            }
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    private void reloadScreen() {
        mainViewPagerAdapter.clearInputFields();

        // The new intent carries no bIsSplitOrder extra, so the restarted screen is in normal mode
        // and its onInitialized clears the order buffer.
        Intent intent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /* ** cmdSplit_onClick ** */
    private int cmdSplit_onClick() {
        String toastText;
        try {
            // Shared pattern of the three table buttons: take the lock, record the button, parse
            // the input and start the lookup. The lock stays held until
            // GetTableInfoAttemptCompleted, except when selectTable returns nonzero; then no task
            // was started, no callback will come, and the lock is released here.
            if (tryAndSetInterfaceLock(cmdSplit)){
                LastActivatedScreenButton = eScreenButtons.cmdSplit;
                if (selectTable(Integer.parseInt(strTableSelectionFragment_Input)) != 0){
                    clearInterfaceLock();
                }
            }
        } catch (NumberFormatException e) {
            // Integer.parseInt throws NumberFormatException for null, empty and non-numeric input
            // alike; the length check only chooses which message is shown.
            clearInterfaceLock();
            if(strTableSelectionFragment_Input != null && strTableSelectionFragment_Input.length() != 0){
                toastText = getString(R.string.invalid_table_chosen);
            } else {
                toastText = getString(R.string.no_table_chosen);
            }
            SettingsDatabase.INSTANCE.showToast(toastText, getApplicationContext());
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    /* ** cmdPay_onClick ** */
    private int cmdPay_onClick() {
        String toastText;
        try {
            // Same flow as the split button; after the lookup the pay screen is prepared.
            if (tryAndSetInterfaceLock(cmdPay)){
                LastActivatedScreenButton = eScreenButtons.cmdPay;
                if (selectTable(Integer.parseInt(strTableSelectionFragment_Input)) != 0){
                    clearInterfaceLock();
                }
            }
        } catch (NumberFormatException e) {
            clearInterfaceLock();
            if(strTableSelectionFragment_Input != null && strTableSelectionFragment_Input.length() != 0){
                toastText = getString(R.string.invalid_table_chosen);
            } else {
                toastText = getString(R.string.no_table_chosen);
            }
            SettingsDatabase.INSTANCE.showToast(toastText, getApplicationContext());
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    /* ** cmdOrder_onClick ** */
    private int cmdOrder_onClick(boolean go_to_order_overview) {
        String toastText;
        try {
            if (tryAndSetInterfaceLock(cmdOrder)){
                LastActivatedScreenButton = eScreenButtons.cmdOrder;

                // The overview flag is stored before the lookup; the order button passes false,
                // while a table tap in the fragment passes its own value.
                SettingsDatabase.INSTANCE.setGoToOrderOverview(go_to_order_overview);

                if (selectTable(Integer.parseInt(strTableSelectionFragment_Input)) != 0){
                    clearInterfaceLock();
                }
            }
        } catch (NumberFormatException e) {
            clearInterfaceLock();
            if(strTableSelectionFragment_Input != null && strTableSelectionFragment_Input.length() != 0){
                toastText = getString(R.string.invalid_table_chosen);
            } else {
                toastText = getString(R.string.no_table_chosen);
            }
            SettingsDatabase.INSTANCE.showToast(toastText, getApplicationContext());
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    public int cmdTableOptionsMenu_onClick(int iTableNumber) {

        int iReturn = -1;

        try {

            // The lock is held only while the dialog is built and released right after show;
            // returns 0 when shown and -1 when the lock was busy or an error occurred.
            if(tryAndSetInterfaceLock()) {

                if (this.tableOptionsMenuPopup != null) {
                    this.tableOptionsMenuPopup.dismiss();
                    this.tableOptionsMenuPopup = null;
                }

                Bundle bundle = new Bundle();
                // The dialog reads the table number from its arguments under the key
                // "TABLE_NUMBER".
                bundle.putInt("TABLE_NUMBER", iTableNumber);

                this.tableOptionsMenuPopup = new TableOptionsMenuDialogFragment();
                this.tableOptionsMenuPopup.setListener(this);
                this.tableOptionsMenuPopup.setArguments(bundle);
                this.tableOptionsMenuPopup.show(getSupportFragmentManager(), "");
                clearInterfaceLock();
                iReturn = 0;
            }
        } catch(Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return iReturn;
    }

    /* implementation of CmdShowTablesOverviewInterface */

    @Override
    public void CmdShowTablesOverview_on_Click() {
        if (tryAndSetInterfaceLock()) {
            clearInterfaceLock();
        }

    }

    /* ** loadLoginScreen ** */
    private int loadLoginScreen() {
        try {
            // Leaving for the login screen finishes this activity, so it is not kept behind.
            mainViewPagerAdapter.clearInputFields();
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivityForResult(intent, 0);
            finish();
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return 0;
    }

    // GetTableInfoInterface Methods:

    @Override
    public void GetTableInfoProgressUpdate(TableInfo ThisTableInfo) {
        // The next TableInfo is received:
        try {
            // Each TableInfo streamed by the task is stored in SettingsDatabase; the prepare
            // methods later read it back by table number.
            SettingsDatabase.INSTANCE.addTableInfo(ThisTableInfo);
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    // PolledFragmentForInputInterface Methods:
    @Override
    public void PolledTabFragmentForInput_onComplete(int iCurrentTabFragment,
                                                     String strInput) {
    }

    /**
     * ** selectTable **
     *
     * @throws Exception
     */
    private synchronized int selectTable(int iTableNumber) throws Exception  {

        try {
            // Stores the number for the later prepare methods. Only the upper bound is checked:
            // with a highest allowed number of 200, input 250 returns -1 and no task is started.
            // Exceptions are logged and rethrown so the caller's catch releases the lock.
            this.iTableNumber = iTableNumber;
            Engine = new Engine();

            if(this.iTableNumber > SettingsDatabase.INSTANCE.GetHighestAllowedTableNr()){
                return -1;
            }

            // The latest table number is recorded only for numbers that pass the bound check.
            SettingsDatabase.INSTANCE.setLatestTableNumber(iTableNumber);

            // Now start the task to download from the server:
            if(tskGetTableInfo != null) {
                // The old task's listener is cleared before cancelling, so a result it still
                // delivers does not reach this activity.
                tskGetTableInfo.clearEventListener();
                tskGetTableInfo.cancel(true);
            }
            tskGetTableInfo = new GetTableInfoAsyncTask(this);
            tskGetTableInfo.execute(this.iTableNumber);
            return 0;

        }catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            throw E;
        }
    }

    public void prepareToLoadSplitOrderScreen() {
        try {
            // Checks run in order: table info exists, employee may split, VAT-inclusive order,
            // table has an order. The lock was already released by GetTableInfoAttemptCompleted,
            // so the toast branches leave it alone.
            TableInfo tableInfo = SettingsDatabase.INSTANCE.getTableInfoByTableNr(iTableNumber);

            if (tableInfo == null) {
                // A missing TableInfo is treated as an error: it is logged and the error animation
                // plays on the pay button.
                throw new Exception();
            }
            if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToSplit()) {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.employee_is_not_allowed_to_split_order), getApplicationContext());
            }
            else if (!(tableInfo.getVatMethod().getVatMethodType() == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)) {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.only_orders_with_vat_inclusive_mode_can_be_edited), getApplicationContext());
            }
            else if (!(tableInfo.getOrderId().length() != 0) && !(tableInfo.getOrderedItemsCount() > 0)) {
                if(bIsSplitOrder) { reloadScreen(); }
                else {
                    SettingsDatabase.INSTANCE.showToast(getString(R.string.table_has_no_order), getApplicationContext());
                }
            }
            else {

                // Clear buffer
                SettingsDatabase.INSTANCE.getOrderBuffer().clearOrderBuff();
                // The buffer is reset and refilled from the fetched table before the current table
                // is set and the split screen opened.
                SettingsDatabase.INSTANCE.copyTableInfo2OrderBuffer(iTableNumber);

                SettingsDatabase.INSTANCE.setCurrentTableNumber(iTableNumber);
                loadSplitOrderScreen();
            }
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
            try {
                //Show error animation:
                Animation animError = AnimationUtils.loadAnimation(this, R.anim.emptytable_nopayment_error);
                cmdPay.clearAnimation();
                cmdPay.startAnimation(animError);
            } catch (Exception EE) {
                SettingsDatabase.INSTANCE.logStacktrace(EE);
            }

            // Besides the log, the exception is also written to standard output.
            System.out.println("Exception in TableGroupSelectionScreenActivity->prepareToLoadSplitOrderScreen(): " + E.toString());
        }
    }

    /* ** loadSplitOrderScreen ** */
    private int loadSplitOrderScreen() {
        try {

            // Clears input and finishes this activity after starting the split-order screen.
            mainViewPagerAdapter.clearInputFields();
            Intent intent = new Intent(getApplicationContext(), SplitOrderActivity.class);
            startActivityForResult(intent, 0);
            finish();

        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    public void prepareToLoadPayScreen() {
        try {
            // Same pattern as the split preparation, but the checks run in a different order:
            // permission, empty order, then VAT method; each rejection also releases the lock
            // itself.
            TableInfo tableInfo = SettingsDatabase.INSTANCE.getTableInfoByTableNr(iTableNumber);
            if (tableInfo == null) throw new Exception();

            if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToPay()) {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.employee_is_not_allowed_to_register_payment), getApplicationContext());
                clearInterfaceLock();
            } else if (!(tableInfo.getOrderId().length() != 0) && !(tableInfo.getOrderedItemsCount() > 0)) {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.table_has_no_order), getApplicationContext());
                clearInterfaceLock();
            }
            else if (!(tableInfo.getVatMethod().getVatMethodType() == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)) {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.only_orders_with_vat_inclusive_mode_can_be_edited), getApplicationContext());
                clearInterfaceLock();
            } else {

                // Clear buffer
                SettingsDatabase.INSTANCE.getOrderBuffer().clearOrderBuff();
                // The order buffer is loaded from the fetched table before the pay screen opens.
                SettingsDatabase.INSTANCE.copyTableInfo2OrderBuffer(iTableNumber);

                SettingsDatabase.INSTANCE.setCurrentTableNumber(iTableNumber);
                LoadPayScreen();
            }
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
            try {
                //Show error animation:
                Animation animError = AnimationUtils.loadAnimation(this, R.anim.emptytable_nopayment_error);
                cmdPay.clearAnimation();
                cmdPay.startAnimation(animError);
            } catch (Exception EE) {
                SettingsDatabase.INSTANCE.logStacktrace(EE);
            }
            System.out.println("Exception in TableGroupSelectionScreenActivity->prepareToLoadPayScreen(): " + E.toString());
        }
    }

    public int LoadPayScreen() {
        try {
            // The pay screen opens with FLAG_ACTIVITY_CLEAR_TOP and this activity is finished.
            mainViewPagerAdapter.clearInputFields();
            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    public void checkUnknownTableAction(){
        SettingsDatabase.INSTANCE.addStopwatchTime("checkUnknownTableAction START");
        // The terminal's unknown-table setting decides: BLOCK stops with a toast when the table is
        // not on the map, WARNING asks for confirmation, and any other setting continues directly.
        if(SettingsDatabase.INSTANCE.getTerminalSettings().getUnknownTableAction() == TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_BLOCK){
            boolean bTableIsInList = SettingsDatabase.INSTANCE.isTableInList(iTableNumber);
            if(!bTableIsInList) {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.table_not_on_map), getApplicationContext());
                clearInterfaceLock();
            } else {
                prepareToLoadArticleScreen();
            }
        }
        else if(SettingsDatabase.INSTANCE.getTerminalSettings().getUnknownTableAction() == TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_WARNING){
            boolean bTableIsInList = SettingsDatabase.INSTANCE.isTableInList(iTableNumber);
            if(!bTableIsInList) {
                // Are you sure you want to continue?
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked
                                prepareToLoadArticleScreen();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                clearInterfaceLock();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.warning_table_not_on_map_continue))
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false);
                builder.show();
            } else {
                prepareToLoadArticleScreen();
            }
        }
        else {
            prepareToLoadArticleScreen();
        }
    }

    public void prepareToLoadArticleScreen() {
        SettingsDatabase.INSTANCE.addStopwatchTime("prepareToLoadArticleScreen START");
        try {
            // Requires a VAT-inclusive order. An empty table opens directly, an occupied table
            // opens directly unless isStelTafelBezetVraag is set, and otherwise a confirmation
            // dialog decides.
            TableInfo tableInfo = SettingsDatabase.INSTANCE.getTableInfoByTableNr(iTableNumber);
            if (tableInfo == null) { throw new Exception("tableInfo == null"); }
            if (!(tableInfo.getVatMethod().getVatMethodType() == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)) {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.only_orders_with_vat_inclusive_mode_can_be_edited), getApplicationContext());
                clearInterfaceLock();
            }
            else if ( (tableInfo.getOrderId().length() <= 0) && (tableInfo.getOrderedItemsCount() <= 0)) {
                SettingsDatabase.INSTANCE.setCurrentTableNumber(iTableNumber);

                // Clear buffer
                SettingsDatabase.INSTANCE.getOrderBuffer().clearOrderBuff();
                SettingsDatabase.INSTANCE.copyTableInfo2OrderBuffer(iTableNumber);

                loadArticleScreen();
                finish();
            }
            else if(!SettingsDatabase.INSTANCE.isStelTafelBezetVraag()){
                SettingsDatabase.INSTANCE.setCurrentTableNumber(iTableNumber);

                // Clear buffer
                SettingsDatabase.INSTANCE.getOrderBuffer().clearOrderBuff();
                // Stopwatch marks around the buffer copy record how long it takes.
                SettingsDatabase.INSTANCE.addStopwatchTime("pre copyTableInfo2OrderBuffer");
                SettingsDatabase.INSTANCE.copyTableInfo2OrderBuffer(iTableNumber);
                SettingsDatabase.INSTANCE.addStopwatchTime("post copyTableInfo2OrderBuffer");

                loadArticleScreen();
                finish();

                clearInterfaceLock();
            }
            else {
                // Are you sure you want to continue?
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes repeats the direct-open steps: set the table, refill the buffer,
                        // open the article screen.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                SettingsDatabase.INSTANCE.setCurrentTableNumber(iTableNumber);

                                // Clear buffer
                                SettingsDatabase.INSTANCE.getOrderBuffer().clearOrderBuff();
                                SettingsDatabase.INSTANCE.copyTableInfo2OrderBuffer(iTableNumber);

                                loadArticleScreen();
                                finish();

                                clearInterfaceLock();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                clearInterfaceLock();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The question combines the table-taken text and the continue text on two lines.
                builder.setMessage(getString(R.string.this_table_is_already_taken) + "\n" + getString(R.string.continue_question))
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false);
                builder.show();
            }
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

    }


    @Override
    public void GetTableInfoAttemptCompleted(int result) {

        SettingsDatabase.INSTANCE.addStopwatchTime("GetTableInfoAttemptCompleted START");

        // The lock is released before routing, so the prepare methods start unlocked and only show
        // toasts or navigate.
        clearInterfaceLock();
        try {
            if (result < 0) {
                // A negative result shows the server's queued message or the default text; in
                // split mode the screen is restarted as well.
                String toastText = SettingsDatabase.INSTANCE.getNextToastMessage();
                if(toastText.length() == 0){ toastText = getString(R.string.failure_while_ready_order); }
                SettingsDatabase.INSTANCE.showToast(toastText, getApplicationContext());

                if (bIsSplitOrder) { reloadScreen(); }

            } else {
                // LastActivatedScreenButton holds one value, so at most one of the three routes
                // runs.
                if (LastActivatedScreenButton == eScreenButtons.cmdSplit) {
                    prepareToLoadSplitOrderScreen();
                }
                if (LastActivatedScreenButton == eScreenButtons.cmdPay) {
                    // Now the tableInfo is fully loaded, the pay-screen can be shown:
                    prepareToLoadPayScreen();
                }
                if (LastActivatedScreenButton == eScreenButtons.cmdOrder) {
                    // Now the tableInfo is fully loaded, the article screen can be shown:
                    checkUnknownTableAction();
                }
            }
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    private int loadArticleScreen() {
        SettingsDatabase.INSTANCE.addStopwatchTime("loadArticleScreen START");
        try {
            mainViewPagerAdapter.clearInputFields();
            // Article groups are reset to their defaults before the article screen opens.
            SettingsDatabase.INSTANCE.resetToDefaultGroups();
            Intent intent = new Intent(getApplicationContext(), ArticleSelectionScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        clearInterfaceLock();
        return 0;
    }

    @Override
    public void TI_onTabLoaded() {
        // The lock is released each time a tab reports that it has loaded.
        clearInterfaceLock();
    }

    @Override
    public void TableSelectionFragment_cmdTableOptionsMenu_onClick(int iTableNumber) {
        cmdTableOptionsMenu_onClick(iTableNumber);
    }

    @Override
    public void TableSelectionFragment_cmdLogoff_onClick() {
        loadLoginScreen();
    }

    @Override
    public void TableSelectionFragment_cmdTable_onClick(boolean go_to_order_overview) {
        cmdOrder_onClick(go_to_order_overview);
    }

    /**
     * Latest text of the table-number field, updated on every change and parsed by the button
     * handlers; null before the first change, which the handlers report as no table chosen.
     */
    String strTableSelectionFragment_Input;
    @Override
    public void TableSelectionFragment_txtTableNr_onChanged(String strValue) {
        strTableSelectionFragment_Input = strValue;
    }

    @Override
    public void TableSelectionFragment_updateTableList() {
        // Refreshes the fragment at index 0 of the pager.
        mainViewPagerAdapter.updateFragment(0);
    }

    @Override
    protected void toggleLockInterfaceFragments(boolean locked, View viewDontLockThisView) {
        super.toggleLockInterfaceFragments(locked, viewDontLockThisView);

        // When unlocking, an unfinished lookup is detached and cancelled so its completion cannot
        // act after the user has regained control.
        if(!locked){
            if(tskGetTableInfo != null && tskGetTableInfo.getStatus() != AsyncTask.Status.FINISHED){
                tskGetTableInfo.clearEventListener();
                tskGetTableInfo.cancel(true);
                tskGetTableInfo = null;
            }
        }

        // Buttons are touched only once cmdOrder has been found in onInitialized; earlier calls
        // would find null. The view passed in stays enabled, and all other buttons follow the lock
        // state.
        if(cmdOrder != null) {
            if(viewDontLockThisView == cmdOrder){ cmdOrder.setEnabled(true); }
            else{ cmdOrder.setEnabled(!locked); }

            if(viewDontLockThisView == cmdSplit){ cmdSplit.setEnabled(true); }
            else{ cmdSplit.setEnabled(!locked); }

            if(viewDontLockThisView == cmdPay){ cmdPay.setEnabled(true); }
            else{ cmdPay.setEnabled(!locked); }

            if(viewDontLockThisView == cmdBack){ cmdBack.setEnabled(true); }
            else{ cmdBack.setEnabled(!locked); }

            if(viewDontLockThisView == cmdConfirmSplit){ cmdConfirmSplit.setEnabled(true); }
            else{ cmdConfirmSplit.setEnabled(!locked); }
        }
    }
}
