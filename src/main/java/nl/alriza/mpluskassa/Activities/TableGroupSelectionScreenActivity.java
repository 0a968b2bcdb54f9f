/*
 * Lets an employee pick a table and then order, pay, split or open table options for it. When
 * launched with the isSplitOrder extra, it instead lets the employee pick a target table and
 * returns it to the caller. Each action button reads the fragment's typed table number and fills
 * in a sub-table number when SettingsDatabase can supply one. It then takes the interface lock,
 * records the action in lastActivatedScreenButton and starts a GetTableInfoAsyncTask, whose result
 * reaches tableInfoLoaded; that method releases the lock and dispatches to the ordering, payment,
 * split or options flow. When the sub-table is still unknown, sub-table selection mode hides the
 * action bars and lets the fragment report the chosen table through
 * TableSelectionFragment_txtTableNr_onChanged, which resumes the pending action.
 */
package nl.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import nl.alriza.mpluskassa.CustomWidgets.CustomButton;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.DialogFragments.TableOptionsMenuDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.Engine;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.FragmentPagerAdapters.TableGroupSelectionScreen_MainViewPagerAdapter;
import nl.alriza.mpluskassa.Fragments.TableSelectionFragment;
import nl.alriza.mpluskassa.Interfaces.CmdShowTablesOverviewInterface;
import nl.alriza.mpluskassa.Interfaces.IGetTableInfo;
import nl.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import nl.alriza.mpluskassa.Interfaces.TabInterfaceInterface;
import nl.alriza.mpluskassa.Interfaces.TableSelectionFragmentInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.TerminalSettings;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetTableInfoAsyncTask;
import nl.alriza.mpluskassa.tables.TableNumber;

/**
 * Shared state lives in SettingsDatabase.INSTANCE: the current employee, the order buffer, the
 * current and latest table number, and cached table info. This activity keeps only the pending
 * action, whether it is in split or sub-table mode, and the running lookup task.
 */
public class TableGroupSelectionScreenActivity extends CustomFragmentActivity implements CmdShowTablesOverviewInterface, PolledFragmentForInputInterface, TabInterfaceInterface, TableSelectionFragmentInterface {
    /**
     * Action waiting for table info or for a sub-table choice; cmdNull means none. tableInfoLoaded
     * and TableSelectionFragment_txtTableNr_onChanged both branch on it, and updateTitle switches
     * on it during sub-table selection.
     */
    eScreenButtons lastActivatedScreenButton;
    private CustomButton cmdPay;
    private CustomButton cmdOrder;
    private CustomButton cmdSplit;
    private CustomButton cmdDirectOrderAndPay;
    /**
     * Longest caption length seen so far across the order, pay and split captions; setCaptions
     * only ever raises it.
     */
    private int iMaxButtonTextLength;
    /**
     * Set once from the launching intent; true means this screen picks a target table for a split
     * and hands it back through setResult instead of opening other screens.
     */
    private boolean isSplitOrder;
    /**
     * True between subTableSelectionStart and subTableSelectionFinished, while the fragment lists
     * the sub-tables of one table and the action bars are hidden.
     */
    private boolean inSubTableSelection;
    private TableGroupSelectionScreen_MainViewPagerAdapter mainViewPagerAdapter;
    /**
     * The only lookup whose result may still be delivered; selectTable and
     * toggleLockInterfaceFragments clear its listener and cancel it before replacing or dropping
     * it.
     */
    private GetTableInfoAsyncTask tskGetTableInfo;
    /**
     * Kept so a new options popup can dismiss the previous one first.
     */
    private TableOptionsMenuDialogFragment optionsPopup;
    private CustomButton cmdBack;
    private CustomButton cmdConfirmSplit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Without extras the screen falls back to normal table selection.
            if ((getIntent() != null) && (getIntent().getExtras() != null))
                isSplitOrder = getIntent().getExtras().getBoolean("isSplitOrder", false);
            else isSplitOrder = false;

            inSubTableSelection = false;
            iMaxButtonTextLength = 0;
            // taskGetAllDataFromServer, isPaused and databaseLocked are inherited fields, reset
            // here before any view exists.
            taskGetAllDataFromServer = null;
            isPaused = false;
            databaseLocked = false;

            setContentView(R.layout.activity_tablegroup_selection_screen);

            //region set adapter
            ViewPager mainViewPager = findViewById(R.id.ActSelect_TG_MainViewPager);
            // The adapter reference is kept because every handler reaches the table selection
            // fragment through getSelectTable_Fragment.
            mainViewPager.setAdapter(mainViewPagerAdapter = new TableGroupSelectionScreen_MainViewPagerAdapter(getSupportFragmentManager()));
            SettingsDatabase.INSTANCE.showSwipeHint(0, mainViewPagerAdapter.getCount());
            //endregion

            cmdOrder = findViewById(R.id.ActSelectTG_cmdOrder);
            // Each action button routes both click kinds to one handler; the long click passes
            // true for isLongClick, which selectTable hands on to GetTableInfoAsyncTask.
            cmdOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdOrder_onClick(false, false);
                }
            });
            cmdOrder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    cmdOrder_onClick(false, true);
                    // Returning true consumes the long click, so the plain click listener does not
                    // fire as well.
                    return true;
                }
            });

            cmdDirectOrderAndPay = findViewById(R.id.ActSelectTG_cmdDirectOrderAndPay);
            cmdDirectOrderAndPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdDirectOrderAndPay_onClick(false);
                }
            });
            cmdDirectOrderAndPay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    cmdDirectOrderAndPay_onClick(true);
                    return true;
                }
            });

            cmdSplit = findViewById(R.id.ActSelectTG_cmdSplit);
            cmdSplit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdSplit_onClick(false);
                }
            });
            cmdSplit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    cmdSplit_onClick(true);
                    return true;
                }
            });

            cmdPay = findViewById(R.id.ActSelectTG_cmdPay);
            cmdPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdPay_onClick(false);
                }
            });
            cmdPay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    cmdPay_onClick(true);
                    return true;
                }
            });

            // Back and confirm sit in the split-mode bar, which is shown only when isSplitOrder is
            // true.
            cmdBack = findViewById(R.id.ActSelectTG_cmdBack);
            cmdBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdBackToSplit_onClick();
                }
            });

            cmdConfirmSplit = findViewById(R.id.ActSelectTG_cmdConfirmSplit);
            cmdConfirmSplit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdConfirmSplit_onClick();
                }
            });
        } catch (Exception ex) {
            // Any failure during setup is logged and swallowed, so super.onCreate below still
            // runs.
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        // super.onCreate is called last, after the views and listeners above exist.
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the title from the mode. Split mode names the source table held in the order buffer.
     * Sub-table mode asks which sub-table of the typed table the pending action targets. Otherwise
     * the title shows the employee's name. The text goes through getProgramTitle before setTitle.
     */
    private void updateTitle() {
        String title = null;
        if (isSplitOrder) {
            OrderBuffer ob = SettingsDatabase.INSTANCE.getOrderBuffer();
            title = String.format(getString(R.string.split_table_x_to_table), ob.getTableNumber().toString());
        } else if (inSubTableSelection) {
            TableNumber tf = mainViewPagerAdapter.getSelectTable_Fragment().getTableNumber();
            // This switch is only reached in sub-table mode, where subTableSelectionStart has
            // already set lastActivatedScreenButton. Values without a case, such as
            // cmdTableOptionsMenu or cmdDirectOrderAndPay, leave title null, so the title is not
            // changed.
            switch (lastActivatedScreenButton) {
                case cmdNull:
                    title = SettingsDatabase.INSTANCE.getCurrentEmployee().getName();
                    break;
                case cmdOrder:
                    title = String.format(getString(R.string.order_subtable_question), tf);
                    break;
                case cmdPay:
                    title = String.format(getString(R.string.pay_subtable_question), tf);
                    break;
                case cmdSplit:
                    title = String.format(getString(R.string.split_subtable_question), tf);
                    break;
                // These actions keep the current title as it is.
                case cmdLogOff:
                    return;
                case cmdPrintPiece:
                    return;
                case cmdPrintReceipt:
                    return;
                case cmdConfirmSplit:
                    return;
            }
        } else {
            title = SettingsDatabase.INSTANCE.getCurrentEmployee().getName();
        }
        // A null or empty title skips setTitle, so the previous title stays.
        if ((title != null) && (!title.isEmpty())) {
            title = SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), title);
            setTitle(title);
        }
    }

    @Override
    protected int onInitialized() {
        try {
            LinearLayout topButtonBar = findViewById(R.id.ActSelect_TG_TopButtonBar);
            LinearLayout topButtonBarSplit = findViewById(R.id.ActSelect_TG_TopButtonBarSplit);
            if (isSplitOrder) {
                topButtonBar.setVisibility(View.GONE);
                topButtonBarSplit.setVisibility(View.VISIBLE);
            } else {
                topButtonBar.setVisibility(View.VISIBLE);
                topButtonBarSplit.setVisibility(View.GONE);
                SettingsDatabase.INSTANCE.setCurrentTableNumber(TableNumber.NULL);
            }
            // updateTitle runs before lastActivatedScreenButton is set; inSubTableSelection is
            // still false here, so its switch is skipped.
            updateTitle();
            // Starts as if no table number is typed, so the direct order-and-pay button shows if
            // the terminal settings allow it.
            updateButtons(true);
            lastActivatedScreenButton = eScreenButtons.cmdNull;
            setCaptions();

            // Persists general settings through Engine on each initialization.
            Engine engine = new Engine();
            engine.saveGeneralSettings(this);
            return -1;
        } catch (Exception ex) {

            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return 0;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (mainViewPagerAdapter != null) {
            mainViewPagerAdapter.getSelectTable_Fragment().handleIntent(intent);
        }
    }

    /**
     * Takes the longest of the order, pay and split captions and applies it as the text width of
     * the order and pay buttons, with one line each. For captions of 5, 7 and 4 characters, both
     * buttons get width 7. The split button is not sized here.
     */
    private void setCaptions() {
        try {
            int maxLength;
            String caption1 = getResources().getString(R.string.select_TG_act_OrderCaptioncat1);
            iMaxButtonTextLength = Math.max(iMaxButtonTextLength, caption1.length());

            caption1 = getResources().getString(R.string.select_TG_act_Paycat1);
            cmdPay = findViewById(R.id.ActSelectTG_cmdPay);
            iMaxButtonTextLength = Math.max(iMaxButtonTextLength, caption1.length());

            caption1 = getResources().getString(R.string.select_TG_act_Splitcat1);
            iMaxButtonTextLength = Math.max(iMaxButtonTextLength, caption1.length());

            maxLength = iMaxButtonTextLength;
            cmdOrder.setiMaxTextLengthX(maxLength);
            cmdOrder.setMaxTextLengthY(1);

            maxLength = iMaxButtonTextLength;
            cmdPay.setiMaxTextLengthX(maxLength);
            cmdPay.setMaxTextLengthY(1);
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPaused is false after onCreate, so the first resume skips this; captions are
        // recomputed only on returning from a pause.
        if (isPaused) setCaptions();
        isPaused = false;
    }

    @Override
    public void onBackPressed() {
        try {
            mainViewPagerAdapter.clearInputFields();
            subTableSelectionFinished();
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        if (isSplitOrder)
            cmdBackToSplit_onClick();
        else super.onBackPressed();
    }

    private void cmdBackToSplit_onClick() {
        // Tells the launching screen that no target table was chosen.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * In split mode, returns the chosen table in the tableNumber extra with RESULT_OK. If only the
     * main number is known and no sub-table number can be filled in, it enters sub-table selection
     * tagged cmdConfirmSplit. TableSelectionFragment_txtTableNr_onChanged then returns the result
     * once a complete number is picked.
     */
    private void cmdConfirmSplit_onClick() {
        try {
            TableSelectionFragment fr = mainViewPagerAdapter.getSelectTable_Fragment();
            if (fr != null) {
                TableNumber tf = fr.getTableNumber();
                // Same completion as vulOnvolledigTafelNrAan: for table 12 with no sub number, a
                // sub number of 2 from getSingleSubTafelNr gives table 12 sub 2, while 0 leaves it
                // incomplete.
                if (!tf.isOk() && tf.getTafelNr() > 0) {
                    int subNr = SettingsDatabase.INSTANCE.getSingleSubTafelNr(tf.getTafelNr());
                    if (subNr > 0) {
                        tf = new TableNumber(tf.getTafelNr(), subNr);
                    }
                }
                if (tf.isOk()) {
                    Intent intent = new Intent();
                    intent.putExtra("tableNumber", tf);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A main number of 0 or less does nothing.
                    if (tf.getTafelNr() > 0) {
                        subTableSelectionStart(eScreenButtons.cmdConfirmSplit, tf.getTafelNr());
                        fr.selectBetweenTableListAndNumPad(true, tf.getTafelNr());
                    }
                }
            }
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * Resets input and sub-table mode, then restarts this activity with FLAG_ACTIVITY_CLEAR_TOP
     * and finishes this instance.
     */
    private void reloadScreen() {
        mainViewPagerAdapter.clearInputFields();
        subTableSelectionFinished();
        // this will ensure to stay on this activity, and bring it to front if it is behind the activity on the stack
        Intent intent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Split action. A complete number starts a lookup whose result reaches
     * prepareToLoadSplitOrderScreen through tableInfoLoaded. An incomplete number with a positive
     * main number opens sub-table selection for cmdSplit.
     */
    private void cmdSplit_onClick(boolean isLongClick) {
        try {
            TableSelectionFragment fr = mainViewPagerAdapter.getSelectTable_Fragment();
            if (fr != null) {
                TableNumber tf = vulOnvolledigTafelNrAan(fr.getTableNumber());

                if (tf.isOk()) {
                    // The lock is taken with cmdSplit, so toggleLockInterfaceFragments keeps only
                    // that button enabled; if another action holds the lock, the click is ignored.
                    if (tryAndSetInterfaceLock(cmdSplit)) {

                        lastActivatedScreenButton = eScreenButtons.cmdSplit;
                        // The lock stays held while the lookup runs and is released by
                        // tableInfoLoaded; it is released here only when selectTable refused the
                        // number.
                        if (!selectTable(tf, isLongClick, false))
                            clearInterfaceLock();
                    }
                } else {
                    if (tf.getTafelNr() > 0) { //vul subnummer in m.b.v. lijst.
                        subTableSelectionStart(eScreenButtons.cmdSplit, tf.getTafelNr());
                        fr.selectBetweenTableListAndNumPad(true, tf.getTafelNr());
                    }
                }
            }
        } catch (Exception ex) {
            // Releases the lock on any exception, including one rethrown by selectTable.
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * Pay action, with the same flow as the split action but dispatching to
     * prepareToLoadPayScreen.
     */
    private void cmdPay_onClick(boolean isLongClick) {
        try {
            TableSelectionFragment fr = mainViewPagerAdapter.getSelectTable_Fragment();
            if (fr != null) {
                TableNumber tf = vulOnvolledigTafelNrAan(fr.getTableNumber());
                if (tf.isOk()) {
                    if (tryAndSetInterfaceLock(cmdPay)) {

                        lastActivatedScreenButton = eScreenButtons.cmdPay;
                        if (!selectTable(tf, isLongClick, false))
                            clearInterfaceLock();
                    }
                } else {
                    if (tf.getTafelNr() > 0) { //vul subnummer in m.b.v. lijst.
                        subTableSelectionStart(eScreenButtons.cmdPay, tf.getTafelNr());
                        fr.selectBetweenTableListAndNumPad(true, tf.getTafelNr());
                    }
                }
            }
        } catch (Exception ex) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * Completes a table number that has a positive main number but no valid sub number, using the
     * sub number SettingsDatabase returns when it is positive. Otherwise the number comes back
     * unchanged, and the caller decides whether to start sub-table selection.
     */
    private TableNumber vulOnvolledigTafelNrAan(TableNumber tf) {
        if (!tf.isOk() && tf.getTafelNr() > 0) { //vul subnummer zo mogelijk automatisch in m.b.v. lijst.
            int subNr = SettingsDatabase.INSTANCE.getSingleSubTafelNr(tf.getTafelNr());
            if (subNr > 0) {
                tf = new TableNumber(tf.getTafelNr(), subNr);
            }
        }
        return tf;
    }

    /**
     * Hiding hides both bars; showing picks the bar matching isSplitOrder, as onInitialized does.
     */
    private void setActionButtonsVisible(boolean visible) {
        LinearLayout topButtonBar = findViewById(R.id.ActSelect_TG_TopButtonBar);
        LinearLayout topButtonBarSplit = findViewById(R.id.ActSelect_TG_TopButtonBarSplit);
        if (visible) {
            if (isSplitOrder) {
                topButtonBar.setVisibility(View.GONE);
                topButtonBarSplit.setVisibility(View.VISIBLE);
            } else {
                topButtonBar.setVisibility(View.VISIBLE);
                topButtonBarSplit.setVisibility(View.GONE);
            }
        } else {
            topButtonBar.setVisibility(View.GONE);
            topButtonBarSplit.setVisibility(View.GONE);
        }
    }

    /**
     * Order action, also used for a table tap from the fragment; goToOrderOverview travels through
     * selectTable to the lookup callback.
     */
    private void cmdOrder_onClick(boolean goToOrderOverview, boolean isLongClick) {
        try {
            TableSelectionFragment fr = mainViewPagerAdapter.getSelectTable_Fragment();
            if (fr != null) {
                TableNumber tf = vulOnvolledigTafelNrAan(fr.getTableNumber());

                if (tf.isOk()) {
                    if (tryAndSetInterfaceLock(cmdOrder)) {

                        lastActivatedScreenButton = eScreenButtons.cmdOrder;
                        if (!selectTable(tf, isLongClick, goToOrderOverview))
                            clearInterfaceLock();
                    }
                } else {
                    // Unlike the pay and split handlers, this one relies on subTableSelectionStart
                    // alone to switch the fragment to the sub-table list.
                    if (tf.getTafelNr() > 0) { //vul subnummer in m.b.v. lijst.
                        subTableSelectionStart(eScreenButtons.cmdOrder, tf.getTafelNr());
                    }
                }
            }
        } catch (Exception ex) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * Uses the terminal's configured direct-payment table and ignores the typed number; if that
     * number is not complete, the click does nothing. The result later goes to
     * prepareToLoadArticleScreen with directPaymentMode true.
     */
    private void cmdDirectOrderAndPay_onClick(boolean isLongClick) {
        try {
            TableNumber tf = SettingsDatabase.INSTANCE.terminalSettings.getDirectPaymentModeTableNumber();

            if (tf.isOk()) {
                if (tryAndSetInterfaceLock(cmdDirectOrderAndPay)) {
                    lastActivatedScreenButton = eScreenButtons.cmdDirectOrderAndPay;
                    if (!selectTable(tf, isLongClick, false))
                        clearInterfaceLock();
                }
            }
        } catch (Exception ex) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * Takes the lock only while replacing the popup, dismissing any previous popup first so at
     * most one is tracked. When called from tableInfoLoaded, the lock was already released there,
     * so it can be taken here.
     */
    private void openTableOptionsPopup(TableNumber tafelNr) {
        if (!tryAndSetInterfaceLock()) return;
        if (optionsPopup != null) {
            optionsPopup.dismiss();
            optionsPopup = null;
        }

        optionsPopup = new TableOptionsMenuDialogFragment();
        optionsPopup.setListener(this);
        // The popup receives the main and sub numbers separately under these argument keys.
        optionsPopup.setArgument("TABLE_NUMBER", tafelNr.getTafelNr());
        optionsPopup.setArgument("TABLE_SUB_NUMBER", tafelNr.getTafelSubNr());
        optionsPopup.show(getSupportFragmentManager(), null);
        clearInterfaceLock();
    }

    /**
     * Table 0 opens options directly even though it is not a complete number. A positive
     * incomplete number goes through sub-table selection tagged cmdTableOptionsMenu, and a
     * negative one does nothing.
     */
    public void btnTableOptionsMenu_onClick() {
        try {
            TableSelectionFragment fr = mainViewPagerAdapter.getSelectTable_Fragment();
            if (fr != null) {
                TableNumber tf = vulOnvolledigTafelNrAan(fr.getTableNumber());

                if (tf.isOk() || tf.getTafelNr() == 0) {
                    // Allow opening table options popup for table 0
                    openTableOptionsPopup(tf);
                } else {
                    if (tf.getTafelNr() > 0) { //vul subnummer in m.b.v. lijst.
                        subTableSelectionStart(eScreenButtons.cmdTableOptionsMenu, tf.getTafelNr());
                    }
                }
            }
        } catch (Exception ex) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    @Override
    public void btnShowTablesOverview_onClick() {
        // Takes and immediately releases the lock; while another action holds it, the call returns
        // at once.
        if (!tryAndSetInterfaceLock()) return;
        clearInterfaceLock();
    }

    /**
     * Leaves for the login screen: clears input, stops the message-checking thread in
     * SettingsDatabase, then finishes this screen.
     */
    private void loadLoginActivity() {
        try {
            mainViewPagerAdapter.clearInputFields();
            subTableSelectionFinished();
            SettingsDatabase.INSTANCE.stopCheckingForMessagesThread();
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivityForResult(intent, 0);
            finish();
        } catch (Exception exc) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(exc);
        }
    }

    /**
     * Checks in order that cached table info exists, that the employee may split, that the order
     * is VAT inclusive and that the table has an order; each failure shows a toast or returns
     * silently. Only then is the order buffer loaded and the current table set before
     * SplitOrderActivity starts.
     */
    public void prepareToLoadSplitOrderScreen(TableNumber tableNumber) {
        try {
            // Outside sub-table mode the pending action is cleared here; in sub-table mode,
            // subTableSelectionFinished clears it later.
            if (!inSubTableSelection) lastActivatedScreenButton = eScreenButtons.cmdNull;
            TableInfo tableInfo = SettingsDatabase.INSTANCE.getTableInfoByTableNumber(tableNumber);
            if (tableInfo == null) return;
            if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToSplit()) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_is_not_allowed_to_split_order));
                return;
            }

            // Because VAT is checked before emptiness here, an empty table that is not VAT
            // inclusive gets the VAT message, whereas prepareToLoadPayScreen reports it as having
            // no order.
            if (tableInfo.getVatMethod() != VatMethod.VAT_METHOD_INCLUSIVE) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.only_orders_with_vat_inclusive_mode_can_be_edited));
                return;
            } else if ((tableInfo.getOrderId().length() == 0) && (tableInfo.getArticleOrderedCount() <= 0)) {
                if (isSplitOrder)
                    reloadScreen();
                else
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.table_has_no_order));
                return;
            }
            SettingsDatabase.INSTANCE.getOrderBuffer().loadFromTableInfo(tableInfo);
            SettingsDatabase.INSTANCE.setCurrentTableNumber(tableNumber);
            loadSplitOrderScreen();
        } catch (Exception exc) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(exc);
            try {
                // Plays the error animation on the pay button to signal the failure.
                Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.emptytable_nopayment_error);
                cmdPay.clearAnimation();
                cmdPay.startAnimation(animationFadeOut);
            } catch (Exception ex2) {
                SettingsDatabase.INSTANCE.logStacktrace(ex2);
            }
            System.out.println("Exception in TableGroupSelectionScreenActivity->prepareToLoadSplitOrderScreen(): " + exc.toString());
        }
    }

    /**
     * Starts SplitOrderActivity for a result without finishing, so this screen stays beneath it.
     */
    private void loadSplitOrderScreen() {
        try {
            mainViewPagerAdapter.clearInputFields();
            subTableSelectionFinished();
            Intent intent = new Intent(getApplicationContext(), SplitOrderActivity.class);
            startActivityForResult(intent, 0);
        } catch (Exception exc) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(exc);
        }
    }

    /**
     * Starts an asynchronous lookup for a complete table number no higher than the highest allowed
     * number, and returns true only when a lookup was started; callers release the lock on false.
     * Synchronized so that two calls cannot replace tskGetTableInfo at the same time.
     */
    private synchronized boolean selectTable(TableNumber tableNumber, boolean isLongClick, boolean goToOrderOverview) {
        try {
            // Deny table number higher than highest allowed table number
            if (tableNumber.getTafelNr() > SettingsDatabase.INSTANCE.getHighestAllowedTableNr()) {
                return false;
            }
            // Deny entering new orders using invalid table number
            if (tableNumber.isOk()) {
                SettingsDatabase.INSTANCE.setLatestTableNumber(tableNumber);

                // The previous task's listener is cleared before cancelling, so its result cannot
                // reach tableInfoLoaded after the new request has begun.
                if (tskGetTableInfo != null) {
                    tskGetTableInfo.clearEventListener();
                    tskGetTableInfo.cancel(true);
                }

                // The callback captures goToOrderOverview; the action itself is read from
                // lastActivatedScreenButton when the result arrives.
                tskGetTableInfo = new GetTableInfoAsyncTask(new IGetTableInfo() {
                    @Override
                    public void GetTableInfoAttemptCompleted(TableInfo tableInfo) {
                        tableInfoLoaded(tableInfo, goToOrderOverview);
                    }
                }, isLongClick);

                tskGetTableInfo.execute(tableNumber);
                return true;
            }
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            // Rethrown after logging so that the calling handler's catch releases the lock.
            throw ex;
        }
        return false;
    }

    /**
     * Same checks as the split path, but in the order permission, empty table, VAT; each refusal
     * releases the lock. On success the order buffer is filled and PayActivity opens.
     */
    public void prepareToLoadPayScreen(TableNumber tableNumber) {
        try {
            if (!inSubTableSelection) lastActivatedScreenButton = eScreenButtons.cmdNull;
            TableInfo tableInfo = SettingsDatabase.INSTANCE.getTableInfoByTableNumber(tableNumber);
            // Missing table info is turned into an exception, so the catch releases the lock and
            // plays the error animation.
            if (tableInfo == null) throw new Exception();

            if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToPay()) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_is_not_allowed_to_register_payment), getApplicationContext());
                clearInterfaceLock();
                return;
            } else if ((tableInfo.getOrderId().length() == 0) && (tableInfo.getArticleOrderedCount() <= 0)) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.table_has_no_order), getApplicationContext());
                clearInterfaceLock();
                return;
            } else if (tableInfo.getVatMethod() != VatMethod.VAT_METHOD_INCLUSIVE) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.only_orders_with_vat_inclusive_mode_can_be_edited), getApplicationContext());
                clearInterfaceLock();
                return;
            }
            SettingsDatabase.INSTANCE.getOrderBuffer().loadFromTableInfo(tableInfo);
            SettingsDatabase.INSTANCE.setCurrentTableNumber(tableNumber);
            LoadPayScreen();
        } catch (Exception exc) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(exc);
            try {
                Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.emptytable_nopayment_error);
                cmdPay.clearAnimation();
                cmdPay.startAnimation(animationFadeOut);
            } catch (Exception ex2) {
                SettingsDatabase.INSTANCE.logStacktrace(ex2);
            }
            System.out.println("Exception in TableGroupSelectionScreenActivity->prepareToLoadPayScreen(): " + exc.toString());
        }
    }

    /**
     * Clears input and leaves sub-table mode, then opens PayActivity with FLAG_ACTIVITY_CLEAR_TOP
     * and finishes this screen.
     */
    public void LoadPayScreen() {
        try {
            mainViewPagerAdapter.clearInputFields();
            subTableSelectionFinished();
            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception exc) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(exc);
        }
    }

    /**
     * Applies the terminal's unknown-table policy before ordering. Block refuses tables missing
     * from SettingsDatabase's list, warning asks the user, and any other setting proceeds
     * directly. Every path either reaches prepareToLoadArticleScreen or releases the lock.
     */
    public void checkUnknownTableAction(final TableNumber tableNumber) {
        SettingsDatabase.INSTANCE.addStopwatchTime("checkUnknownTableAction START");
        if (SettingsDatabase.INSTANCE.terminalSettings.getUnknownTableAction() == TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_BLOCK) {
            if (!SettingsDatabase.INSTANCE.isTableInList(tableNumber)) {
                // Deny loading article screen by blocking tables not set up in client
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.table_not_on_map), getApplicationContext());
                clearInterfaceLock();
            } else {
                prepareToLoadArticleScreen(tableNumber);
            }
        } else if (SettingsDatabase.INSTANCE.terminalSettings.getUnknownTableAction() == TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_WARNING) {
            if (!SettingsDatabase.INSTANCE.isTableInList(tableNumber)) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                prepareToLoadArticleScreen(tableNumber);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Negative button clicked
                                clearInterfaceLock();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so it closes only through Yes or No, each handled
                // in the listener above.
                builder.setMessage(getString(R.string.warning_table_not_on_map_continue)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false);
                builder.show();
            } else {
                prepareToLoadArticleScreen(tableNumber);
            }
        } else {
            prepareToLoadArticleScreen(tableNumber);
        }

    }

    /**
     * Normal ordering entry, with no direct payment and no jump to the order overview.
     */
    public void prepareToLoadArticleScreen(TableNumber tableNumber) {
        prepareToLoadArticleScreen(tableNumber, false, false);
    }

    /**
     * Refuses orders that are not VAT inclusive. A table already holding an order opens directly,
     * or, when doStelTafelBezetVraag returns true, only after Yes in a confirmation dialog. An
     * empty table opens directly. Each successful path sets the current table and loads the order
     * buffer before calling loadArticleScreen.
     */
    public void prepareToLoadArticleScreen(final TableNumber tableNumber, final boolean directPaymentMode, final boolean goToOrderOverview) {
        final TableInfo tableInfo = SettingsDatabase.INSTANCE.getTableInfoByTableNumber(tableNumber);
        if (tableInfo == null) return;

        if (tableInfo.getVatMethod() != VatMethod.VAT_METHOD_INCLUSIVE) {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.only_orders_with_vat_inclusive_mode_can_be_edited), getApplicationContext());
            clearInterfaceLock();
            return;
        } else if (!tableInfo.getOrderId().isEmpty() || tableInfo.getArticleOrderedCount() != 0) {
            if (!SettingsDatabase.INSTANCE.doStelTafelBezetVraag()) {
                SettingsDatabase.INSTANCE.setCurrentTableNumber(tableNumber);
                SettingsDatabase.INSTANCE.getOrderBuffer().loadFromTableInfo(tableInfo);

                loadArticleScreen(directPaymentMode, goToOrderOverview);
                finish();

                clearInterfaceLock();
                return;
            }

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            SettingsDatabase.INSTANCE.setCurrentTableNumber(tableNumber);
                            // Table info is read again when Yes is clicked, rather than reusing
                            // the copy captured before the dialog opened.
                            TableInfo currentTableInfo = SettingsDatabase.INSTANCE.getTableInfoByTableNumber(tableNumber);
                            SettingsDatabase.INSTANCE.getOrderBuffer().loadFromTableInfo(currentTableInfo);

                            // This path always passes false for goToOrderOverview.
                            loadArticleScreen(directPaymentMode, false);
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
            builder.setMessage(getString(R.string.this_table_is_already_taken) + "\n" + getString(R.string.continue_question)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false);
            builder.show();
        } else {
            SettingsDatabase.INSTANCE.setCurrentTableNumber(tableNumber);
            SettingsDatabase.INSTANCE.getOrderBuffer().loadFromTableInfo(tableInfo);

            loadArticleScreen(directPaymentMode, goToOrderOverview);
            finish();
        }
    }

    /**
     * Callback from the lookup task. The lock is released first, so the next step can take it
     * again (openTableOptionsPopup) or show a dialog. A null result shows the pending toast text,
     * or a generic failure message, and reloads the screen in split or sub-table mode.
     */
    public void tableInfoLoaded(TableInfo tableInfo, boolean goToOrderOverview) {
        clearInterfaceLock();
        if (tableInfo == null) {
            String message = SettingsDatabase.INSTANCE.getNextToastMessage();
            if (message.isEmpty())
                message = getString(R.string.failure_while_ready_order);
            SettingsDatabase.INSTANCE.showNextToast(message);
            if (isSplitOrder || inSubTableSelection) {
                reloadScreen();
            }
            return;
        }
        // Stores the fresh table info before dispatching; the prepare methods below then fetch
        // table info by number from SettingsDatabase.
        SettingsDatabase.INSTANCE.addTableInfo(tableInfo);
        // cmdNull and cmdConfirmSplit have no case, so for them the result is only stored.
        switch (lastActivatedScreenButton) {
            case cmdDirectOrderAndPay: {
                prepareToLoadArticleScreen(tableInfo.getTableNumber(), true, goToOrderOverview);
                break;
            }
            case cmdOrder: {
                checkUnknownTableAction(tableInfo.getTableNumber());
                break;
            }
            case cmdPay: {
                prepareToLoadPayScreen(tableInfo.getTableNumber());
                break;
            }
            case cmdSplit: {
                prepareToLoadSplitOrderScreen(tableInfo.getTableNumber());
                break;
            }
            // Unlike the other actions, this one stays on this screen, so sub-table mode is ended,
            // the pending action is reset and the fragment's selection and text fields are reset
            // here.
            case cmdTableOptionsMenu: {
                openTableOptionsPopup(tableInfo.getTableNumber());
                subTableSelectionFinished();
                TableSelectionFragment fr = mainViewPagerAdapter.getSelectTable_Fragment();
                lastActivatedScreenButton = eScreenButtons.cmdNull;
                fr.selectBetweenTableListAndNumPad(false, 0);
                fr.clearTextFields();
                break;
            }
        }
    }

    /**
     * Resets the stored button layout's default groups, then opens OrderingActivity with the
     * direct-payment and order-overview flags. The final call releases the lock on both the
     * success and the failure path.
     */
    private void loadArticleScreen(boolean directPaymentMode, boolean goToOrderOverview) {
        SettingsDatabase.INSTANCE.addStopwatchTime("loadArticleScreen START");
        try {
            mainViewPagerAdapter.clearInputFields();
            subTableSelectionFinished();
            SettingsDatabase.INSTANCE.storedButtonLayout.resetDefaultGroups();
            Intent intent = new Intent(getApplicationContext(), OrderingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("directPaymentMode", directPaymentMode);
            intent.putExtra(OrderingActivity.PARAM_GO_TO_ORDER_OVERVIEW_KEY, goToOrderOverview);
            startActivity(intent);
            finish();
        } catch (Exception exc) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(exc);
        }
        clearInterfaceLock();
    }

    @Override
    public void PolledTabFragmentForInput_onComplete(int iId, String text) {
    }

    @Override
    public void TI_onTabLoaded() {
        clearInterfaceLock();
    }

    @Override
    protected void toggleLockInterfaceFragments(boolean lock, View currentView) {
        super.toggleLockInterfaceFragments(lock, currentView);
        // On unlocking, a lookup still running loses its listener and is cancelled, so a late
        // result cannot navigate away once the user can act again.
        if (!lock && tskGetTableInfo != null && tskGetTableInfo.getStatus() != AsyncTask.Status.FINISHED) {
            tskGetTableInfo.clearEventListener();
            tskGetTableInfo.cancel(true);
            tskGetTableInfo = null;
        }
        // The buttons are assigned in onCreate, and this update is skipped while cmdOrder is still
        // null. While locked, only the view that took the lock stays enabled, for example cmdPay
        // during a pay lookup. cmdDirectOrderAndPay is not part of this toggle.
        if (cmdOrder != null) {
            cmdOrder.setEnabled((currentView == cmdOrder) || (!lock));
            cmdSplit.setEnabled((currentView == cmdSplit) || (!lock));
            cmdPay.setEnabled((currentView == cmdPay) || (!lock));
            cmdBack.setEnabled((currentView == cmdBack) || (!lock));
            cmdConfirmSplit.setEnabled((currentView == cmdConfirmSplit) || (!lock));
        }
    }

    @Override
    public void TableSelectionFragment_cmdTableOptionsMenu_onClick() {
        btnTableOptionsMenu_onClick();
    }

    @Override
    public void TableSelectionFragment_cmdLogoff_onClick() {
        loadLoginActivity();
    }

    @Override
    public void TableSelectionFragment_cmdTable_onClick(boolean goToOrderOverview) {
        cmdOrder_onClick(goToOrderOverview, false);
    }

    @Override
    public void TableSelectionFragment_txtTableNr_onChanged(TableNumber tf) {
        if (tf.isOk() && lastActivatedScreenButton == eScreenButtons.cmdConfirmSplit) {
            Intent intent = new Intent();
            intent.putExtra("tableNumber", tf);
            setResult(RESULT_OK, intent);
            finish();
        } else if (tf.isOk() && lastActivatedScreenButton != eScreenButtons.cmdNull && lastActivatedScreenButton != eScreenButtons.cmdDirectOrderAndPay) {
            try {
                selectTable(tf, false, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // An empty or 0 number shows the direct order-and-pay button, if allowed; typing table
            // 5 switches back to order, split and pay.
            updateButtons(tf.getTafelNr() <= 0);
        }
    }

    @Override
    public void TableSelectionFragment_updateTableList() {
        mainViewPagerAdapter.updateFragment(0);
    }

    @Override
    public void TableSelectionFragment_leavingSelectionList() {
        subTableSelectionFinished();
    }

    /**
     * Shows either the direct order-and-pay button alone or the order, split and pay buttons,
     * never both; direct mode needs both the argument and the terminal setting.
     */
    private void updateButtons(boolean allowDirectPayment) {
        if (allowDirectPayment && SettingsDatabase.INSTANCE.terminalSettings.isDirectPaymentModeAllowTableSelection()) {
            cmdDirectOrderAndPay.setVisibility(View.VISIBLE);
            cmdOrder.setVisibility(View.GONE);
            cmdSplit.setVisibility(View.GONE);
            cmdPay.setVisibility(View.GONE);
        } else {
            cmdDirectOrderAndPay.setVisibility(View.GONE);
            cmdOrder.setVisibility(View.VISIBLE);
            cmdSplit.setVisibility(View.VISIBLE);
            cmdPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enters sub-table mode for one table. It hides the action bars, records which action will run
     * once a sub-table is chosen, switches the fragment to that table's list and updates the
     * title.
     */
    private void subTableSelectionStart(eScreenButtons tableScreenButton, int tafelNr) {
        inSubTableSelection = true;
        setActionButtonsVisible(false);
        TableSelectionFragment fr = mainViewPagerAdapter.getSelectTable_Fragment();
        lastActivatedScreenButton = tableScreenButton;
        fr.selectBetweenTableListAndNumPad(true, tafelNr);
        updateTitle();
    }

    /**
     * Leaves sub-table mode and clears the pending action. Every navigation away, reloadScreen and
     * back call this first, so no stale action survives.
     */
    private void subTableSelectionFinished() {
        inSubTableSelection = false;
        setActionButtonsVisible(true);
        lastActivatedScreenButton = eScreenButtons.cmdNull;
        updateTitle();
    }

    /**
     * Actions that a table lookup or a sub-table choice can be waiting on; cmdNull means none is
     * pending.
     */
    enum eScreenButtons {
        cmdNull,
        cmdPay,
        cmdOrder,
        cmdDirectOrderAndPay,
        cmdSplit,
        cmdLogOff,
        cmdPrintPiece,
        cmdPrintReceipt,
        cmdConfirmSplit,
        cmdTableOptionsMenu
    }
}
