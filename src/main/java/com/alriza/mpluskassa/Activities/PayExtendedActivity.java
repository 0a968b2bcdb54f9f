/*
 * Lets a cashier spread a table's bill over several payment methods with an on-screen numeric
 * keypad and then send the payments to the server. onCreate reads the split-order and down-payment
 * mode from the intent, and onInitialized loads the payment methods with zero amounts, wires the
 * keypad and builds one button and one label per method. Keypad taps edit txtInput as text with a
 * comma decimal mark, and tapping a method parses that text, or fills in the amount still due,
 * into that method's amount. updateLabels then recomputes the remainder or change from the order
 * buffer. Pay hands the list to the order buffer and starts SendPayCommandToServerAsyncTask, whose
 * result arrives in SendPayCashCommandToServer_onComplete. The base class's interface lock keeps
 * handlers from overlapping: most take it with tryAndSetInterfaceLock, return early if it is held,
 * and release it when done.
 */
package com.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomButton;
import com.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import com.alriza.mpluskassa.DataClasses.PaymentMethod;
import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.SendPayCashCommandToServerInterface;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.VatMethod;
import com.alriza.mpluskassa.ThreadsAndTasks.SendPayCommandToServerAsyncTask;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PayExtendedActivity extends CustomFragmentActivity implements SendPayCashCommandToServerInterface{
    /**
     * Amount this screen collects: the down payment amount in down-payment mode, otherwise the
     * inclusive order total minus what was already prepaid.
     */
    BigDecimal bdTotal;
    TextView lblTotalTitle;
    TextView lblTotal;
    LinearLayout linAanbetaald;
    TextView lblAanbetaaldTitle;
    TextView lblAanbetaald;
    TextView lblRestTitle;
    TextView lblRest;
    /**
     * Payment methods for this visit, all starting at zero. After updatePaymentMethodList each
     * entry also holds its own button and amount label, and getTotalPaymentAmount sums their
     * amounts.
     */
    ArrayList<PaymentMethod> lstPaymentMethods;
    /**
     * Raw typed amount, with ',' as decimal mark. ParseBigDecimal turns it into a number when a
     * payment method is tapped.
     */
    TextView txtInput;
    CustomButton cmdOne;
    CustomButton cmdTwo;
    CustomButton cmdThree;
    CustomButton cmdFour;
    CustomButton cmdFive;
    CustomButton cmdSix;
    CustomButton cmdSeven;
    CustomButton cmdEight;
    CustomButton cmdNine;
    CustomButton cmdZero;
    CustomButton cmdBackspace;
    CustomButton cmdComma;
    CustomButton cmdBack;
    CustomButton cmdPay;
    CustomButton cmdRest;
    CustomButton cmdEverything;
    /**
     * KeyBoardButton_Click appends a digit only while the text is shorter than this, so the input
     * holds at most 10 characters, counting the comma.
     */
    final int iMaxInputLength = 10;
    /**
     * Method string of the selected method, compared with PaymentMethod.getMethod() and equal to
     * that method's button tag. When it is empty, no button is drawn in black.
     */
    String strCurrentlySelectedPaymentMethod = "";
    /**
     * Set true after a payment method is tapped, so the next digit starts a fresh number. Any key
     * press sets it back to false.
     */
    boolean bFirstKey;
    final char cSeparator = ',';
    /**
     * Mode flags read from the intent in onCreate. bdDownPaymentAmount stays null unless
     * down-payment mode is on.
     */
    boolean bIsSplitOrder = false;
    boolean bIsDownPayment = false;
    BigDecimal bdDownPaymentAmount = null;
    /**
     * Set true by SendPayCashCommandToServer_onComplete when the error text reports a change from
     * another terminal. cmdBack_onClick then goes to table selection.
     */
    boolean bPaymentFailedBecauseOfOrderChange;     //onCreate() sets it to false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mode flags are set before super.onCreate is called, so they are already
        // in place when the base class runs.
        this.setContentView(R.layout.activity_pay_extended);

        if(getIntent() != null && getIntent().getExtras() != null) {
            bIsSplitOrder = getIntent().getExtras().getBoolean("bIsSplitOrder" , false );
            // Down-payment mode is only read when this is not a split order, so split mode wins if
            // both extras are true.
            if(bIsSplitOrder==false) {
                bIsDownPayment = getIntent().getExtras().getBoolean("bIsDownPayment" , false );
                // The amount comes in as a double and goes through BigDecimal.valueOf, so 12.5
                // becomes 12.5. If the extra is missing, the amount is 0.
                if(bIsDownPayment==true)
                    bdDownPaymentAmount = BigDecimal.valueOf(getIntent().getExtras().getDouble("dDownPaymentAmount",0));
            }
        }
        else {
            // Without extras the screen pays the full remaining order.
            bIsSplitOrder=false;
            bIsDownPayment=false;
        }
        bPaymentFailedBecauseOfOrderChange=false;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int onInitialized(){
        try {
            clearInterfaceLock();//In any case there can not be an interface lock, thats why we unlock it here

            // Every amount is reset to zero, so each visit to this screen starts with nothing
            // entered.
            lstPaymentMethods = SettingsDatabase.INSTANCE.copyPaymentMethods();
            for(PaymentMethod pm : lstPaymentMethods)
                pm.setAmount(BigDecimal.ZERO);


            strCurrentlySelectedPaymentMethod = "";
            bFirstKey = false;


            // Example: order total 50.00 with 20.00 prepaid gives 30.00. In down-payment mode it
            // is the requested amount as passed in.
            if(bIsDownPayment)
                bdTotal = bdDownPaymentAmount;
            else
                bdTotal = SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE).subtract(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount());

            //Initialize elements
            txtInput=(TextView)findViewById(R.id.act_payextended_txtinput);
            lblTotalTitle=(TextView)findViewById(R.id.ActPayExtended_lblTotalTitle);
            lblTotal=(TextView)findViewById(R.id.ActPayExtended_lblTotal);
            linAanbetaald=(LinearLayout) findViewById(R.id.ActPayExtended_linAanbetaald);
            lblAanbetaaldTitle=(TextView)findViewById(R.id.ActPayExtended_lblAanbetaaldTitle);
            lblAanbetaald=(TextView)findViewById(R.id.ActPayExtended_lblAanbetaald);
            lblRestTitle=(TextView)findViewById(R.id.ActPayExtended_lblRestTitle);
            lblRest=(TextView)findViewById(R.id.ActPayExtended_lblRest);

            cmdOne=(CustomButton) findViewById(R.id.act_pay_extended_cmdone);
            cmdTwo=(CustomButton) findViewById(R.id.act_pay_extended_cmdtwo);
            cmdThree=(CustomButton) findViewById(R.id.act_pay_extended_cmdthree);
            cmdFour=(CustomButton) findViewById(R.id.act_pay_extended_cmdfour);
            cmdFive=(CustomButton) findViewById(R.id.act_pay_extended_cmdfive);
            cmdSix=(CustomButton) findViewById(R.id.act_pay_extended_cmdsix);
            cmdSeven=(CustomButton) findViewById(R.id.act_pay_extended_cmdseven);
            cmdEight=(CustomButton) findViewById(R.id.act_pay_extended_cmdeight);
            cmdNine=(CustomButton) findViewById(R.id.act_pay_extended_cmdnine);
            cmdZero=(CustomButton) findViewById(R.id.act_pay_extended_cmdzero);
            cmdBackspace=(CustomButton) findViewById(R.id.act_pay_extended_cmdbackspace);
            cmdComma=(CustomButton) findViewById(R.id.act_pay_extended_cmdcomma);
            cmdBack=(CustomButton) findViewById(R.id.act_pay_extended_cmdback);
            cmdPay=(CustomButton) findViewById(R.id.act_pay_extended_cmdpay);

            //Set the tags; the keyboard buttons get their key code appended after a tab
            txtInput.setTag("txtinput");
            lblTotal.setTag("lblTotal");
            lblAanbetaald.setTag("lblAanbetaald");
            lblRest.setTag("lblRest");

            cmdOne.setTag(cmdOne.getTag()+"\t1");
            cmdTwo.setTag(cmdTwo.getTag()+"\t2");
            cmdThree.setTag(cmdThree.getTag()+"\t3");
            cmdFour.setTag(cmdFour.getTag()+"\t4");
            cmdFive.setTag(cmdFive.getTag()+"\t5");
            cmdSix.setTag(cmdSix.getTag()+"\t6");
            cmdSeven.setTag(cmdSeven.getTag()+"\t7");
            cmdEight.setTag(cmdEight.getTag()+"\t8");
            cmdNine.setTag(cmdNine.getTag()+"\t9");
            cmdZero.setTag(cmdZero.getTag()+"\t0");
            // Backspace and comma use negative codes, so they can never clash with the digits 0 to
            // 9.
            cmdBackspace.setTag(cmdBackspace.getTag()+"\t-1");
            cmdComma.setTag(cmdComma.getTag()+"\t-2");


            cmdOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });

            cmdTwo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdThree.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdFour.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdFive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdSix.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdSeven.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdEight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdNine.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdZero.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdBackspace.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });
            cmdComma.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    KeyBoardButton_Click(v);
                }
            });

            cmdBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cmdBack_onClick(v);
                }
            });

            cmdPay.setOnClickListener(
                    new View.OnClickListener(){
                        public void onClick(View v) {
                            // When the terminal setting asks, the dialog decides bKeepTableName.
                            // Otherwise payment goes ahead with false.
                            if(SettingsDatabase.INSTANCE.getTerminalSettings().getAskToKeepTableName()==true)
                                askQuestionToKeepTableName();
                            else
                                cmdPay_onClick(v,false);
                        }
                    }
            );

            // The normal pay title is replaced by the split-pay title in split mode or by the
            // prepay title in down-payment mode.
            String screen_title = String.format(getString(R.string.pay_table_x),SettingsDatabase.INSTANCE.getCurrentTableNumber());
            String title = SettingsDatabase.INSTANCE.getProgramTitle(this.getPackageManager(), this.getPackageName(), screen_title);
            if(bIsSplitOrder){
                screen_title = String.format(getString(R.string.pay_split_table_x),SettingsDatabase.INSTANCE.getCurrentTableNumber());
                title = SettingsDatabase.INSTANCE.getProgramTitle(this.getPackageManager(), this.getPackageName(), screen_title);
            }
            else if(bIsDownPayment){
                String prepayTitle = String.format(getString(R.string.prepay_table_x),SettingsDatabase.INSTANCE.getCurrentTableNumber());
                title = SettingsDatabase.INSTANCE.getProgramTitle(this.getPackageManager(), this.getPackageName(), prepayTitle);
            }
            this.setTitle(title);

            // Runs last because updateLabels needs the views and lstPaymentMethods, and
            // updatePaymentMethodList adds the method buttons to the layout.
            updateLabels();
            updatePaymentMethodList();

        } catch (Exception E) {
            // Any failure during setup is only logged, and the method still returns 0.
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return 0;
    }

    public void updateLabels(){
        // Amounts always show two decimals, so 7.5 appears as "7.50".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        DecimalFormat df_perc = new DecimalFormat();
        df_perc.setMaximumFractionDigits(0);
        df_perc.setMinimumFractionDigits(0);

        // The title says the total includes VAT only when the order's own VAT method is not
        // inclusive. The amounts shown are always the inclusive totals.
        if(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()!=VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE){
            lblTotalTitle.setText(R.string.total_in);
        }
        else
            lblTotalTitle.setText(R.string.total);

        // The prepaid row is hidden unless there is something to show in it: the table total in
        // down-payment mode, or a prepaid amount otherwise.
        linAanbetaald.setVisibility(View.GONE);
        lblAanbetaaldTitle.setText(R.string.prepaid);
        if(bIsDownPayment){
            lblTotal.setText(df.format(bdDownPaymentAmount));
            lblTotalTitle.setText(R.string.prepayment);
            linAanbetaald.setVisibility(View.VISIBLE);
            lblAanbetaaldTitle.setText(R.string.total_table);
            lblAanbetaald.setText(df.format(SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)));
        }
        else {
            lblTotal.setText(df.format(SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)));
            if(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount().equals(BigDecimal.ZERO)==false) {
                linAanbetaald.setVisibility(View.VISIBLE);
                lblAanbetaald.setText(df.format(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount()));
            }
        }

        //Update the remaining amount
        BigDecimal bdTotalInclAmount = SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
        BigDecimal bdPrepaidAmount = SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount();
        BigDecimal bdTotalPaymentAmount = getTotalPaymentAmount();

        // Example: total 42.50, prepaid 10.00 and payments of 40.00 give a remainder of -7.50. The
        // next block shows that as "+7.50" change in green.
        BigDecimal bdRest;
        if(bIsDownPayment)
            bdRest = bdDownPaymentAmount.subtract(bdTotalPaymentAmount);
        else
            bdRest = bdTotalInclAmount.subtract(bdPrepaidAmount).subtract(bdTotalPaymentAmount);

        String strRestTitle = getString(R.string.remainder);
        // Red means money still owed. The block below switches to green with the change title when
        // nothing is owed.
        int iRestColor = Color.rgb(255,0,0);
        boolean bDrawPlus=false;
        // A remainder of exactly zero also takes this branch, so it shows green "0.00" under the
        // change title.
        if(bdRest.compareTo(BigDecimal.valueOf(0.0)) <= 0) {     //bdRest <= 0
            bdRest = bdRest.multiply(BigDecimal.valueOf(-1));

            strRestTitle = getString(R.string.return_money);//Money back
            iRestColor = Color.rgb(0,255,0);

            // Math.round rounds to whole units, so change under 0.50, such as 0.30, rounds to 0
            // and is shown without the plus sign.
            if(Math.round(bdRest.doubleValue()) != 0) {
                bDrawPlus = true;
            }
            else {
                bDrawPlus=false;
            }
        }
        lblRestTitle.setText(strRestTitle);
        if(bDrawPlus==true)
            lblRest.setText("+" + df.format(bdRest));
        else
            lblRest.setText(df.format(bdRest));

        lblRest.setTextColor(iRestColor);
    }


    /**
     * Decides where back leads. In split mode the split screen is reloaded, otherwise the simple
     * pay screen is opened. After a failure flagged as an order change, both modes go to table
     * selection instead.
     */
    private void cmdBack_onClick(View v) {
        if( tryAndSetInterfaceLock() == false ) {
            System.out.println("Exception in cmdBack_onClick in PayExtendedActivity, Form is LOCKED");
            return;
        }
            if(bIsSplitOrder==true){
                if(bPaymentFailedBecauseOfOrderChange==true)
                    loadTableSelectionScreen();
                else
                    prepareToLoadSplitOrderScreen();
            }
            else {
                if (bPaymentFailedBecauseOfOrderChange == true)
                    loadTableSelectionScreen();
                else
                    loadSimplePayScreen();
            }
    }

    //This method will clear the back stack and load the TableGroupSelectionScreen
    private int loadTableSelectionScreen() {
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing table selection screen,
        // and finish closes this one.
        Intent intent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Here it clears the stack
        startActivity(intent);
        finish();

        return 0;
    }


    /**
     * Reloads the table into the order buffer before the split screen opens, so the split screen
     * works on the table's current order rather than on the payments entered here.
     */
    public void prepareToLoadSplitOrderScreen(){
        try {

            int iTableNr = SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber();
            TableInfo tableInfo = SettingsDatabase.INSTANCE.getTableInfoByTableNr(iTableNr);

            // A missing table goes to the catch block, which releases the lock and plays the error
            // animation on the pay button.
            if (tableInfo == null) throw new Exception();

            // Each refusal releases the lock, so the user can keep working on this screen.
            if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToSplit() == false) {
                SettingsDatabase.INSTANCE.showToast(this.getString(R.string.employee_is_not_allowed_to_split_order), getApplicationContext());
                clearInterfaceLock();
            } else if (tableInfo.getOrderId().length() != 0 || tableInfo.getOrderedItemsCount() > 0) {
                // The order of steps matters: empty the buffer, copy the table into it, then set
                // the current table number.
                SettingsDatabase.INSTANCE.getOrderBuffer().clearOrderBuff();//First we clear the order buffer
                SettingsDatabase.INSTANCE.copyTableInfo2OrderBuffer(iTableNr);//THen you copy the tableInfo into the order buffer
                SettingsDatabase.INSTANCE.setCurrentTableNumber(iTableNr);//and set the current table number
                LoadSplitOrderScreen();
            } else {
                SettingsDatabase.INSTANCE.showToast(this.getString(R.string.table_has_no_order), getApplicationContext());
                clearInterfaceLock();
            }
        } catch(Exception E) {
            // Releases the lock first so the screen stays usable even if the error animation below
            // fails.
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
            try {
                Animation animError = AnimationUtils.loadAnimation(this, R.anim.emptytable_nopayment_error);
                cmdPay.clearAnimation();
                cmdPay.startAnimation(animError);
            } catch (Exception EE) {
                SettingsDatabase.INSTANCE.logStacktrace(EE);
                System.out.println("Exception in TableGroupSelectionScreenActivity->prepareToLoadSplitOrderScreen(): " + EE.toString());
            }
            System.out.println("Exception in TableGroupSelectionScreenActivity->prepareToLoadSplitOrderScreen(): " + E.toString());
        }
    }

    //Starts the SplitOrderActivity and closes this one
    private int LoadSplitOrderScreen() {
        // The lock stays held on success because this activity finishes. It is released only when
        // starting the split screen fails.
        try{
            Intent intent = new Intent(getApplicationContext(), SplitOrderActivity.class);
            startActivityForResult(intent,0);
            finish();
        }
        catch(Exception E){
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return 0;
    }

    private void cmdChange_onClick(View v) {
        if( tryAndSetInterfaceLock() == false ) {
            System.out.println("Exception in cmdChange_onClick in PayExtendedActivity, Form is LOCKED");
            return;
        }

        clearInterfaceLock();
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons is always chosen. Both go to
     * cmdPay_onClick with a null view, which that method does not use.
     */
    private void askQuestionToKeepTableName(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        cmdPay_onClick(null,true);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        cmdPay_onClick(null,false);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.do_you_want_to_keep_table_name).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(false).show();
    }
    private int cmdPay_onClick(View v,boolean bKeepTableName) {
        try {
            // The payments are written into the order buffer before the lock check, so the buffer
            // holds the current amounts even when the tap is rejected as locked.
            SettingsDatabase.INSTANCE.getOrderBuffer().setPayments(lstPaymentMethods,bIsDownPayment,bdDownPaymentAmount);

            if(bIsDownPayment==true) {
                if(SettingsDatabase.INSTANCE.getOrderBuffer().getTotalPaymentAmount().equals(bdDownPaymentAmount)==false) {

                }
            }
            else {
                if (SettingsDatabase.INSTANCE.getOrderBuffer().PaymentAmountMatchesTotalAmount() == false) {

                }
            }

            // Returns -1 when another action holds the lock, and 0 otherwise, including when an
            // exception was caught.
            if( tryAndSetInterfaceLock() == false ) {
                System.out.println("Fout in PayExtendedActivity->cmdPay_onClick(), Form is LOCKED");
                return -1;
            }

            // The task reports back through SendPayCashCommandToServer_onComplete. The lock taken
            // above stays held until that callback releases it.
            new SendPayCommandToServerAsyncTask(this,bKeepTableName).execute();
        }
        catch(Exception E){
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return 0;

    }

    private void cmdPaymentMethod_onClick(View v) {
        try {
            if( tryAndSetInterfaceLock() == false ) {
                System.out.println("Fout in PayExtendedActivity->cmdPaymentMethod_onClick(), Form is LOCKED");
                return;
            }
            // The button's tag is the method string set in updatePaymentMethodList.
            strCurrentlySelectedPaymentMethod=v.getTag().toString();

            //Highlight the selected button with black text
            highLightSelectedButton();


            //Now get the current amount (if you havent already entered a custom value)
            //PARTIAL PAYMENT AND EXCEEDED PAYMENT FUNCTIONALITY
            //First you are going to check wether you have entered your own value
            bFirstKey = true;
            BigDecimal bdInput =ParseBigDecimal(txtInput.getText().toString());
            // With empty input, the amount still due is filled in, leaving out the selected
            // method's own amount. Example: total 60, cash 20 and card 15 entered, then card
            // tapped: others sum to 35 - 15 = 20, so card becomes 60 - 20 = 40. Tapping card again
            // gives 40 again.
            if(txtInput.getText().length()==0){
                //You havent entered anything, so the amount still required is taken
                BigDecimal bdTotalInclAmount = SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
                BigDecimal bdPrepaidAmount = SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount();
                BigDecimal bdSelectedPaidAmount = getPaymentAmount(strCurrentlySelectedPaymentMethod);
                BigDecimal bdTotalPaymentAmount = getTotalPaymentAmount();
                BigDecimal bdStillRequiredAmount = (bIsDownPayment ? bdDownPaymentAmount : bdTotalInclAmount.subtract(bdPrepaidAmount)).subtract(bdTotalPaymentAmount.subtract(bdSelectedPaidAmount));
                bdInput=bdStillRequiredAmount;
            }
            //This is the payment method amount
            setPaymentAmount(strCurrentlySelectedPaymentMethod, bdInput);
            // The input is cleared after each assignment, so the next method tap without typing
            // fills in the amount still due again.
            txtInput.setText("");

            refreshView();
        } catch(Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        // The lock is released on every path, success or failure.
        clearInterfaceLock();
    }


    /**
     * Sums every method's amount. An empty list gives zero.
     */
    private BigDecimal getTotalPaymentAmount() {
        BigDecimal total =BigDecimal.ZERO;
        for(PaymentMethod pm : lstPaymentMethods)
            total=total.add(pm.getAmount());

            return total;
    }

    /**
     * Acts on the first method whose string matches. The break ends the search when that method
     * rejects the amount, so later entries with the same string are never tried. On success the
     * method's own label is updated through updateLbl.
     */
    private boolean setPaymentAmount(String strMethod, BigDecimal amount) {//Returns false if the strMethod can not be found or the amount is not allowed
        for(PaymentMethod pm : lstPaymentMethods){
            if(pm.getMethod().equals(strMethod)){
                if((amount.compareTo(BigDecimal.ZERO) >= 0) || pm.getAllowNegativeAmount()==true) {      //0<= amount
                    pm.setAmount(amount);
                    pm.updateLbl();
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * An unknown or empty method string gives zero, so the still-due calculation works before any
     * method is selected.
     */
    private BigDecimal getPaymentAmount(String strMethod) {
        for(PaymentMethod pm : lstPaymentMethods) {
            if(pm.getMethod().equals(strMethod))
                return pm.getAmount();
        }

        return BigDecimal.ZERO;
    }



    /**
     * Black text marks the selected method and white marks the others. Methods without a button
     * are skipped.
     */
    private void highLightSelectedButton() {
        try {
            for (PaymentMethod pm : lstPaymentMethods) {
                Button btn = pm.getBtn();
                if (btn != null) {

                    if (strCurrentlySelectedPaymentMethod.equals(pm.getMethod()))
                        btn.setTextColor(Color.BLACK);
                    else
                        btn.setTextColor(Color.WHITE);

                    btn.refreshDrawableState();
                }
            }
        }catch(Exception E){
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    /**
     * Resets every amount and its label. The remainder labels change only when refreshView or
     * updateLabels runs.
     */
    public void clearPayments() {
        for(PaymentMethod pm : lstPaymentMethods) {
            pm.setAmount(BigDecimal.ZERO);
            pm.updateLbl();
        }
    }

    /**
     * Example: "12,5" splits into 12 and "5", and 5 / 10 gives 12.5. "-3,05" gives 3 + 5 / 100 =
     * 3.05, and the multiplier makes it -3.05.
     */
    private BigDecimal ParseBigDecimal(String strInput) {//Parses an amount with ',' as decimal mark, returns 0 on error
        BigDecimal bdInput = BigDecimal.valueOf(0);
        BigDecimal bdUpper = BigDecimal.valueOf(0);
        BigDecimal bdLower = BigDecimal.valueOf(0);
        BigDecimal bdBuffer = BigDecimal.valueOf(0);
        BigDecimal bdMultiplier = BigDecimal.valueOf(1);
        String[] strBuffer;
        int idx=0;

        try {
            //First remove all characters other than digits, '-' and ','
            strInput = strInput.replaceAll("[^0123456789\\-,]", "");
            idx=strInput.indexOf(",");
            // A trailing comma, as in "7,", is dropped and the text is read as 7.
            if(strInput.length()>0 && idx==(strInput.length()-1))
                strInput=strInput.substring(0,idx);

            // Only a '-' in first position makes the amount negative. Every '-' is then removed,
            // so "1-2" reads as 12.
            idx=strInput.indexOf("-");   //A leading '-' makes the amount negative
            if(idx==0)
                bdMultiplier = BigDecimal.valueOf(-1);

            strInput = strInput.replaceAll("-", "");

            //Split into the parts before and after the ","
            strBuffer = strInput.split(",", -1);
            if(strBuffer==null)
                throw(new Exception("strBuffer == null"));

            // An empty whole part returns zero, so ",5" reads as 0. The keypad never produces
            // this, because it only adds a comma to non-empty input.
            if(strBuffer[0].equals("")) return BigDecimal.valueOf(0);
            bdUpper = new BigDecimal(strBuffer[0]);

            if(strBuffer.length > 1) {  //There is a fractional part
                bdBuffer = new BigDecimal(strBuffer[1]);
                // The divisor is a power of ten, so the division always ends and needs no rounding
                // mode. Example: "05" gives 5 / 100 = 0.05.
                bdLower = BigDecimal.valueOf((int) Math.pow(10, strBuffer[1].length()));
                bdLower = bdBuffer.divide(bdLower);
            }

            bdInput=bdUpper.add(bdLower);

            bdInput=bdInput.multiply(bdMultiplier);
        } catch (Exception E) {
            // Any parse failure is logged and reads as zero.
            SettingsDatabase.INSTANCE.logStacktrace(E);
            return BigDecimal.valueOf(0);
        }

        return bdInput;
    }

    /**
     * Handles every keypad button by the number code after the last tab in its tag. The view
     * refresh and the lock release after the try block run even when a step throws.
     */
    private void KeyBoardButton_Click(View view) {
        Button btn;
        String strInput;
        String[] strTag;
        int iTag ,idx;
        final char cDecimalMark=',';

        try {
            // When another action holds the lock, the tap is ignored without any message.
            if( tryAndSetInterfaceLock() == false ) {
                return;
            }

            if(view==null)
                throw(new Exception("view == null"));
            if(view instanceof Button == false)
                throw(new Exception("view is not instanceof Button"));

            btn = (Button)view;
            //The key code is appended to the tag after a \t symbol, thats why we first have to split
            strTag = btn.getTag().toString().split("\t",-1);
            // A tag without a tab is parsed whole. If it is not a number, the exception is caught
            // and logged.
            iTag = Integer.parseInt(strTag[strTag.length-1]);

            strInput = txtInput.getText().toString();

            //According to iTag you can react on content
            switch(iTag) {
                case -1: //Is function <
                    if(strInput.length() > 0)
                        txtInput.setText(strInput.substring(0, strInput.length() - 1));
                    break;
                case -2: //Is function ,
                    //Only add a , if the input is not empty and does not contain one yet
                    if(strInput.contains(cDecimalMark + "")==false && strInput.length() > 0)
                        txtInput.setText(strInput + cDecimalMark);
                    break;
                default:
                    //in any other case, numerical number
                    if(bFirstKey == true) {
                        txtInput.setText("");
                        strInput = txtInput.getText().toString();
                    }
                    if(strInput.length() < iMaxInputLength) {
                        //IN THIS CASE IF STRINPUT CONTAINS A ',' YOU HAVE TO TAKE CARE THAT NOT MORE THAN 2 NUMERICAL INPUT DIGITS ARE DISPLAYED
                        idx = strInput.indexOf(cDecimalMark + "");
                        // A digit after the comma is allowed only while fewer than two decimals
                        // exist. Example: "12,3" has idx 2, and 2 > 4 - 3, so it becomes "12,34".
                        // Then 2 > 5 - 3 is false, so a third decimal is refused.
                        if(idx >= 0 && idx > strInput.length() - 3)
                            txtInput.setText(strInput + iTag);
                        else if(idx < 0)
                            txtInput.setText(strInput + iTag);
                    }
            }
            if(bFirstKey == true)
                bFirstKey = false;

            txtInput.invalidate();
        } catch(Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        refreshView();
        clearInterfaceLock();
    }

    /**
     * Redraws each method's button and label, then recomputes the totals and remainder with
     * updateLabels.
     */
    public void refreshView() {
        for(PaymentMethod pm : lstPaymentMethods) {
            Button btn = pm.getBtn();
            if (btn != null)
                btn.invalidate();
            TextView lbl = pm.getLbl();
            if (lbl != null)
                lbl.invalidate();
        }

        txtInput.invalidate();
        updateLabels();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the two values that onSaveInstanceState stores under the same keys.
        txtInput.setText(savedInstanceState.getString("TXTINPUT"));
        strCurrentlySelectedPaymentMethod =  savedInstanceState.getString("STR_CURRENTLY_SELECTED");
    }

    //This method will clear the back stack and load the PayActivity
    private int loadSimplePayScreen() {
        try {
            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Here it clears the stack
            startActivity(intent);
            finish();
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        // The lock is released even when the start fails, so the user can try again.
        clearInterfaceLock();
        return 0;
    }

    //This method will clear the back stack and load the TableGroupSelectionScreen
    private synchronized int LoadTableGroupSelectionScreen() {
        try {
            Intent intent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Here it clears the stack
            startActivity(intent);
            clearInterfaceLock();
            finish();

        } catch (Exception E) {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        clearInterfaceLock();
        return 0;
    }



    @Override
    protected void onSaveInstanceState(Bundle Instance) {
        // The keys must match the ones read in onRestoreInstanceState.
        Instance.putString("TXTINPUT", txtInput.getText().toString());
        Instance.putString("STR_CURRENTLY_SELECTED", strCurrentlySelectedPaymentMethod);
        super.onSaveInstanceState(Instance);
    }

    @Override
    public void SendPayCashCommandToServer_onComplete(int iReturnVal, String strErrorMessage) {
        //In any case you unlock the interface again
        clearInterfaceLock();

        // A return value of 0 means success: a toast confirms the payment or prepayment, and table
        // selection opens.
        if(iReturnVal==0){
            if(bIsDownPayment)
                SettingsDatabase.INSTANCE.showToast(this.getString(R.string.order_is_prepaid), getApplicationContext());
            else
                SettingsDatabase.INSTANCE.showToast(this.getString(R.string.order_is_paid), getApplicationContext());

            LoadTableGroupSelectionScreen();
        }
        else {
            // A message from the server takes priority over the next queued toast message.
            String toastText = SettingsDatabase.INSTANCE.getNextToastMessage();
            if(strErrorMessage != null && strErrorMessage.length()>0)
                toastText=strErrorMessage;

            SettingsDatabase.INSTANCE.showToast(toastText, getApplicationContext());

            // Matching this text sets the flag, so back then leads to table selection instead of
            // the previous pay screen.
            if(toastText.contains("changed from another terminal"))
                bPaymentFailedBecauseOfOrderChange=true;
        }
    }


    /**
     * Each method gets a button and a label, each with weight 1, so the weight sum is twice the
     * method count. Example: three methods give 6, and each view takes one sixth of the space.
     * With no methods, a single hint text fills the area instead.
     */
    public void updatePaymentMethodList() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.act_pay_payment_methods);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        if(lstPaymentMethods.size() == 0) {
            ll.setWeightSum(1.0f);
            TextView txt = new TextView(ll.getContext());
            txt.setText(R.string.set_payment_methods_here);
            txt.setTextColor(Color.WHITE);
            ll.addView(txt, lp);
        }
        else {
            ll.setWeightSum(lstPaymentMethods.size() * 2);
            for (PaymentMethod paymentMethod : lstPaymentMethods) {
                Button btn = new Button(ll.getContext());
                btn.setText(paymentMethod.getButtonText());
                btn.setTextColor(Color.WHITE);
                btn.setBackgroundResource(R.drawable.act_cmdlist);
                // The tag carries the method string, which cmdPaymentMethod_onClick reads back as
                // the selection.
                btn.setTag(paymentMethod.getMethod());
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cmdPaymentMethod_onClick(v);
                    }
                });
                ll.addView(btn, lp);
                // Storing the button and label on the method lets highLightSelectedButton,
                // refreshView and updateLbl reach them later.
                paymentMethod.setBtn(btn);


                TextView lbl = new TextView(ll.getContext());
                lbl.setTextColor(Color.WHITE);
                lbl.setTextSize(20.0f);
                ll.addView(lbl, lp);
                paymentMethod.setLbl(lbl);
            }
        }
    }



    /**
     * The system back key goes through the same lock check and navigation as the on-screen back
     * button. The null view is never used.
     */
    @Override
    public void onBackPressed(){
        this.cmdBack_onClick(null);
    }
}
