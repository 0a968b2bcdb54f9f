/*
 * Lets the user settle the current table's bill, showing the ordered items, the VAT-inclusive
 * total and any amount already prepaid. Stop releases the table and returns to table selection.
 * Cash records a full "CONTANT" payment and sends it through SendPayCommandToServerAsyncTask,
 * whose result arrives in SendPayCashCommandToServer_onComplete. Continue opens
 * PayExtendedActivity. The down-payment button asks for an amount in InputPriceDialogFragment and
 * then opens the same screen flagged as a down payment. The interface lock is taken by each button
 * handler and released in the callback or navigation that ends the action.
 */
package com.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomButton;
import com.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import com.alriza.mpluskassa.Interfaces.SendPayCashCommandToServerInterface;
import com.alriza.mpluskassa.ListViewAdapters.OrderedItemsAdapter;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.VatMethod;
import com.alriza.mpluskassa.ThreadsAndTasks.SendPayCommandToServerAsyncTask;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * The activity implements both interfaces so it can receive the server pay result and the
 * input-price popup result.
 */
public class PayActivity extends CustomFragmentActivity implements SendPayCashCommandToServerInterface, InputPriceFragmentInterface {

    //Stuff for showing items on the screen.;
    InputPriceDialogFragment inputPricePopup;
    private ListView lvOrderedItemsListView;
    private OrderedItemsAdapter lvaOrderedItemsListViewAdapter;
    CustomButton cmdStop,cmdCash,cmdContinue,cmdDownPaymentContinue;
    /**
     * This is read from the launching intent's extras and defaults to false when there are none.
     */
    boolean bIsSplitOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so the findViewById calls below can find the buttons.
        setContentView(R.layout.activity_pay);

        cmdStop = (CustomButton)findViewById(R.id.ActPay_cmdStop);
        cmdCash = (CustomButton)findViewById(R.id.ActPay_cmdCash);
        cmdContinue = (CustomButton)findViewById(R.id.ActPay_cmdContinue);
        cmdDownPaymentContinue = (CustomButton)findViewById(R.id.ActPay_cmdDownPaymentContinue);

        if (getIntent()!=null && getIntent().getExtras()!=null){
            bIsSplitOrder = getIntent().getExtras().getBoolean("bIsSplitOrder", false);
        }else{
            bIsSplitOrder = false;
        }

        try{
            clearInterfaceLock();

            //Fill the OrderedItemsAdapter
            this.lvOrderedItemsListView = (ListView)findViewById(R.id.ActivityPay_lvOverview);
            this.lvaOrderedItemsListViewAdapter = new OrderedItemsAdapter(this, false, true);
            this.lvOrderedItemsListView.setAdapter(lvaOrderedItemsListViewAdapter);

            //Length of the longest button caption.;
            int iSpaceForButton = Math.max(cmdStop.getText().length(), cmdCash.getText().length());
            iSpaceForButton = Math.max(iSpaceForButton, cmdContinue.getText().length());
            iSpaceForButton = Math.max(iSpaceForButton, cmdDownPaymentContinue.getText().length());

            cmdStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdStop_onClick(view);
                }
            });
            cmdCash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdCash_onClick(view);
                }
            });
            cmdContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdContinue_onClick(view);
                }
            });
            // A long press on Continue performs the cash payment directly.
            cmdContinue.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    cmdCash_onClick(view);
                    return true;
                }
            });
            // When prepay is off, the down-payment button is hidden and the bottom row's weight
            // sum becomes 2. When it is on, the sum is 3 and the button gets its listener.
            if (!SettingsDatabase.INSTANCE.getTerminalSettings().allowPrepay()) {
                LinearLayout LLBottom = ((LinearLayout)findViewById(R.id.ActPay_LinLayoutBottom));
                LLBottom.setWeightSum(2);
                cmdDownPaymentContinue.setVisibility(View.GONE);
            } else {
                LinearLayout LLBottom = ((LinearLayout)findViewById(R.id.ActPay_LinLayoutBottom));
                LLBottom.setWeightSum(3);
                cmdDownPaymentContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cmdDownPaymentContinue_onClick(view);
                    }
                });
            }

            //Update activity title.
            String strTitle = SettingsDatabase.INSTANCE.getProgramTitle(this.getPackageManager(),
                    this.getPackageName(), String.format(this.getString(R.string.pay_table_x),SettingsDatabase.INSTANCE.getCurrentTableNumber()));
            setTitle(strTitle);

            VatMethod.VatMethodTypes vatMethodType = SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType();

            // Only the caption depends on the order's VAT method. The amount shown below is always
            // the inclusive total.
            if (vatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) {
                ((TextView) findViewById(R.id.ActPay_txtTitle)).setText(getString(R.string.total_in));
            } else {
                ((TextView) findViewById(R.id.ActPay_txtTitle)).setText(getString(R.string.total));
            }
            // The format keeps exactly two fraction digits, so 12.5 shows as 12.50 and 3.456 as
            // 3.46.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);

            BigDecimal dTotalAmount = SettingsDatabase.INSTANCE.getOrderBuffer().getTableInfo().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
            BigDecimal dPreAmount = SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount();

            if (dTotalAmount==null) {
                ((TextView) findViewById(R.id.ActPay_txtTotal)).setText(getString(R.string.unknown));
            } else {
                ((TextView) findViewById(R.id.ActPay_txtTotal)).setText(df.format(dTotalAmount));
            }
            // BigDecimal.equals also compares scale, so a prepaid amount of 0.00 is not equal to
            // ZERO and still shows the second row.
            if (!dPreAmount.equals(BigDecimal.ZERO)) {
                ((LinearLayout) findViewById(R.id.ActPay_LinLayoutTop2)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ActPay_txtTotal2)).setText(df.format(dPreAmount));
            } else {
                ((LinearLayout) findViewById(R.id.ActPay_LinLayoutTop2)).setVisibility(View.GONE);
            }

        }catch (Exception E) {
            // A setup failure releases the lock and is logged, and super.onCreate still runs
            // afterwards.
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        super.onCreate(savedInstanceState);
    }
    /**
     * The lock is cleared before leaving. CLEAR_TOP and finish take this screen off the back
     * stack.
     */
    private int LoadTableSelectionScreen() {
        clearInterfaceLock();

        //Start the TableSelection activity.;
        Intent intent;
        intent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return 0;
    }

    /**
     * Returns -1 when the lock is already held. Otherwise it releases the order buffer's table and
     * returns to table selection. onBackPressed also comes here with a null view.
     */
    public int cmdStop_onClick(View v) {
        int iReturn = 0;
        try {
            //Lock activity.
            if (!tryAndSetInterfaceLock()) return -1;
            SettingsDatabase.INSTANCE.releaseTable(SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
            LoadTableSelectionScreen();
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return iReturn;
    }

    /**
     * Returns -1 when locked and -2 when setPayment rejects the payment, in which case the lock is
     * released. Otherwise it returns 0. After a successful start the lock stays held until
     * SendPayCashCommandToServer_onComplete clears it.
     */
    public int cmdCash_onClick(View v) {
        int iReturn = 0;
        try {
            if (tryAndSetInterfaceLock()) { //Lock activity;
                //Store the payment (and the amount) in the orderbuffer.;
                OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
                // The amount recorded is the full VAT-inclusive total, whatever was prepaid
                // before.
                if (orderBuffer.setPayment("CONTANT",orderBuffer.getTableInfo().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE))) {
                    //Start the send a summary of the order to the server.;
                    new SendPayCommandToServerAsyncTask(this, true).execute();
                } else {
                    clearInterfaceLock();
                    iReturn = -2;
                }
            } else {
                iReturn = -1;
            }
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return iReturn;
    }

    public int cmdContinue_onClick(View v) {
        int iReturn = 0;
        try {
            // This is a full payment, so no down-payment amount is passed on.
            if (tryAndSetInterfaceLock()) LoadExtendedPayScreen(false, null); else iReturn = -1;
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return iReturn;
    }

    /**
     * The lock stays held while the popup is open and is released by whichever
     * InputPriceFragmentInterface callback the popup invokes.
     */
    public int cmdDownPaymentContinue_onClick(View v) {
        try {
            if (!tryAndSetInterfaceLock()) return -1;
            showInputPricePopup();
        } catch (Exception e) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return 0;
    }

    /**
     * The extended pay screen reads "bIsDownPayment" from the extras, and "dDownPaymentAmount"
     * only when that flag is true. A null amount is sent as 0, and for example 25.50 travels as
     * the double 25.5.
     */
    public int LoadExtendedPayScreen(boolean bIsDownPayment, BigDecimal bdDownPaymentAmount) {
        try {
            clearInterfaceLock();
            Intent intent;
            intent = new Intent(getApplicationContext(), PayExtendedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //Define bundle.;
            Bundle bExt = intent.getExtras();
            if (bExt == null) {
                bExt = new Bundle();
            }
            bExt.putBoolean("bIsDownPayment", bIsDownPayment);
            if (bIsDownPayment) bExt.putDouble("dDownPaymentAmount", bdDownPaymentAmount==null ? 0 : bdDownPaymentAmount.doubleValue());
            intent.putExtras(bExt);

            //Start the other activity.;
            startActivity(intent);
            finish();
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    @Override
    public void SendPayCashCommandToServer_onComplete(int iResult, String strErrorMsg) {
        //Enable the user to interact with the interface again.;
        clearInterfaceLock();
        if (iResult == 0) {
            //Show a line to the user.;
            boolean isDownPayment = SettingsDatabase.INSTANCE.getOrderBuffer().isDownPayment();
            if (isDownPayment) {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.order_has_been_prepaid), getApplicationContext());
            } else {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.order_has_been_paid), getApplicationContext());
            }
            //Load the next screen.;
            LoadTableSelectionScreen();
        } else {
            // A non-empty error message from the task wins. Otherwise the next queued toast
            // message from SettingsDatabase is shown.
            String strMessage = SettingsDatabase.INSTANCE.getNextToastMessage();
            if (strErrorMsg != null && strErrorMsg.length() > 0) strMessage = strErrorMsg;
            SettingsDatabase.INSTANCE.showToast(strMessage, getApplicationContext());
        }
    }

    @Override
    protected void toggleLockInterfaceFragments(boolean locked) {
        super.toggleLockInterfaceFragments(locked);
        // Only cmdStop is null-checked, because the three buttons are looked up together. The
        // down-payment button is not toggled here.
        if (cmdStop != null) {
            cmdStop.setEnabled(!locked);
            cmdCash.setEnabled(!locked);
            cmdContinue.setEnabled(!locked);
        }
    }


    private void showInputPricePopup() {
        try {
            //Ask the popup to return a BigDecimal.;
            Bundle bundle = new Bundle();
            // The flag asks the popup to answer through the BigDecimal variant of
            // InputPriceFragmentInterface_onOk.
            bundle.putBoolean("bReturnBigDecimal",true);

            //Initialise the popup.;
            inputPricePopup = new InputPriceDialogFragment();
            inputPricePopup.setArguments(bundle);

            //Show it.;
            inputPricePopup.show(getSupportFragmentManager(), "");
        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }


    @Override
    public void InputPriceFragmentInterface_onOk(BigDecimal bdValue) {
        clearInterfaceLock();
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
        // The value is stored because the dialog listener below runs later and reads it back
        // through getTemporary.
        SettingsDatabase.INSTANCE.setTemporary(bdValue);
        // Amounts of zero or less are refused with a toast. The lock is already cleared, so the
        // screen stays usable.
        if (bdValue.compareTo(BigDecimal.ZERO) > 0){
            //Check for prepaid value being greater than amount to be paid
            BigDecimal bdTotal = SettingsDatabase.INSTANCE.getOrderBuffer().getTableInfo().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
            // The entered value is compared with what is still due, the total minus the prepaid
            // amount. With a total of 50 and 20 prepaid, 30 or more triggers the question, while
            // 10 goes straight on as a down payment of 10. A null total skips the question.
            if (bdTotal != null && bdValue.compareTo(
                    bdTotal.subtract(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount())
            ) >= 0){
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is non-cancelable, so the only other button, "pay fully",
                        // reaches the default branch and opens a normal full payment.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                LoadExtendedPayScreen(true, SettingsDatabase.INSTANCE.getTemporary());
                                break;

                            default:
                                LoadExtendedPayScreen(false, null);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.this_prepayment_can_also_pay_the_entire_table)
                        .setPositiveButton(R.string.prepay_anyway, dialogClickListener)
                        .setNegativeButton(R.string.pay_fully, dialogClickListener)
                        .setCancelable(false);

                builder.show();
            }else {
                LoadExtendedPayScreen(true, bdValue);
            }
        }else{
            SettingsDatabase.INSTANCE.showToast(getString(R.string.not_possible_to_prepay_0_or_less),getApplicationContext());
        }
    }
    @Override
    public void InputPriceFragmentInterface_onOkSingle(BigDecimal value) {
        // In this activity the value is ignored; the callback only releases the lock and closes
        // the popup.
        clearInterfaceLock();
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    @Override
    public void InputPriceFragmentInterface_onOk(ArticleOrdered articleOrdered) {
        clearInterfaceLock();
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    @Override
    public void InputPriceFragmentInterface_onCancel() {
        clearInterfaceLock();
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    /**
     * Back behaves like the stop button, so leaving this screen also releases the table. It is
     * skipped while the lock is held.
     */
    @Override
    public void onBackPressed() {
        cmdStop_onClick(null);
    }
}
