/*
 * Runs the till's payment screen. The cashier keys amounts on a numeric keypad and assigns them to
 * configured payment methods, and the screen shows the remainder, change and cash rounding until
 * the payments cover the amount due. Each method's amount lives in one PaymentMethodControls.
 * getAsPayments turns these, plus rounding and change entries, into the Payment list written to
 * the shared order buffer of SettingsDatabase.INSTANCE. Paying first hands off to a webhook or EFT
 * payment activity when such a payment is present; onActivityResult then starts a
 * PayTableOrderAsyncTask whose result arrives in PayTableOrder_onComplete. An interface lock taken
 * by the click handlers is held across this whole chain until a result or a failure releases it.
 */
package nl.alriza.mpluskassa.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import nl.alriza.mpluskassa.Activities.PayExtendedActivityHelpers.PaymentMethodControls;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.ExternalPayment;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.Payment;
import nl.alriza.mpluskassa.DataClasses.PaymentMethod;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.IGetTableInfo;
import nl.alriza.mpluskassa.Interfaces.PayTableOrderInterface;
import nl.alriza.mpluskassa.Interfaces.SendStoreSinglyEftTransactionResultListener;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.TerminalSettings;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetTableInfoAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.PayTableOrderAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendStoreSinglyEftTransactionAsyncTask;
import nl.alriza.mpluskassa.databinding.ActivityPayExtendedBinding;
import nl.alriza.mpluskassa.eft.EftTransaction;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

/**
 * Implements PayTableOrderInterface so that a PayTableOrderAsyncTask started with this activity
 * reports back through PayTableOrder_onComplete.
 */
public class PayExtendedActivity extends CustomFragmentActivity implements PayTableOrderInterface {
    private static final String TAG = "PayExtendedActivity";
    private ActivityPayExtendedBinding bindings;

    /**
     * Reads the terminal settings from the singleton when the object is constructed, before
     * onCreate. This assignment runs after the field initializer that sets terminalSettings to
     * null, so the field ends up holding the singleton's settings.
     */
    public PayExtendedActivity() {
        this.terminalSettings = SettingsDatabase.INSTANCE.terminalSettings;
    }


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so a card
     * terminal result can be told apart from a webhook result.
     */
    private final int EFT_PAYMENT_REQUEST = 1;
    private final int WEBHOOK_PAYMENT_REQUEST = 2;

    /**
     * Longest keypad entry accepted, counting the comma; it is checked before each digit is
     * appended.
     */
    final int iMaxInputLength = 10;
    /**
     * Set when a payment method button is pressed, so that the next digit starts a fresh entry
     * instead of extending the old text; any key press clears it again.
     */
    boolean bFirstKey;
    /**
     * Tag of the last pressed payment method button; it survives configuration changes through the
     * saved instance state.
     */
    String strCurrentlySelectedPaymentMethod = "";
    final char cSeparator = ',';
    /**
     * Amount that must be covered: either the down payment, or the VAT-inclusive total minus the
     * prepaid amount. It also becomes the new down payment amount when a send fails with result -3
     * or -2.
     */
    BigDecimal requiredAmount;
    /**
     * Rebuilt by updatePaymentMethodList with one entry per configured method; each entry holds
     * the amount entered for that method.
     */
    ArrayList<PaymentMethodControls> lstPaymentMethods;
    boolean isSplitOrder = false;
    boolean isDownPayment = false;
    BigDecimal downPaymentAmount = null;
    /**
     * Only one pay task may run at a time. A task here that has not finished blocks another start
     * and keeps onInitialized from resetting the screen.
     */
    PayTableOrderAsyncTask asyncTaskPayTableOrder = null;
    /**
     * Counts retries after a failed send that followed a card payment; the abort button is enabled
     * only once this reaches 3.
     */
    private int retryEnableAbortCounter = 0;

    private TerminalSettings terminalSettings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindings = ActivityPayExtendedBinding.inflate(getLayoutInflater());
        setContentView(bindings.getRoot());

        // A split order never reads the down payment extras, so the two modes exclude each other,
        // and without extras both flags stay false. The amount arrives as a double;
        // BigDecimal.valueOf uses its shortest string form, so 12.5 becomes exactly 12.5.
        if (getIntent() != null && getIntent().getExtras()!=null) {
            isSplitOrder = getIntent().getExtras().getBoolean("isSplitOrder", false);
            if (!isSplitOrder) {
                isDownPayment = getIntent().getExtras().getBoolean("isDownPayment", false);
                if (isDownPayment) {
                    downPaymentAmount = BigDecimal.valueOf(getIntent().getExtras().getDouble("downPaymentAmount", 0D));
                }
            }
        } else {
            isSplitOrder = false;
            isDownPayment = false;
        }

        strCurrentlySelectedPaymentMethod = "";
        bFirstKey = false;

        // The amount due is fixed here once. getRemainderAmount, by contrast, recomputes it from
        // the order buffer on every call.
        if (isDownPayment) {
            requiredAmount = downPaymentAmount;
        } else {
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            BigDecimal totalAmount = orderBuffer.getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE);
            BigDecimal prepaidAmount = orderBuffer.getPrepaidAmount();
            requiredAmount = totalAmount.subtract(prepaidAmount);
        }


        initUI();
    }

    private void initUI() {
        // All twelve keypad buttons share this one listener; KeyBoardButton_Click tells them apart
        // by the tag on each button, not by view id.
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardButton_Click(v);
            }
        };

        bindings.cmdOne.setOnClickListener(keyListener);
        bindings.cmdTwo.setOnClickListener(keyListener);
        bindings.cmdThree.setOnClickListener(keyListener);
        bindings.cmdFour.setOnClickListener(keyListener);
        bindings.cmdFive.setOnClickListener(keyListener);
        bindings.cmdSix.setOnClickListener(keyListener);
        bindings.cmdSeven.setOnClickListener(keyListener);
        bindings.cmdEight.setOnClickListener(keyListener);
        bindings.cmdNine.setOnClickListener(keyListener);
        bindings.cmdZero.setOnClickListener(keyListener);
        bindings.cmdBackspace.setOnClickListener(keyListener);
        bindings.cmdComma.setOnClickListener(keyListener);

        bindings.savePaymentAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePaymentAbortClick();
            }
        });
        bindings.savePaymentRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePaymentRetryClick();
            }
        });

        bindings.cmdBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack_onClick();
            }
        });
        // When the terminal asks about keeping the table name, the question is only put if the
        // table has a non-empty description; otherwise payment proceeds without keeping it.
        bindings.cmdPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(terminalSettings.getAskToKeepTableName()) {
                    String tableDescription = SettingsDatabase.INSTANCE.getOrderBuffer().getTableInfo().getTableDescription();
                    if(tableDescription == null || tableDescription.isEmpty()) {
                        cmdPay_onClick(false);
                    } else {
                        askQuestionToKeepTableName();
                    }
                } else {
                    cmdPay_onClick(false);
                }
            }
        });

        // Without table selection the title is the plain pay text. With it, the table number is
        // shown and the split or down payment variant replaces the basic one.
        String strTitle = getString(R.string.pay);
        if(terminalSettings.allowTableSelection()) {
            TableNumber tableNumber = SettingsDatabase.INSTANCE.getCurrentTableNumber();
            strTitle = String.format(getString(R.string.pay_table_x), tableNumber.toString());
            if (isSplitOrder) {
                strTitle = String.format(getString(R.string.pay_split_table_x), tableNumber.toString());
            } else if (isDownPayment) {
                strTitle = String.format(getString(R.string.prepay_table_x), tableNumber.toString());
            }
        }

        setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), strTitle));
        // The payment method controls must exist before updateLabels runs, because the remainder
        // it shows sums their amounts.
        updatePaymentMethodList();
        updateLabels();

    }

    enum Interface{
        Selection,
        Completion
    }

    /**
     * Switches between the selection group (method panel plus buttons) and the completion panel
     * used while an external payment or a server send is in progress; exactly one of the two
     * groups is visible.
     */
    void SelectInterface(Interface iface){
        int vibility_selection = (iface == Interface.Selection) ? View.VISIBLE : View.GONE;
        int visibility_eft_payment = (iface == Interface.Completion) ? View.VISIBLE : View.GONE;
        bindings.paymentSelectionLayout.setVisibility(vibility_selection);
        bindings.paymentButtons.setVisibility(vibility_selection);
        bindings.paymentCompletionLayout.setVisibility(visibility_eft_payment);
    }

    /**
     * Returns to the selection panel and releases the lock only when no pay task is in flight, so
     * a pending send keeps the completion panel and its lock. Exceptions are logged and the method
     * always returns 0.
     */
    @Override
    protected int onInitialized() {
        try {
            if (!isAsyncTaskRunning()) {
                clearInterfaceLock();
                SelectInterface(Interface.Selection);
            }
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return 0;
    }


    /**
     * Fills the total, prepaid and remainder lines. In down payment mode the main total shows the
     * down payment and the second line shows the whole table total. Otherwise the second line
     * shows the prepaid amount and only appears when that amount is not zero.
     */
    private void updateLabels() {
        DecimalFormat numberFormat = new DecimalFormat();
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);


        // Only the title depends on the VAT method; the amount shown beside it is always the
        // VAT-inclusive total.
        if(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod() != VatMethod.VAT_METHOD_INCLUSIVE) {
            bindings.lblTotalTitle.setText(R.string.total_in);
        } else {
            bindings.lblTotalTitle.setText(R.string.total);
        }
        bindings.linAanbetaald.setVisibility(View.GONE);
        bindings.lblAanbetaaldTitle.setText(R.string.prepaid);
        if (isDownPayment) {
            bindings.lblTotal.setText(BigDecimalUtil.formatMoney(downPaymentAmount));
            bindings.lblTotalTitle.setText(R.string.prepayment);
            bindings.linAanbetaald.setVisibility(View.VISIBLE);
            bindings.lblAanbetaaldTitle.setText(R.string.total_table);
            bindings.lblAanbetaald.setText(BigDecimalUtil.formatMoney(SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE)));
        } else {
            bindings.lblTotal.setText(BigDecimalUtil.formatMoney(SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE)));
            if (BigDecimalUtil.isNotZero(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount())) {
                bindings.linAanbetaald.setVisibility(View.VISIBLE);
                bindings.lblAanbetaald.setText(BigDecimalUtil.formatMoney(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount()));
            }
        }

        updateRemainderLabel();
        updateRoundingLabel();
    }
    /**
     * Shows the amount still owed, rounded to the cash rounding step. A negative remainder means
     * overpayment: it is negated and shown in green as money to return. For example, a 10.00 total
     * with 12.00 paid shows 2.00 to return.
     */
    private void updateRemainderLabel() {
        BigDecimal remainderAmount = roundCashPayment(getRemainderAmount());
        String remainderDescription = getString(R.string.remainder);
        int remainderColor = Color.rgb(255, 0, 0);
        boolean invertRemainderColor = false;
        if (BigDecimalUtil.lessThanZero(remainderAmount)) {
            remainderAmount = remainderAmount.negate();
            remainderDescription = getString(R.string.return_money);
            remainderColor = Color.rgb(0, 255, 0);
            invertRemainderColor = true;
        }

        bindings.lblRemainderTitle.setText(remainderDescription);
        bindings.lblRemainder.setText(BigDecimalUtil.formatMoney(remainderAmount, invertRemainderColor));
        bindings.lblRemainder.setTextColor(remainderColor);
    }

    private void updateRoundingLabel() {
        bindings.lblRounding.setText(BigDecimalUtil.formatMoney(getRoundingAmount(), false));
    }

    /**
     * Difference between the exact remainder and its cash-rounded value. With a step of 0.05, a
     * remainder of 0.02 rounds to 0.00 and gives 0.02; a remainder of 0.03 rounds to 0.05 and
     * gives -0.02.
     */
    private BigDecimal getRoundingAmount() {
        BigDecimal remainderAmount = getRemainderAmount();
        return remainderAmount.subtract(roundCashPayment(remainderAmount));
    }

    /**
     * Leaves the screen only if the lock can be taken, so back cannot act while another handler or
     * a payment is running. The lock stays set while the next screen loads; on the direct payment
     * path ShowArticleSelection clears it.
     */
    private void cmdBack_onClick() {
        if (!tryAndSetInterfaceLock()) return;
        {
            loadNextScreen();
        }
    }

    /**
     * The dialog cannot be cancelled, so one of the two answers always follows; yes keeps the
     * table name and no pays without keeping it.
     */
    private void askQuestionToKeepTableName() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        cmdPay_onClick(true);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        cmdPay_onClick(false);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.do_you_want_to_keep_table_name)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Returns true when the payments are enough. Because getAsPayments adds the
     * rounding and change entries, an overpayment sums back to exactly the required amount. A
     * positive remainder also passes if cash rounding brings it to zero, e.g. 0.02 with a rounding
     * of 0.05.
     */
    private boolean isProvidedPaymentSufficient() {
        BigDecimal providedAmount = BigDecimal.ZERO;
        for (Payment payment : getAsPayments()) {
            providedAmount = providedAmount.add(payment.getAmount());
        }

        // For a negative amount due the provided sum must match it exactly; for zero or a positive
        // amount due, any sum at or above it passes.
        if (BigDecimalUtil.lessThanZero(requiredAmount)) {
            if (BigDecimalUtil.notEqual(providedAmount, requiredAmount)) {
                return false;
            }
        } else {
            if (providedAmount.compareTo(requiredAmount) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Converts to cents by multiplying by 100 and taking intValue, which drops any remaining
     * fraction: 12.34 becomes 1234. The outcome arrives in onActivityResult under
     * WEBHOOK_PAYMENT_REQUEST.
     */
    private void startWebhookExternalPayment(Payment payment) {
        int webhookRequestAmount_cents = payment.getAmount().multiply(BigDecimal.valueOf(100)).intValue();

        Intent intent = new Intent(this, WebhookExternalPaymentActivity.class);
        intent.putExtra("amount", webhookRequestAmount_cents);
        intent.putExtra("method", payment.getMethod());
        startActivityForResult(intent, this.WEBHOOK_PAYMENT_REQUEST);
    }

    /**
     * Same cents conversion as the webhook path; the card terminal screen is asked for a payment,
     * and its outcome arrives in onActivityResult under EFT_PAYMENT_REQUEST.
     */
    private void startEftPayment(Payment payment) {
        int eftRequestAmount_cents = payment.getAmount().multiply(BigDecimal.valueOf(100)).intValue();

        Intent intent = new Intent(this, PinPaymentActivity.class);
        intent.putExtra("action", PinPaymentActivity.ACTION_PAYMENT);
        intent.putExtra("amount", eftRequestAmount_cents);
        intent.putExtra("method", payment.getMethod());
        startActivityForResult(intent, this.EFT_PAYMENT_REQUEST);
    }

    /**
     * Lists every method with a non-zero amount, then appends "AFRONDING" for a non-zero rounding
     * and a negative "CONTANT" entry for change. Example with a 0.05 step, 10.02 due and 20.00
     * entered for "CONTANT": the remainder -9.98 rounds to -10.00, so rounding is 0.02 and change
     * is -10.00. The list 20.00, 0.02, -10.00 sums to 10.02.
     */
    private ArrayList<Payment> getAsPayments(){
        ArrayList<Payment> listOfPayments = new ArrayList<Payment>();
        for(PaymentMethodControls payMethod : lstPaymentMethods){
            if(BigDecimalUtil.isNotZero(payMethod.getAmount())){
                listOfPayments.add(new Payment(payMethod.getPaymentMethod().getMethod(), payMethod.getAmount()));
            }
        }

        BigDecimal roundAmount = getRoundingAmount();
        if (BigDecimalUtil.isNotZero(roundAmount)) {
            listOfPayments.add(new Payment("AFRONDING", roundAmount));
        }

        // Remainder minus rounding equals the cash-rounded remainder; only a negative value,
        // meaning money to return, is booked.
        BigDecimal cashAmount = getRemainderAmount().subtract(roundAmount);
        if (BigDecimalUtil.lessThanZero(cashAmount)) {
            listOfPayments.add(new Payment("CONTANT", cashAmount));
        }

        return listOfPayments;
    }


    /**
     * Takes the interface lock and keeps it once a payment activity or the pay task starts; the
     * result handlers release it later. It is released at once when the payment falls short or an
     * exception is caught.
     */
    private void cmdPay_onClick(boolean keepTableInfo){
        try {
            if (tryAndSetInterfaceLock() == false) {
                System.out.println("Fout in PayExtendedActivity->cmdPay_onClick(), Form is LOCKED");
                return;
            }

            if(isProvidedPaymentSufficient() == false) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.a_remainder_remains), getApplicationContext(), Toast.LENGTH_LONG);
                clearInterfaceLock();
                return;
            }


            // The payments are written to the shared order buffer before anything starts, because
            // the webhook and EFT branches look up their payment there and the result handlers
            // read the buffer afterwards.
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            orderBuffer.setPayments(getAsPayments(), isDownPayment, downPaymentAmount);
            orderBuffer.setKeepTableName(keepTableInfo);


            // A webhook payment takes precedence over EFT. EFT is only looked up when the
            // enableEftLink preference is on; otherwise the order is sent straight away, even when
            // it includes an EFT entry.
            Payment webhookPayment = orderBuffer.findWebhookPayment();
            boolean enableEftLink = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enableEftLink", false);
            Payment eftPayment = enableEftLink ? orderBuffer.findPaymentByPaymentMethodId("EFT") : null;
            if (webhookPayment != null) {
                Log.d(TAG, "Starting webhook-externalPayment");
                SetCompletionStartState();
                startWebhookExternalPayment(webhookPayment);
            } else if (eftPayment != null) {
                Log.d(TAG, "Starting pin payment");
                SetCompletionStartState();
                startEftPayment(eftPayment);
            } else {
                startPayTableOrderAsyncTask();
            }

        } catch (Exception ex) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * Abort and retry stay disabled until a result arrives, so neither can be pressed while the
     * outcome is unknown.
     */
    private void SetCompletionStartState() {
        SelectInterface(Interface.Completion);
        bindings.paymentResult.setText(getString(R.string.one_moment_please));
        bindings.savePaymentAbort.setEnabled(false);
        bindings.savePaymentRetry.setEnabled(false);
    }

    /**
     * Selects a method and assigns the typed amount to it, replacing any earlier amount for that
     * method. With an empty input it assigns what the other methods leave open. For example, with
     * 50.00 due and 20.00 on another method it assigns 30.00; pressing a method that alone holds
     * 20.00 assigns 50.00 again.
     */
    private void cmdPaymentMethod_onClick(View view) {
        try {
            if (tryAndSetInterfaceLock() == false) {
                System.out.println("Fout in PayExtendedActivity->cmdPaymentMethod_onClick(), Form is LOCKED");
                return;
            }
            strCurrentlySelectedPaymentMethod = view.getTag().toString();
            highLightSelectedButton();
            // The next digit will start a fresh entry rather than append to the text cleared
            // below.
            bFirstKey = true;

            BigDecimal bigDecimal = ParseBigDecimal(bindings.txtInput.getText().toString());
            if (bindings.txtInput.getText().length() == 0) {
                OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
                BigDecimal totalAmount = orderBuffer.getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE);
                BigDecimal prepaidAmount = orderBuffer.getPrepaidAmount();

                BigDecimal alreadyPaidAmount = getPaymentAmount(strCurrentlySelectedPaymentMethod);
                BigDecimal totalPaidAmount = getTotalPaymentAmount();
                BigDecimal amountRemaining = (isDownPayment ? downPaymentAmount : totalAmount.subtract(prepaidAmount)).subtract(totalPaidAmount.subtract(alreadyPaidAmount));
                bigDecimal = amountRemaining;
            }

            // A refusal from setPaymentAmount is shown as a toast and leaves the method's old
            // amount in place; the input is cleared either way.
            setPaymentAmount(strCurrentlySelectedPaymentMethod, bigDecimal);
            bindings.txtInput.setText("");
            refreshView();
        } catch (Exception ex) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        // Reached after both normal completion and a caught exception, so a lock taken by this
        // handler is always released.
        clearInterfaceLock();
    }

    private BigDecimal getTotalPaymentAmount() {
        BigDecimal uitbetaald = BigDecimal.ZERO;
        for (PaymentMethodControls payMethod : lstPaymentMethods) {
            uitbetaald = uitbetaald.add(payMethod.getAmount());
        }

        return uitbetaald;
    }

    /**
     * Positive when money is still owed and negative when overpaid. It is recomputed from the
     * order buffer on each call rather than taken from requiredAmount, so it follows any reload of
     * the buffer.
     */
    private BigDecimal getRemainderAmount() {
        OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
        BigDecimal totalAmount = orderBuffer.getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE);
        BigDecimal prepaidAmount = orderBuffer.getPrepaidAmount();
        BigDecimal paymentsAmount = getTotalPaymentAmount();
        return isDownPayment ? downPaymentAmount.subtract(paymentsAmount) : totalAmount.subtract(prepaidAmount).subtract(paymentsAmount);
    }
    /**
     * Applies the checks of the first method whose tag matches: a negative amount only where
     * allowed, and a method that requires a relation only if the table has one. "CONTANT" amounts
     * are stored cash-rounded. Returns false and leaves the stored amount unchanged on a refusal
     * or when no method matches.
     */
    private boolean setPaymentAmount(String paymentMethod, BigDecimal amount){

        for (PaymentMethodControls payMethod : lstPaymentMethods) {
            if (payMethod.isPaymentMethod(paymentMethod)) {
                if (payMethod.getPaymentMethod().getAllowNegativeAmount() == false && BigDecimalUtil.lessThanZero(amount)) {
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.negative_amount_not_allowed_for_this_payment_method), getApplicationContext());
                    return false;
                }
                if (payMethod.getPaymentMethod().getRequiresRelation() && SettingsDatabase.INSTANCE.getOrderBuffer().getTableInfo().hasRelation() == false) {
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.payment_method_requires_a_selected_relation), getApplicationContext());
                    return false;
                }

                amount = paymentMethod.equals("CONTANT") ? roundCashPayment(amount) : amount;
                payMethod.setAmount(amount);
                payMethod.updateLbl();
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds to the nearest multiple of the configured cash step, with halves going away from
     * zero; a step of zero or less returns the amount unchanged. With a 0.05 step, 12.47 / 0.05 =
     * 249.4, rounded to 249, times 0.05 gives 12.45. 12.475 gives 249.5, rounded to 250, giving
     * 12.50.
     */
    private BigDecimal roundCashPayment(BigDecimal amount) {
        BigDecimal buf = amount;
        BigDecimal cashRounding = SettingsDatabase.INSTANCE.configuration.cashRounding;
        if (cashRounding.compareTo(BigDecimal.ZERO) > 0) {
            buf = buf.divide(cashRounding);
            buf = buf.setScale(0, RoundingMode.HALF_UP);
            buf = buf.multiply(cashRounding);
        }

        return buf;
    }
    /**
     * Returns zero when no method's tag matches.
     */
    private BigDecimal getPaymentAmount(String paymentmethod){

        for(PaymentMethodControls payMethod: lstPaymentMethods){
            if(payMethod.isPaymentMethod(paymentmethod)){
                return payMethod.getAmount();
            }
        }

        return BigDecimal.ZERO;
    }
    /**
     * Black text marks the selected method and white text marks the others; methods without a
     * button are skipped.
     */
    private void highLightSelectedButton(){
        try{
            for(PaymentMethodControls payMethod: lstPaymentMethods){

                Button btnPayment = payMethod.getBtn();

                if(btnPayment == null){
                    continue;
                }

                if(payMethod.isPaymentMethod(strCurrentlySelectedPaymentMethod)){
                    btnPayment.setTextColor(Color.BLACK);
                }else{
                    btnPayment.setTextColor(Color.WHITE);
                }
                btnPayment.refreshDrawableState();
            }

        }catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

    }
    /**
     * Parses keypad text that uses a comma as the decimal separator. Everything except digits,
     * minus and comma is stripped, so "1.234,5" reads as 1234.5. A trailing comma is dropped, and
     * a leading minus makes the result negative while other minus signs are ignored. An empty
     * integer part returns zero, so ",5" gives 0. Parse errors are logged and yield zero.
     */
    private BigDecimal ParseBigDecimal(String strBigDecimal){

        BigDecimal retVal = BigDecimal.ZERO;
        BigDecimal bigDecimal = BigDecimal.ZERO;
        BigDecimal factor = BigDecimal.valueOf(1);
        try{
            strBigDecimal = strBigDecimal.replaceAll("[^0123456789\\-,]","");

            int iPos_Comma = strBigDecimal.indexOf(",");

            if(strBigDecimal.length() > 0 && iPos_Comma == (strBigDecimal.length()-1)){

                strBigDecimal = strBigDecimal.substring(0, iPos_Comma);
            }

            if(strBigDecimal.indexOf("-") == 0){
                factor = BigDecimal.valueOf(-1);
            }
            strBigDecimal = strBigDecimal.replaceAll("-", "");
            String[] strBuffer = strBigDecimal.split(",", -1);

            if(strBuffer == null){
                throw new Exception("strBuffer == null");
            }

            if(strBuffer[0].equals("")){
                return BigDecimal.ZERO;
            }

            bigDecimal = new BigDecimal(strBuffer[0]);

            // Fraction digits are divided by 10 to the power of their count: "12,05" gives 5 / 100
            // = 0.05, for a total of 12.05. Parts after a second comma are ignored.
            if(strBuffer.length > 1){
                BigDecimal fraction = new BigDecimal(strBuffer[1]);
                BigDecimal devideby  =BigDecimal.valueOf((int)Math.pow(10,strBuffer[1].length()));
                fraction = fraction.divide(devideby);
                bigDecimal = bigDecimal.add(fraction);
            }
            retVal = bigDecimal.multiply(factor);
        }catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return BigDecimal.ZERO;
        }
        return retVal;
    }

    /**
     * Handles one keypad press. When the lock is already held the press is ignored and the lock is
     * left alone. Otherwise the view is refreshed and the lock released, even after an exception.
     */
    private void KeyBoardButton_Click(View view){

        try{
            if (tryAndSetInterfaceLock() == false) {
                return;
            }
            if(view == null){
                throw new Exception("view == null");
            }
            if(view instanceof  Button == false){
                throw new Exception("view is not instanceof Button");
            }
            Button clickedButton = (Button)view;

            // The tag may hold several tab-separated fields; only the last is parsed as the key
            // value. -2 means comma, -1 means backspace, and any other number is appended as a
            // digit. A non-number raises an exception that is logged.
            int iKeyValue = Integer.parseInt(clickedButton.getTag().toString().split("\t", -1)[clickedButton.getTag().toString().split("\t", -1).length - 1]);

            String strInput = bindings.txtInput.getText().toString();
            switch(iKeyValue){

                case -2:
                    // A comma is accepted only once, and only after at least one digit.
                    if(!strInput.contains(",")){
                        if(strInput.length() > 0){
                            bindings.txtInput.setText(strInput + ",");
                        }
                    }
                    break;
                case -1:
                    if(strInput.length() > 0){
                        strInput = strInput.substring(0, strInput.length() - 1);
                        bindings.txtInput.setText(strInput);
                    }
                    break;
                default:
                    // The first digit after a method button press replaces the entry instead of
                    // extending it.
                    if(bFirstKey == true){
                        bindings.txtInput.setText("");
                        strInput = bindings.txtInput.getText().toString();
                    }
                    // Digits stop at 10 characters and at two decimals, because the comma must sit
                    // within the last two characters. So "12,3" accepts one more digit to give
                    // "12,34", while "12,34" accepts none.
                    if(strInput.length() < iMaxInputLength){
                        int iPos_Comma = strInput.indexOf(",");
                        if(iPos_Comma >= 0 && iPos_Comma > (strInput.length()-3)){
                            bindings.txtInput.setText(strInput + iKeyValue);
                        }else if(iPos_Comma < 0){
                            bindings.txtInput.setText(strInput + iKeyValue);
                        }
                    }
                    break;
            }
            // Any key clears the flag, including comma and backspace, which do not themselves
            // clear the entry.
            if(bFirstKey == true){
                bFirstKey = false;
            }

            bindings.txtInput.invalidate();
        }catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);

        }

        refreshView();
        clearInterfaceLock();
    }
    /**
     * Redraws every method's button and label and the input, then recomputes the totals, remainder
     * and rounding lines from the current amounts.
     */
    public void refreshView(){
        {
            for(PaymentMethodControls payMethod : lstPaymentMethods){
                Button btn = payMethod.getBtn();

                if(btn != null){
                    btn.invalidate();
                }

                TextView lbl;
                lbl = payMethod.getLbl();
                if(lbl  != null){
                    lbl.invalidate();
                }
            }
        }
        bindings.txtInput.invalidate();

        updateLabels();
    }

    /**
     * Restores the entry text and selected method tag under the same keys that onSaveInstanceState
     * writes.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        bindings.txtInput.setText(savedInstanceState.getString("TXTINPUT"));
        strCurrentlySelectedPaymentMethod = savedInstanceState.getString("STR_CURRENTLY_SELECTED");
    }
    /**
     * A direct payment order goes back to ordering on the configured table; any other order
     * returns to table selection.
     */
    private void loadNextScreen(){
        if(terminalSettings.IsDirectPaymentOrder(SettingsDatabase.INSTANCE.getOrderBuffer())) {
            loadOrderingActivity();
        } else {
            loadTableSelectionScreen();
        }
    }
    /**
     * Clears the activities above the target and finishes this one, so back does not return to
     * this payment screen.
     */
    private void loadTableSelectionScreen(){
        Intent myIntent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }

    /**
     * Fetches the configured direct payment table asynchronously and continues in
     * ShowArticleSelection once the result arrives.
     */
    private void loadOrderingActivity() {
        new GetTableInfoAsyncTask(new IGetTableInfo() {
            @Override
            public void GetTableInfoAttemptCompleted(TableInfo tableInfo) {
                ShowArticleSelection(tableInfo);
            }
        },false).execute(terminalSettings.getDirectPaymentModeTableNumber());
    }

    /**
     * Loads the fetched table into the order buffer; only if that succeeds does it open the
     * ordering screen in direct payment mode. It asks that screen to go to the order overview when
     * the newly loaded buffer still counts as a direct payment order. The lock is released in both
     * cases, so a failed load leaves this screen usable.
     */
    public void ShowArticleSelection(TableInfo tableInfo) {
        boolean tableInfoAdded = SettingsDatabase.INSTANCE.addTableInfoAndLoadIntoOrderBuffer(tableInfo);
        if(tableInfoAdded) {
            Intent intent = new Intent(getApplicationContext(), OrderingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("directPaymentMode", true);
            if (terminalSettings.IsDirectPaymentOrder(SettingsDatabase.INSTANCE.getOrderBuffer()))
                intent.putExtra(OrderingActivity.PARAM_GO_TO_ORDER_OVERVIEW_KEY, true);
            startActivity(intent);
            finish();
        }

        clearInterfaceLock();
    }

    protected void onSaveInstanceState(Bundle savedInstanceState){
        savedInstanceState.putString("TXTINPUT", bindings.txtInput.getText().toString());
        savedInstanceState.putString("STR_CURRENTLY_SELECTED", strCurrentlySelectedPaymentMethod);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Handles the send result. The first payment carrying an EFT transaction decides how a failure
     * is shown: with one, the completion panel reports the card payment as done and offers retry;
     * without one, the message is toasted and the screen is left. Result 0 is success, and results
     * -3 and -2 turn the order into a down payment of requiredAmount.
     */
    @Override
    public void PayTableOrder_onComplete(int iResult, String strReceipt) {
        clearInterfaceLock();
        SettingsDatabase.INSTANCE.showNextToast();

        EftTransaction eftTransaction = null;
        for (Payment payment : SettingsDatabase.INSTANCE.getOrderBuffer().getPayments()) {
            eftTransaction = payment.getEftTransactie();
            if (eftTransaction != null) break;
        }

        if (iResult == 0) {
            SettingsDatabase.INSTANCE.showNextToast(getString(isDownPayment ? R.string.order_is_prepaid : R.string.order_is_paid), getApplicationContext());
            // Before moving on, the transaction's persistent state is cleared and any required
            // employee actions are shown; the employee message dialog then leads to the next
            // screen.
            if ((eftTransaction == null)) {
                loadNextScreen();
            } else {
                eftTransaction.clearPersistentState(this);
                doShowEftMessagesToEmployee(eftTransaction);
            }
        } else if (iResult == -3) {
            // Change the order to a downpayment
            isDownPayment = true;
            // The next send goes out as a down payment of the same amount. reloadOrderFromApi
            // re-enters this method with -1 once the order is reloaded.
            downPaymentAmount = requiredAmount;

            // Reload the order data from the api
            reloadOrderFromApi();
        } else {
            boolean eftLinkNoConnectionError = (iResult == -2);

            // Change the order to a downpayment
            if (eftLinkNoConnectionError) {
                isDownPayment = true;
                downPaymentAmount = requiredAmount;
            }

            if ((eftTransaction != null)) {
                String strMsg = getString(R.string.eft_payment_succeeded) + "\n";
                strMsg += "\n";
                strMsg += getString(R.string.update_table_failed);
                if (!(SettingsDatabase.INSTANCE.isWifiConnected())) {
                    strMsg += "\n";
                    strMsg += "\n";
                    strMsg += getString(R.string.ensure_you_are_withing_wifi_range_and_try_again);
                }
                // The retry hint counts down from 3, so after one retry it says 2. Abort stays
                // disabled until three retries have been made, while retry is always enabled.
                if (retryEnableAbortCounter < 3) {
                    strMsg += "\n";
                    strMsg += "\n";
                    strMsg += String.format(getString(R.string.retry_x_times_before_abort), 3 - retryEnableAbortCounter);
                }

                // Any receipt text from the task is appended below the status message.
                if (strReceipt != null && strReceipt.length() > 0) {
                    strMsg += strReceipt;
                }

                bindings.paymentResult.setText(strMsg);
                bindings.savePaymentAbort.setEnabled(retryEnableAbortCounter >= 3);
                bindings.savePaymentRetry.setEnabled(true);
            } else {
                SettingsDatabase.INSTANCE.showNextToast(strReceipt, getApplicationContext());
                loadNextScreen();
            }
        }
    }

    /**
     * Fetches the current table again and loads it into the buffer. On success it calls
     * PayTableOrder_onComplete with -1 and no text, which takes the failure branch using the
     * payments in the reloaded buffer. When loading fails, the callback does nothing further.
     */
    private void reloadOrderFromApi() {
        new GetTableInfoAsyncTask(new IGetTableInfo() {
            @Override
            public void GetTableInfoAttemptCompleted(TableInfo tableInfo) {
                boolean tableInfoAdded = SettingsDatabase.INSTANCE.addTableInfoAndLoadIntoOrderBuffer(tableInfo, true);
                if(tableInfoAdded) {
                    PayTableOrder_onComplete(-1, null);
                }
            }
        },true ).execute(SettingsDatabase.INSTANCE.orderBuffer.getTableNumber());
    }

    /**
     * Creates one control pair per configured payment method and stacks each button over its
     * label, each with weight 1. A weight sum of twice the method count gives every view an equal
     * share of height. With no methods, a single hint label fills the panel.
     */
    private void updatePaymentMethodList() {
        lstPaymentMethods = new ArrayList<>();
        for (PaymentMethod paymentMethod : SettingsDatabase.INSTANCE.getPaymentMethods()) {
            lstPaymentMethods.add(new PaymentMethodControls(paymentMethod));
        }

        LinearLayout panMethodFrame = bindings.actPayPaymentMethods;

        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

        if (lstPaymentMethods.size() == 0) {
            panMethodFrame.setWeightSum(1);

            TextView lbl = new TextView(panMethodFrame.getContext());
            lbl.setText(R.string.set_payment_methods_here);
            lbl.setTextColor(Color.WHITE);
            panMethodFrame.addView(lbl, para);
        } else {
            panMethodFrame.setWeightSum(lstPaymentMethods.size() * 2);

            for (PaymentMethodControls payMethod : lstPaymentMethods) {
                payMethod.createControls(panMethodFrame.getContext());

                Button btn = payMethod.getBtn();
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cmdPaymentMethod_onClick(view);
                    }
                });
                panMethodFrame.addView(btn, para);
                panMethodFrame.addView(payMethod.getLbl(), para);
            }
        }
    }

    /**
     * On the completion panel, back acts only as abort and only while abort is enabled; elsewhere
     * it behaves like the back button.
     */
    @Override
    public void onBackPressed() {
        if (bindings.paymentCompletionLayout.getVisibility() == View.VISIBLE) {
            if (bindings.savePaymentAbort.isEnabled()) {
                savePaymentAbortClick();
            }
            return;
        }
        cmdBack_onClick();
    }

    /**
     * Joins a fixed text for each flag set on the transaction (customer signature, identification,
     * merchant signature), separated by blank lines. These are shown in a dialog that cannot be
     * cancelled, and the screen moves on after OK; with no flags set it moves on at once.
     */
    private void doShowEftMessagesToEmployee(EftTransaction eftTransaction) {
        String messageToEmployee = null;
        if (eftTransaction.requireCustomerSignature) messageToEmployee = "Vraag klant om handtekening";
        if (eftTransaction.requireIdentification) {
            if (messageToEmployee == null) {
                messageToEmployee = "Vraag klant om indentificatie";
            } else {
                messageToEmployee += "\n\n";
                messageToEmployee += "Vraag klant om indentificatie";
            }
        }
        if (eftTransaction.requireMerchantSignature) {
            if (messageToEmployee == null) {
                messageToEmployee = "Onderteken zelf de klant bion";
            } else {
                messageToEmployee += "\n\n";
                messageToEmployee += "Onderteken zelf de klant bion";
            }
        }

        if (messageToEmployee != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(messageToEmployee);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    loadNextScreen();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            loadNextScreen();
        }
    }


    /**
     * Continues cmdPay_onClick after the external payment. For EFT, success stores the transaction
     * on its payment, resets the retry counter and sends the order. RESULT_NOT_PAID sends the
     * transaction record on its own and releases the lock. Other codes take the failure path with
     * a fixed status text. Unknown request codes only release the lock.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.EFT_PAYMENT_REQUEST) {
            EftTransaction eft_tx = data != null ? data.<EftTransaction>getParcelableExtra("eft_tx") : null;

            if (resultCode == Activity.RESULT_OK) {
                String s = getString(R.string.eft_payment_succeeded) + "\n";
                s += getString(R.string.please_wait_while_sending_to_server);
                bindings.paymentResult.setText(s);

                if (eft_tx != null) {
                    storeEftTransactionInPayment(eft_tx);
                }
                retryEnableAbortCounter = 0;
                startPayTableOrderAsyncTask();
            } else if (resultCode == PinPaymentActivity.RESULT_NOT_PAID) {
                if (eft_tx != null) {
                    saveEftTransaction( eft_tx);
                }

                clearInterfaceLock();
            } else {
                PayTableOrder_onComplete(-1, "Betaal status onbekend");
            }
        } else if (requestCode == this.WEBHOOK_PAYMENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A webhook success attaches the returned ExternalPayment to the webhook payment
                // in the buffer before sending; a cancel releases the lock, and other codes take
                // the failure path.
                ExternalPayment response = data.getParcelableExtra("externalPayment");
                if (response!=null) {
                    SettingsDatabase.INSTANCE.getOrderBuffer().findWebhookPayment().setExternalPayment(response);
                }
                startPayTableOrderAsyncTask();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                clearInterfaceLock();
            } else {
                PayTableOrder_onComplete(-1, "Betaal status onbekend");
            }
        }
        else {
            clearInterfaceLock();
        }
    }

    /**
     * Finds the payment by the method id recorded in the transaction, so the transaction lands on
     * the EFT entry written by cmdPay_onClick.
     */
    private void storeEftTransactionInPayment(EftTransaction eftTransaction) {
        Payment payment = SettingsDatabase.INSTANCE.getOrderBuffer().findPaymentByPaymentMethodId(eftTransaction.eftPaymentMethodId);
        payment.setEftTransactie(eftTransaction);
    }

    /**
     * Sends a not-paid transaction to the server on its own task; the transaction's persistent
     * state is cleared only when that task reports 0.
     */
    private void saveEftTransaction(final EftTransaction eft_tx) {
        SendStoreSinglyEftTransactionAsyncTask task = new SendStoreSinglyEftTransactionAsyncTask(new SendStoreSinglyEftTransactionResultListener() {
            @Override
            public void onComplete(int iReturnValue, String strReturnDescr) {
                if (iReturnValue==0) {
                    if (eft_tx != null) {
                        eft_tx.clearPersistentState(PayExtendedActivity.this);
                    }
                }
            }
        });
        task.execute(eft_tx);
    }

    /**
     * Shows a sending toast and starts a new pay task unless one is still running, returning
     * whether it started. The task receives the split and down payment flags as they are at this
     * moment, so a switch to down payment after result -3 or -2 applies to the next retry.
     */
    private boolean startPayTableOrderAsyncTask() {
        if (isDownPayment) {
            SettingsDatabase.INSTANCE.showNextToast(R.string.sending_down_payment_to_server);
        } else {
            SettingsDatabase.INSTANCE.showNextToast(R.string.sending_payment_to_server);
        }
        if (asyncTaskPayTableOrder == null || asyncTaskPayTableOrder.getStatus() == AsyncTask.Status.FINISHED) {
            asyncTaskPayTableOrder = new PayTableOrderAsyncTask(this, isSplitOrder, isDownPayment, downPaymentAmount);
            asyncTaskPayTableOrder.execute();
            return true;
        } else {
            return false;
        }
    }

    private boolean isAsyncTaskRunning() {
        return (asyncTaskPayTableOrder != null && asyncTaskPayTableOrder.getStatus() != AsyncTask.Status.FINISHED);
    }

    /**
     * Disables both buttons while the confirmation is open. Choosing abort leaves the screen
     * without sending again; declining re-enables both buttons.
     */
    private void savePaymentAbortClick() {
        bindings.savePaymentAbort.setEnabled(false);
        bindings.savePaymentRetry.setEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.if_you_abort_consequences))
                .setPositiveButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        loadNextScreen();
                    }
                })
                .setNegativeButton(getString(R.string.dont_abort), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindings.savePaymentAbort.setEnabled(true);
                        bindings.savePaymentRetry.setEnabled(true);
                    }
                }).setCancelable(false);
        builder.show();
    }
    /**
     * Each retry increments the counter before resending, so if the third retry also fails, abort
     * becomes enabled.
     */
    private void savePaymentRetryClick() {
        retryEnableAbortCounter++;
        bindings.paymentResult.setText(getString(R.string.one_moment_please));
        bindings.savePaymentAbort.setEnabled(false);
        bindings.savePaymentRetry.setEnabled(false);
        startPayTableOrderAsyncTask();
    }

}
