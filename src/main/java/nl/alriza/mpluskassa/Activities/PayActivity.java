/*
 * Shows the payment screen for the current table's order, which is held in the shared OrderBuffer
 * from SettingsDatabase.INSTANCE. The screen lists the ordered items, the VAT-inclusive total and
 * any amount already prepaid. Each button handler first takes the interface lock through
 * tryAndSetInterfaceLock, so a second tap is ignored while an action is still running. Cash
 * payment sets the payment on the buffer and starts PayTableOrderAsyncTask, which reports back
 * through PayTableOrder_onComplete. The other actions move on to PayExtendedActivity, with
 * down-payment details passed as extras, or return to table selection.
 */
package nl.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import nl.alriza.mpluskassa.CustomWidgets.CustomButton;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import nl.alriza.mpluskassa.Interfaces.PayTableOrderInterface;
import nl.alriza.mpluskassa.ListViewAdapters.OrderedItemsAdapter;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.ThreadsAndTasks.PayTableOrderAsyncTask;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

public class PayActivity extends CustomFragmentActivity implements PayTableOrderInterface, InputPriceFragmentInterface {
    CustomButton cmdStop;
    CustomButton cmdCash;
    CustomButton cmdContinue;
    CustomButton cmdDownPaymentContinue;
    private ListView lvOrderedItemsListView;
    private OrderedItemsAdapter lvaOrderedItemsListViewAdapter;
    /**
     * Taken from the launching intent's "isSplitOrder" extra and false when there is no intent or
     * no extras; it is only handed on to the payment task.
     */
    boolean isSplitOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);

        cmdStop = (CustomButton) findViewById(R.id.ActPay_cmdStop);
        cmdCash = (CustomButton) findViewById(R.id.ActPay_cmdCash);
        cmdContinue = (CustomButton) findViewById(R.id.ActPay_cmdContinue);
        cmdDownPaymentContinue = (CustomButton) findViewById(R.id.ActPay_cmdDownPaymentContinue);

        if(this.getIntent() != null && this.getIntent().getExtras() != null)
            isSplitOrder = this.getIntent().getExtras().getBoolean("isSplitOrder", false);
        else
            isSplitOrder = false;

        try {
            // Starts with the lock released so the first tap on any button can take it.
            clearInterfaceLock();

            lvOrderedItemsListView = (ListView) findViewById(R.id.ActivityPay_lvOverview);
            // The adapter runs in Paying mode over the same shared order buffer that the payment
            // handlers read and change.
            lvaOrderedItemsListViewAdapter = new OrderedItemsAdapter(this, OrderedItemsAdapter.WhichActivity.Paying, SettingsDatabase.INSTANCE.getOrderBuffer(),true);
            lvOrderedItemsListView.setAdapter(lvaOrderedItemsListViewAdapter);
            // - CONTROLS - CLICK LISTENERS AND TEXT
            Math.max(Math.max(Math.max(cmdStop.getText().length(),cmdCash.getText().length()),cmdContinue.getText().length()),cmdDownPaymentContinue.getText().length());

            cmdStop.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    PayActivity.this.cmdStop_onClick(v);
                }
            });
            cmdCash.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    PayActivity.this.cmdCash_onClick(v);
                }
            });
            cmdContinue.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    PayActivity.this.cmdContinue_onClick(v);
                }
            });

            /* If allowDirectCash setting is turned on, a long click on the 'cmdContinue'-button pays the order in cash directly */
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allowDirectCash", false)){
                // Returning true consumes the long press, so Android does not also fire the
                // ordinary click that would open the extended pay screen.
                cmdContinue.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PayActivity.this.cmdCash_onClick(v);
                        return true;
                    }
                });
            }

            // When prepayment is off, the down-payment button is hidden and the bottom row's
            // weight sum drops from 3 to 2, so the visible buttons fill the row.
            if(!SettingsDatabase.INSTANCE.terminalSettings.allowPrepay()) {
                ((LinearLayout) findViewById(R.id.ActPay_LinLayoutBottom)).setWeightSum(2);
                cmdDownPaymentContinue.setVisibility(View.GONE);
            }else{
                ((LinearLayout) findViewById(R.id.ActPay_LinLayoutBottom)).setWeightSum(3);
                cmdDownPaymentContinue.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        PayActivity.this.cmdDownPaymentContinue_onClick(v);
                    }
                });
            }

            // - HEADER: TABLE_X
            String str = String.format(getString(R.string.pay_table_x), SettingsDatabase.INSTANCE.getCurrentTableNumber());
            setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), str));

            /**** SHOW TOTAL AMOUNT ****/
            if(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod() != VatMethod.VAT_METHOD_INCLUSIVE)
                ((TextView) findViewById(R.id.ActPay_txtTitle)).setText(getString(R.string.total_in));   // << want totaal incl. (in stead van totaal ex.)
            else
                ((TextView) findViewById(R.id.ActPay_txtTitle)).setText(getString(R.string.total));

            // Always shows exactly two decimals, so 12.5 becomes "12.50"; grouping and the decimal
            // separator follow the default locale.
            DecimalFormat mBPFormatter = new DecimalFormat();
            mBPFormatter.setMaximumFractionDigits(2);
            mBPFormatter.setMinimumFractionDigits(2);
            //Zet totaal ORDER Prijs
            BigDecimal totalAmount = SettingsDatabase.INSTANCE.getOrderBuffer().getTableInfo().getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE);
            BigDecimal prepaidAmount = SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount();

            // A null total shows the "unknown" text instead of a number.
            if(totalAmount == null) ((TextView) findViewById(R.id.ActPay_txtTotal)).setText(getString(R.string.unknown));
            else((TextView) findViewById(R.id.ActPay_txtTotal)).setText(mBPFormatter.format(totalAmount));

            // The prepaid row appears only for a non-zero prepaid amount and is otherwise removed
            // from the layout.
            if(BigDecimalUtil.isNotZero(prepaidAmount)){
                ((LinearLayout) findViewById(R.id.ActPay_LinLayoutTop2)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ActPay_txtTotal2)).setText(mBPFormatter.format(prepaidAmount));
            }else{
                ((LinearLayout) findViewById(R.id.ActPay_LinLayoutTop2)).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any setup failure is logged, and the lock is released so the buttons stay usable.
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Loads and return to tableselection activity
     */
    private int LoadTableSelectionScreen(){
        // Clears the lock and returns to table group selection. FLAG_ACTIVITY_CLEAR_TOP reuses an
        // instance already on the stack and drops the activities above it, and finish closes this
        // screen. It always returns 0.
        clearInterfaceLock();
        Intent intent = new Intent(this.getApplicationContext(), TableGroupSelectionScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        return 0;
    }

    /**
     * Returns -1 when another action holds the lock. Otherwise it releases the order's table and
     * leaves the screen. The view argument is not read, which is why onBackPressed can pass null.
     */
    public int cmdStop_onClick(View v) {
        try {
            if(!tryAndSetInterfaceLock()) return -1;

            /****Release table and exit PayActivity****/
            SettingsDatabase.INSTANCE.releaseTable(SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
            LoadTableSelectionScreen();
            return 0;
        } catch (Exception e) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return 0;
        }
    }

    /**
     * Returns -1 when locked, -2 when setPayment rejects the payment, and 0 otherwise, including
     * after a logged exception. On success the lock stays held while the task runs and is released
     * in PayTableOrder_onComplete.
     */
    public int cmdCash_onClick(View v) {
        try {
            if(!tryAndSetInterfaceLock()) return -1;

            // The amount set below is the VAT-inclusive total minus the prepaid amount, so a 50.00
            // total with 20.00 prepaid records 30.00 under "CONTANT".
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();

            orderBuffer.setKeepTableName(true);

            /****Set the payment method (in this case always CASH)****/
            if(!orderBuffer.setPayment("CONTANT", SettingsDatabase.INSTANCE.getOrderBuffer().getTableInfo().getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE).subtract(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount()))){
                clearInterfaceLock();
                return -2;
            }
            /****Start asynctask(and related POS actions) to close the order****/
            PayTableOrderAsyncTask payTableOrder = new PayTableOrderAsyncTask(this, isSplitOrder, orderBuffer.isDownPayment(), orderBuffer.getDownPaymentAmount());
            payTableOrder.execute();

            return 0;
        } catch (Exception e) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return 0;
        }
    }

    /**
     * Opens the extended pay screen as a full payment; LoadExtendedPayScreen releases the lock
     * itself.
     */
    public int cmdContinue_onClick(View v) {
        try {
            if(!tryAndSetInterfaceLock()) return -1;

            /****Load pay extened screen(to select specific payment methods)****/
            LoadExtendedPayScreen(false, null);

            return 0;
        } catch (Exception e) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return 0;
        }
    }

    public int cmdDownPaymentContinue_onClick(View view){
        if(!tryAndSetInterfaceLock()) return -1;
        // An employee without prepay permission gets a toast, and the lock is freed so other
        // buttons work again.
        if(!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToPrePay()){
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_is_not_allowed_to_register_prepayment), getApplicationContext());
            clearInterfaceLock();
            return -1;
        }

        // The lock is released before the popup, whose entered amount comes back through
        // inputPricePopupReturn.
        clearInterfaceLock();
        showInputPricePopup(InputPriceDialogFragment.AskFor.DownPayment);

        return 0;
    }

    @Override
    protected void inputPricePopupReturn(BigDecimal price){
        // A zero or negative amount only shows a toast, and the screen stays as it is.
        if(BigDecimalUtil.lessThanOrIsZero(price)){
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.not_possible_to_prepay_0_or_less));
            return;
        }

        OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();

        /* Prepayment below the remaining amount, or remaining amount unknown: continue as down payment */
        BigDecimal totalAmount = orderBuffer.getTableInfo().getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE);
        // With a 50.00 total and 20.00 prepaid, 30.00 remains: 25.00 goes straight on as a down
        // payment, while 30.00 or 40.00 reaches the warning. A null total skips the comparison and
        // always continues as a down payment.
        if(totalAmount == null || price.compareTo(totalAmount.subtract(orderBuffer.getPrepaidAmount())) < 0){
            LoadExtendedPayScreen(true, price);
            return;
        }

        // SHOW WARNING
        final BigDecimal value = price;
        // The positive button keeps the down payment with its amount; any other button switches to
        // a full payment with no amount.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LoadExtendedPayScreen(true, value);
                } else {
                    LoadExtendedPayScreen(false, null);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Making the dialog non-cancelable forces one of the two buttons, so the flow always goes
        // on to the extended pay screen.
        builder.setMessage(R.string.this_prepayment_can_also_pay_the_entire_table)
                .setPositiveButton(R.string.prepay_anyway, dialogClickListener)
                .setNegativeButton(R.string.pay_fully, dialogClickListener)
                .setCancelable(false);
        builder.show();

        return;
    }

    /** LOAD PAY EXTENDED **/
    public int LoadExtendedPayScreen(boolean isDownPayment, BigDecimal downPaymentAmount) {
        try {
            // Launches PayExtendedActivity and closes this screen. The "isDownPayment" extra is
            // always set, while "downPaymentAmount" is added as a double only for down payments,
            // with 0 used when the amount is null. A new Intent carries no extras, so a fresh
            // Bundle is created here.
            clearInterfaceLock();
            Intent intent = new Intent(this.getApplicationContext(), PayExtendedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bundle bundle = intent.getExtras();
            if (bundle == null)
                bundle = new Bundle();

            bundle.putBoolean("isDownPayment", isDownPayment);
            if(isDownPayment){
                bundle.putDouble("downPaymentAmount", downPaymentAmount == null ? 0 : downPaymentAmount.doubleValue());
            }

            intent.putExtras(bundle);

            startActivity(intent);
            finish();

            return 0;
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return 0;
        }
    }


    /** ASYNCTASK: PAY TABLE ORDER **/
    @Override
    public void PayTableOrder_onComplete(int resultCode, String resultText) {
        // The lock is released whatever the outcome, so after a failure the user can try again
        // from this screen.
        clearInterfaceLock();

        if (resultCode == 0) {
            // A result code of 0 means success: the toast wording depends on whether the buffer
            // marks a down payment, and the screen then returns to table selection.
            if(SettingsDatabase.INSTANCE.getOrderBuffer().isDownPayment()){
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.order_has_been_prepaid), getApplicationContext());
            }else{
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.order_has_been_paid), getApplicationContext());
            }

            /**** load the tableselection screen of which to pay a table order as next order action ****/
            LoadTableSelectionScreen();
        }else {
            // On failure the task's resultText is shown when it is non-empty; otherwise the next
            // queued toast message is used.
            String message = SettingsDatabase.INSTANCE.getNextToastMessage();
            if (resultText != null && resultText.length() > 0) message = resultText;
            SettingsDatabase.INSTANCE.showNextToast(message, getApplicationContext());
        }
    }

    /** Toggle Lock / Unlock all activity GUI **/
    @Override
    protected void toggleLockInterfaceFragments(boolean lock){
        // The button fields are only set once onCreate has run, so a null cmdStop means there is
        // nothing to enable or disable yet.
        super.toggleLockInterfaceFragments(lock);
        /*** the buttons may not exist yet when this is called before the layout is loaded ***/
        if(cmdStop == null) return;

        // Locking disables stop, cash and continue together; unlocking enables them again.
        cmdStop.setEnabled(!lock);
        cmdCash.setEnabled(!lock);
        cmdContinue.setEnabled(!lock);
    }

    /** Back press acts as the stop button **/
    @Override
    public void onBackPressed(){
        // Back behaves exactly like the stop button, including the lock check and releasing the
        // table.
        cmdStop_onClick(null);
    }

}
